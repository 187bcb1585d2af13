/*
 * Starts a BLE scan through the repository, passing the given MAC address through unchanged.
 */
package kr.co.prinoto.ble.domain.usecase.scan

import javax.inject.Inject

import kr.co.prinoto.ble.domain.repository.BleScanRepository

class StartBleScanUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke(macAddress: String) {
        bleScanRepository.startScan(macAddress)
    }
}
