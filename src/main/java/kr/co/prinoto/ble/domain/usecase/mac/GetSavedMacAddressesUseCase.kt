/*
 * Exposes the repository's saved address list and its selected address as read-only state flows,
 * returning the repository's properties without transforming them.
 */
package kr.co.prinoto.ble.domain.usecase.mac

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

import kr.co.prinoto.ble.domain.repository.MacAddressRepository

/**
 * MAC Application - Get saved MAC addresses
 */
class GetSavedMacAddressesUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(): StateFlow<List<String>> {
        return macAddressRepository.savedMacAddresses
    }

    /**
     * The flow's value type is nullable, so collectors must handle a null selection.
     */
    fun selectedMacAddress(): StateFlow<String?> {
        return macAddressRepository.selectedMacAddress
    }
}
