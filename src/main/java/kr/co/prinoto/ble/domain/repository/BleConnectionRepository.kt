package kr.co.prinoto.ble.domain.repository

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.ble.bluetooth.ConnectionStep

/**
 * BLE 연결 관리 Repository 인터페이스
 * 
 * Domain 레이어에서 사용되는 연결 관련 계약을 정의합니다.
 */
interface BleConnectionRepository {
    /** GATT 연결 상태 Flow */
    val connectionState: StateFlow<Int>

    /** 연결 단계 정보 Flow */
    val connectionStep: StateFlow<ConnectionStep>

    /** 연결된 디바이스의 MAC 주소 */
    val connectedDeviceMac: StateFlow<String?>

    /** BLE 디바이스에 연결 */
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)

    /** 연결 해제 */
    fun disconnect()

    /** 페어링 해제 */
    fun unbond()

    /** BroadcastReceiver 등록 */
    fun registerReceivers()

    /** BroadcastReceiver 해제 */
    fun unregisterReceivers()

    /** 기존 페어링된 디바이스 확인 */
    fun hasBondedDevice(): Boolean

    /** Bluetooth 켜짐 상태 확인 */
    fun isBluetoothEnabled(): Boolean
}
