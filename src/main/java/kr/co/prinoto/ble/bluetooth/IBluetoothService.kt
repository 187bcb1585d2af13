package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Bluetooth 서비스 인터페이스
 */
interface IBluetoothService {
    /**
     * 연결 상태 (StateFlow)
     */
    val connectionState: StateFlow<Int>

    /**
     * BLE 기기 목록 (StateFlow)
     */
    val devices: StateFlow<List<BleDevice>>

    /**
     * Toast 메시지 (SharedFlow)
     */
    val toastMessage: SharedFlow<String>

    /**
     * 페어링된 기기 유무
     */
    fun hasBondedDevice(): Boolean

    /**
     * 브로드캐스트 리시버 등록
     */
    fun registerReceivers()

    /**
     * 브로드캐스트 리시버 해제
     */
    fun unregisterReceivers()

    /**
     * Bluetooth 활성화 여부 확인
     */
    val isBluetoothEnabled: Boolean

    /**
     * BLE 기기 스캔 중지
     */
    fun stopScan()

    /**
     * 기기 페어링 해제
     */
    fun unbond()

    /**
     * 자동 연결 시도
     */
    fun tryAutoConnect()

    /**
     * 기기에 연결
     * @param isAutoReconnect 자동 재연결 여부
     */
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)

    /**
     * GATT 연결 종료
     */
    fun closeGatt()
}
