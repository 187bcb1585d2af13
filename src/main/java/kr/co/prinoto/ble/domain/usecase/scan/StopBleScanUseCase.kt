/*
 * Stops the current BLE scan by delegating to the repository; it takes no arguments and returns
 * nothing.
 */
package kr.co.prinoto.ble.domain.usecase.scan

import javax.inject.Inject

import kr.co.prinoto.ble.domain.repository.BleScanRepository

class StopBleScanUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke() {
        bleScanRepository.stopScan()
    }
}
