/*
 * Keeps the saved list of MAC addresses and the one selected address in SharedPreferences, and
 * mirrors both into StateFlows that are filled from storage once in init. Each write goes to
 * preferences first and then to the flow, so collectors see the new value as soon as the call
 * returns while apply() finishes the disk write in the background. Addresses are normalized before
 * any comparison, so duplicate checks, deletion and selection all match on the normalized form.
 */
package kr.co.prinoto.ble.data.repository

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import kr.co.prinoto.ble.domain.repository.MacAddressRepository
import kr.co.prinoto.ble.util.MassTagUuidConverter

/**
 * MacAddressRepository 구현체
 * SharedPreferences를 사용한 MAC 주소 저장/관리
 */
@Singleton
class MacAddressRepositoryImpl @Inject constructor(
    private val prefs: SharedPreferences
) : MacAddressRepository {

    companion object {
        private const val KEY_MAC_LIST = "saved_mac_addresses"
        private const val KEY_SELECTED_MAC = "selected_mac_address"

        // 기본 MAC 주소 목록 (초기 설치 시)
        private val DEFAULT_MAC_ADDRESSES = emptyList<String>()
    }

    private val _savedMacAddresses = MutableStateFlow<List<String>>(emptyList())
    /**
     * The list is stored as an unordered string set. After a load it is sorted, but after
     * saveMacAddress it stays in insertion order until the next load.
     */
    override val savedMacAddresses: StateFlow<List<String>> = _savedMacAddresses.asStateFlow()

    private val _selectedMacAddress = MutableStateFlow<String?>(null)
    override val selectedMacAddress: StateFlow<String?> = _selectedMacAddress.asStateFlow()

    init {
        loadSavedMacAddresses()
        loadSelectedMacAddress()
    }

    override fun saveMacAddress(mac: String): Boolean {
        val normalized = MassTagUuidConverter.normalizeMacAddress(mac)
        if (!MassTagUuidConverter.isValidMacAddress(normalized)) {
            return false
        }

        val macList = _savedMacAddresses.value.toMutableList()
        if (macList.contains(normalized)) {
            return false // 이미 존재
        }

        macList.add(normalized)
        saveMacAddressListToPrefs(macList)
        // The flow must hold the new list before setSelectedMacAddress runs, because that method
        // rejects any address not already in the flow.
        _savedMacAddresses.value = macList

        // 첫 번째 MAC이면 자동 선택
        if (macList.size == 1) {
            setSelectedMacAddress(normalized)
        }

        return true
    }

    override fun deleteMacAddress(mac: String) {
        val normalized = MassTagUuidConverter.normalizeMacAddress(mac)
        val macList = _savedMacAddresses.value.toMutableList()

        // Nothing happens for an address that is not saved. The selection changes only when the
        // removed address was the selected one.
        if (macList.remove(normalized)) {
            saveMacAddressListToPrefs(macList)
            _savedMacAddresses.value = macList

            // 선택된 MAC이 삭제되면 선택 해제 또는 목록 첫 번째로 변경
            if (_selectedMacAddress.value == normalized) {
                val newSelected = macList.firstOrNull()
                // An empty string clears the selection, because setSelectedMacAddress maps it to
                // null.
                setSelectedMacAddress(newSelected ?: "")
            }
        }
    }

    override fun setSelectedMacAddress(mac: String) {
        // Empty input means no selection. A null value skips the membership check, and putString
        // with null removes the key.
        val normalized = if (mac.isEmpty()) null else MassTagUuidConverter.normalizeMacAddress(mac)

        if (normalized != null && !_savedMacAddresses.value.contains(normalized)) {
            return // 목록에 없는 MAC은 선택 불가
        }

        prefs.edit().putString(KEY_SELECTED_MAC, normalized).apply()
        _selectedMacAddress.value = normalized
    }

    private fun loadSavedMacAddresses() {
        val savedSet = prefs.getStringSet(KEY_MAC_LIST, emptySet()) ?: emptySet()

        // A missing key and a stored empty set are treated alike: the default list is written back
        // and published.
        if (savedSet.isEmpty()) {
            // 저장된 목록이 없으면 기본 MAC 추가
            val defaultSet = DEFAULT_MAC_ADDRESSES.toSet()
            saveMacAddressListToPrefs(defaultSet.toList())
            _savedMacAddresses.value = defaultSet.toList().sorted()
        } else {
            _savedMacAddresses.value = savedSet.toList().sorted()
        }
    }

    private fun loadSelectedMacAddress() {
        val selected = prefs.getString(KEY_SELECTED_MAC, null)
        _selectedMacAddress.value = selected
    }

    private fun saveMacAddressListToPrefs(macList: List<String>) {
        val stringSet = macList.toSet()
        prefs.edit().putStringSet(KEY_MAC_LIST, stringSet).apply()
    }
}
