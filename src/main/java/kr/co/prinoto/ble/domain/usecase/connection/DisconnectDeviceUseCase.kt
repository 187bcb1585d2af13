/*
 * Forwards a disconnect request to the connection repository without checks; nothing is returned
 * to signal success.
 */
package kr.co.prinoto.ble.domain.usecase.connection

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import javax.inject.Inject

class DisconnectDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke() {
        bleConnectionRepository.disconnect()
    }
}
