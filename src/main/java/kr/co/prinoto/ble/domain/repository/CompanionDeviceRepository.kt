package kr.co.prinoto.ble.domain.repository

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.SharedFlow

/**
 * CDM 연관 디바이스 관리 Repository 인터페이스
 * 
 * Domain 레이어에서 사용되는 CDM 관련 계약을 정의합니다.
 */
interface CompanionDeviceRepository {
    /** CDM Dialog 요청 이벤트 Flow */
    val cdmDialogRequest: SharedFlow<BluetoothDevice>

    /** CDM Pre-registration 요청 Flow */
    val cdmPreRegistrationRequest: SharedFlow<String>

    /** CDM Pre-registration 완료 Flow */
    val cdmPreRegistrationDone: SharedFlow<String>

    /** CDM 등록 완료 Flow */
    val cdmRegistrationComplete: SharedFlow<String>

    /** 연관된 디바이스 MAC 주소 목록 */
    fun getAssociatedDevices(): List<String>

    /** 특정 디바이스 연관 여부 */
    fun isDeviceAssociated(macAddress: String): Boolean

    /** 특정 디바이스 연관 해제 */
    fun disassociateDevice(macAddress: String)

    /** CDM으로부터 자동 연결 시도 */
    fun tryAutoConnectWithCdm(): BluetoothDevice?

    /** CDM Dialog 요청 이벤트 송신 */
    suspend fun emitCdmDialogRequest(device: BluetoothDevice)

    /** CDM Pre-registration 요청 이벤트 송신 */
    suspend fun emitCdmPreRegistrationRequest(macAddress: String)

    /** CDM Pre-registration 완료 이벤트 송신 */
    suspend fun emitCdmPreRegistrationDone(macAddress: String)

    /** CDM 등록 완료 이벤트 송신 */
    suspend fun emitCdmRegistrationComplete(macAddress: String)

    /** CDM 기능 지원 여부 확인 */
    fun isAvailable(): Boolean
}
