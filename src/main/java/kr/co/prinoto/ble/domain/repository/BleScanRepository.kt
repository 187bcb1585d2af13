package kr.co.prinoto.ble.domain.repository

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.ble.bluetooth.BleDevice

/**
 * BLE 스캔 관리 Repository 인터페이스
 * 
 * Domain 레이어에서 사용되는 스캔 관련 계약을 정의합니다.
 */
interface BleScanRepository {
    /** 스캔된 BLE 디바이스 목록 Flow */
    val devices: StateFlow<List<BleDevice>>

    /** 스캔 진행 여부 */
    val isScanning: Boolean

    /** BLE 스캔 시작 */
    fun startScan(macAddress: String, useAggressiveMode: Boolean = false)

    /** BLE 스캔 중지 */
    fun stopScan()

    /** 배터리 모니터링용 스캔 시작 */
    fun startBatteryScan(macAddress: String)

    /** 배터리 스캔 중지 */
    fun stopBatteryScan()

    /** 디바이스 발견 시 콜백 설정 */
    fun setOnDeviceFoundListener(listener: ((BluetoothDevice) -> Unit)?)
}
