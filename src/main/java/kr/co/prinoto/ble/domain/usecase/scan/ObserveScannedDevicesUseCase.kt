/*
 * Gives callers the repository's live list of scanned BLE devices as a StateFlow, so they can read
 * the current list and collect later updates.
 */
package kr.co.prinoto.ble.domain.usecase.scan

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

import kr.co.prinoto.ble.bluetooth.BleDevice
import kr.co.prinoto.ble.domain.repository.BleScanRepository

class ObserveScannedDevicesUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke(): StateFlow<List<BleDevice>> {
        return bleScanRepository.devices
    }
}
