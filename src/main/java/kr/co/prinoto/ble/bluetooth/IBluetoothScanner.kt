package kr.co.prinoto.ble.bluetooth

import kotlinx.coroutines.flow.StateFlow

/**
 * Bluetooth 스캐너 인터페이스
 */
interface IBluetoothScanner {
    /**
     * 스캔 상태
     */
    val isScanning: Boolean

    /**
     * BLE 기기 목록 (StateFlow)
     */
    val devices: StateFlow<List<BleDevice>>

    /**
     * 스캔 중지
     */
    fun stopScan()
}
