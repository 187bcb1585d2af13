/*
 * Bridges the companion-device helper to the rest of the app. Association queries go straight to
 * the helper, and tryAutoConnectWithCdm turns the first associated address into a BluetoothDevice
 * through the adapter. Four shared flows act as one-way event channels: callers push events
 * through the suspend emit methods, and other components collect the read-only views. None of the
 * flows keep past events, so a collector must already be subscribed when the matching emit
 * happens.
 */
package kr.co.prinoto.ble.data.repository

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.service.CompanionDeviceHelper

/**
 * CompanionDeviceRepository 구현체
 * CDM 관련 데이터 접근 및 이벤트 관리
 */
@Singleton
class CompanionDeviceRepositoryImpl @Inject constructor(
    private val companionDeviceHelper: CompanionDeviceHelper,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper
) : CompanionDeviceRepository {

    companion object {
        private const val TAG = "CompanionDeviceRepoImpl"
    }

    // CDM 이벤트 스트림
    private val _cdmDialogRequest = MutableSharedFlow<BluetoothDevice>()
    /**
     * Built with no replay and no buffer, so emit suspends until every current collector has taken
     * the value. A value emitted while no one is collecting is dropped.
     */
    override val cdmDialogRequest: SharedFlow<BluetoothDevice> = _cdmDialogRequest.asSharedFlow()

    private val _cdmRegistrationComplete = MutableSharedFlow<String>()
    /**
     * The three String flows follow the same rules and carry the MAC address exactly as the caller
     * passed it, without normalization.
     */
    override val cdmRegistrationComplete: SharedFlow<String> = _cdmRegistrationComplete.asSharedFlow()

    private val _cdmPreRegistrationRequest = MutableSharedFlow<String>()
    override val cdmPreRegistrationRequest: SharedFlow<String> = _cdmPreRegistrationRequest.asSharedFlow()

    private val _cdmPreRegistrationDone = MutableSharedFlow<String>()
    override val cdmPreRegistrationDone: SharedFlow<String> = _cdmPreRegistrationDone.asSharedFlow()

    override fun isAvailable(): Boolean = companionDeviceHelper.isAvailable()

    override fun getAssociatedDevices(): List<String> = companionDeviceHelper.getAssociatedDevices()

    override fun isDeviceAssociated(macAddress: String): Boolean = companionDeviceHelper.isDeviceAssociated(macAddress)

    override fun disassociateDevice(macAddress: String) = companionDeviceHelper.disassociateDevice(macAddress)

    override fun tryAutoConnectWithCdm(): BluetoothDevice? {
        // CDM 사용 가능?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !isAvailable()) {
            return null
        }

        val associatedDevices = getAssociatedDevices()
        Log.i(TAG, "CDM: Found ${associatedDevices.size} associated device(s)")

        // 연결(association)된 기기가 없으면 null
        if (associatedDevices.isEmpty()) {
            return null
        }

        // Only the first address in the helper's list is tried; with two associations, this method
        // never uses the second.
        val savedMac = associatedDevices.first()

        // 원격 기기 조회
        return try {
            // CDM reports lower-case addresses, which getRemoteDevice rejects, so it is upper-cased
            // first; a malformed address still throws, and null is returned.
            bluetoothAdapter.getRemoteDevice(savedMac.uppercase())
        } catch (e: Exception) {
            // Any exception from the lookup is logged and mapped to null, the same result as
            // having no association.
            Log.e(TAG, "Failed to get remote device for $savedMac", e)
            null
        }
    }

    override suspend fun emitCdmDialogRequest(device: BluetoothDevice) {
        Log.i(TAG, "Emitting CDM dialog request for device: ${device.address}")
        // Suspends until the current collectors have received the device, as described for the
        // flow above.
        _cdmDialogRequest.emit(device)
    }

    override suspend fun emitCdmRegistrationComplete(macAddress: String) {
        Log.i(TAG, "Emitting CDM registration complete for: $macAddress")
        _cdmRegistrationComplete.emit(macAddress)
    }

    override suspend fun emitCdmPreRegistrationRequest(macAddress: String) {
        Log.i(TAG, "Emitting CDM pre-registration request for: $macAddress")
        _cdmPreRegistrationRequest.emit(macAddress)
    }

    override suspend fun emitCdmPreRegistrationDone(macAddress: String) {
        Log.i(TAG, "Emitting CDM pre-registration done for: $macAddress")
        _cdmPreRegistrationDone.emit(macAddress)
    }
}
