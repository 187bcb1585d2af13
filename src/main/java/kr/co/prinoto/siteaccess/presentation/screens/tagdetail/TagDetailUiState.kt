/*
 * Holds the tag detail screen's state; the defaults describe an idle, disconnected screen with no
 * scan results, saved MAC or registration running.
 */
package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import kr.co.prinoto.ble.bluetooth.BleDevice
import kr.co.prinoto.ble.bluetooth.ConnectionStep

/**
 * Every field has a default, so TagDetailUiState() is a valid initial state.
 */
data class TagDetailUiState(
    val scannedDevices: List<BleDevice> = emptyList(),
    val isScanning: Boolean = false,
    val connectionStep: ConnectionStep = ConnectionStep.DISCONNECTED,
    val connectedDeviceMac: String? = null,
    val savedMacAddress: String? = null,
    val isConnected: Boolean = false,
    val isRegistering: Boolean = false,
    val registrationComplete: Boolean = false,
    val isCdmRegistering: Boolean = false
)
