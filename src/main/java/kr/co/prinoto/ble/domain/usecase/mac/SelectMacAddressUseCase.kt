/*
 * Marks a MAC address as selected by passing it directly to the repository, with no validation
 * here.
 */
package kr.co.prinoto.ble.domain.usecase.mac

import javax.inject.Inject

import kr.co.prinoto.ble.domain.repository.MacAddressRepository

/**
 * MAC Application - Select MAC address
 */
class SelectMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String) {
        macAddressRepository.setSelectedMacAddress(mac)
    }
}
