/*
 * Reports whether a bonded device exists, returning the connection repository's answer unchanged
 * with no checks of its own.
 */
package kr.co.prinoto.ble.domain.usecase.bonding

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import javax.inject.Inject

/**
 * 페어링 여부 확인 UseCase
 */
class HasBondedDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke(): Boolean = bleConnectionRepository.hasBondedDevice()
}
