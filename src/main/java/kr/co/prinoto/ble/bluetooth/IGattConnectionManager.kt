package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.StateFlow

/**
 * GATT 연결 관리자 인터페이스
 */
interface IGattConnectionManager {
    /**
     * GATT 연결 상태 StateFlow
     */
    val connectionState: StateFlow<Int>

    /**
     * 기기에 연결
     * @param device 연결할 BluetoothDevice
     * @param isAutoReconnect 자동 재연결 여부
     */
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)

    /**
     * GATT 연결 종료
     */
    fun closeGatt()

    /**
     * 활성 연결이 있는지 확인
     * @return 활성 연결 존재하면 true
     */
    fun hasActiveConnection(): Boolean
}
