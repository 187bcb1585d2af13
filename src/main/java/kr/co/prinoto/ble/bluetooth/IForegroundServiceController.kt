package kr.co.prinoto.ble.bluetooth

/**
 * Foreground 서비스 컨트롤러 인터페이스
 */
interface IForegroundServiceController {
    /**
     * Foreground 서비스 시작
     * @param deviceName 표시할 기기 이름
     * @param macAddress 재연결을 위한 MAC 주소
     */
    fun startService(deviceName: String, macAddress: String? = null)

    /**
     * Foreground 서비스 업데이트 (상태 변경 시)
     * @param deviceName 표시할 기기 이름
     * @param status 변경할 상태 텍스트
     * @param macAddress MAC 주소
     */
    fun updateService(deviceName: String, status: String, macAddress: String? = null)

    /**
     * Foreground 서비스 중지
     */
    fun stopService()

    /**
     * 서비스 시작 시 전달할 대상 MAC 초기화
     */
    fun clearTargetMac()
}
