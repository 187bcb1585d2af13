/*
 * Forwards a MAC address to the repository for saving and returns the repository's Boolean result
 * unchanged.
 */
package kr.co.prinoto.ble.domain.usecase.mac

import javax.inject.Inject

import kr.co.prinoto.ble.domain.repository.MacAddressRepository

/**
 * MAC Application - Save MAC address
 */
class SaveMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String): Boolean {
        return macAddressRepository.saveMacAddress(mac)
    }
}
