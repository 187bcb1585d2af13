/*
 * Passes a MAC address string straight to the repository for deletion, adding no checks and
 * returning nothing.
 */
package kr.co.prinoto.ble.domain.usecase.mac

import javax.inject.Inject

import kr.co.prinoto.ble.domain.repository.MacAddressRepository

/**
 * MAC Application - Delete MAC address
 */
class DeleteMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String) {
        macAddressRepository.deleteMacAddress(mac)
    }
}
