package kr.co.prinoto.ble.bluetooth

/**
 * GATT 인증 인터페이스
 */
interface IGattAuthenticator {
    /**
     * 인증 타임아웃 시작
     * 타임아웃이 지나면 onTimeout 콜백 실행
     */
    fun startAuthTimeout(timeoutMs: Long, onTimeout: () -> Unit)

    /**
     * 인증 타임아웃 취소
     */
    fun cancelAuthTimeout()
}
