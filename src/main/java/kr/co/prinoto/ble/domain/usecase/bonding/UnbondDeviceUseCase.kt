/*
 * Forwards an unbond request to the connection repository, with no checks, result or error
 * handling here.
 */
package kr.co.prinoto.ble.domain.usecase.bonding

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import javax.inject.Inject

class UnbondDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke() {
        bleConnectionRepository.unbond()
    }
}
