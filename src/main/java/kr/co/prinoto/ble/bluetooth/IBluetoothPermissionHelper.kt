package kr.co.prinoto.ble.bluetooth

/**
 * Bluetooth 권한 헬퍼 인터페이스
 */
interface IBluetoothPermissionHelper {
    /**
     * BLUETOOTH_CONNECT 권한 확인 (Android 12+)
     * @return 권한이 있으면 true, 없으면 false
     */
    fun hasBluetoothConnectPermission(): Boolean

    /**
     * BLUETOOTH_SCAN 권한 확인 (Android 12+)
     * @return 권한이 있으면 true, 없으면 false
     */
    fun hasBluetoothScanPermission(): Boolean

    /**
     * 모든 Bluetooth 권한 확인
     * @return 모든 권한이 있으면 true, 하나라도 없으면 false
     */
    fun hasAllBluetoothPermissions(): Boolean
}
