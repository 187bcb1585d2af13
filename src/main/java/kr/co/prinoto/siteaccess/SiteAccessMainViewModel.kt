/*
 * Screen ViewModel that hands BLE connection and companion-device registration work to injected
 * repositories. It re-exposes their connection step, selected MAC and CDM request flows for the UI
 * to collect. It registers broadcast receivers on creation and unregisters them in onCleared. The
 * UI starts connections by MAC and reports CDM results back through the notify methods, which emit
 * on viewModelScope.
 */
package kr.co.prinoto.siteaccess

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.domain.repository.MacAddressRepository

class SiteAccessMainViewModel @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository,
    private val bleScanRepository: BleScanRepository,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val bluetoothAdapter: BluetoothAdapter,
    private val macAddressRepository: MacAddressRepository,
) : ViewModel() {

    val connectionStep: StateFlow<ConnectionStep> = bleConnectionRepository.connectionStep
    val selectedMacAddress: StateFlow<String?> = macAddressRepository.selectedMacAddress
    val cdmDialogRequest: SharedFlow<BluetoothDevice> = companionDeviceRepository.cdmDialogRequest
    val cdmPreRegistrationRequest: SharedFlow<String> = companionDeviceRepository.cdmPreRegistrationRequest

    /** Bluetooth on/off and bond-state broadcasts are received while the app's screen lives. */
    init {
        bleConnectionRepository.registerReceivers()
    }

    override fun onCleared() {
        // Matches the registration in init, so the receivers do not outlive the ViewModel.
        bleConnectionRepository.unregisterReceivers()
    }

    fun connectToDevice(macAddress: String) {
        Log.i(TAG, "connectToDevice: $macAddress")
        try {
            if (bluetoothAdapter.isEnabled) {
                // getRemoteDevice throws IllegalArgumentException for lowercase hex, so the
                // address is uppercased first.
                val device = bluetoothAdapter.getRemoteDevice(macAddress.uppercase())
                bleScanRepository.stopScan()
                bleConnectionRepository.connectToDevice(
                    device = device,
                    isAutoReconnect = false,
                )
            } else {
                // With Bluetooth off, the request is only logged and the UI gets no signal.
                Log.e(TAG, "Bluetooth adapter not enabled")
            }
        } catch (e: Exception) {
            // All failures, including a malformed address, are logged and swallowed here.
            Log.e(TAG, "Failed to connect to device", e)
        }
    }

    fun disconnectForCdm() {
        Log.i(TAG, "disconnectForCdm")
        // Only the connection is dropped; the receivers stay registered until onCleared.
        bleConnectionRepository.disconnect()
    }

    fun notifyCdmRegistrationComplete(macAddress: String) {
        Log.i(TAG, "notifyCdmRegistrationComplete: $macAddress")
        // The emit suspends, so it runs on viewModelScope and is cancelled if the ViewModel is
        // cleared first.
        viewModelScope.launch {
            companionDeviceRepository.emitCdmRegistrationComplete(macAddress)
        }
    }

    fun notifyCdmPreRegistrationDone(macAddress: String) {
        Log.i(TAG, "notifyCdmPreRegistrationDone: $macAddress")
        viewModelScope.launch {
            companionDeviceRepository.emitCdmPreRegistrationDone(macAddress)
        }
    }

    companion object {
        private const val TAG = "SiteAccessMainVM"
    }
}
