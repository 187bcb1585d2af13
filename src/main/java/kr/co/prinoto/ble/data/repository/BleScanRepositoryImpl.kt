package kr.co.prinoto.ble.data.repository

import android.bluetooth.BluetoothDevice

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.StateFlow

import kr.co.prinoto.ble.bluetooth.BleDevice
import kr.co.prinoto.ble.bluetooth.BleScanner
import kr.co.prinoto.ble.bluetooth.OnDeviceFoundListener
import kr.co.prinoto.ble.domain.repository.BleScanRepository

/**
 * BleScanRepository implementation.
 *
 * Bridges BleScanner to domain layer StateFlow observables.
 */
@Singleton
class BleScanRepositoryImpl @Inject constructor(
    private val bleScanner: BleScanner
) : BleScanRepository {

    /**
     * Passes the scanner's devices flow through unchanged, with no mapping or filtering here.
     */
    override val devices: StateFlow<List<BleDevice>> get() = bleScanner.devices

    /**
     * Read from the scanner on each call; this repository keeps no copy of the flag.
     */
    override val isScanning: Boolean get() = bleScanner.isScanning

    /**
     * @param macAddress         Target device MAC.
     * @param useAggressiveMode  true for the aggressive scan mode.
     */
    override fun startScan(macAddress: String, useAggressiveMode: Boolean) {
        bleScanner.startScan(macAddress, useAggressiveMode)
    }

    override fun stopScan() {
        bleScanner.stopScan()
    }

    override fun startBatteryScan(macAddress: String) {
        bleScanner.startBatteryScan(macAddress)
    }

    override fun stopBatteryScan() {
        bleScanner.stopBatteryScan()
    }

    /**
     * Sets an optional per-device callback on BleScanner.
     *
     * @param listener Lambda called on each found device, or null to clear.
     */
    override fun setOnDeviceFoundListener(listener: ((BluetoothDevice) -> Unit)?) {
        // A null listener passes null through to clear the callback; otherwise the lambda is
        // wrapped in OnDeviceFoundListener.
        bleScanner.setOnDeviceFoundListener(listener?.let { OnDeviceFoundListener(it) })
    }
}
