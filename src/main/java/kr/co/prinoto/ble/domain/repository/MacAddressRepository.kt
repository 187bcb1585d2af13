package kr.co.prinoto.ble.domain.repository

import kotlinx.coroutines.flow.StateFlow

/**
 * MAC 주소 저장 및 선택 Repository 인터페이스
 * 
 * Domain 레이어에서 사용되는 MAC 주소 관련 계약을 정의합니다.
 */
interface MacAddressRepository {
    /** 저장된 MAC 주소 목록 Flow */
    val savedMacAddresses: StateFlow<List<String>>

    /** 현재 선택된 MAC 주소 Flow */
    val selectedMacAddress: StateFlow<String?>

    /** MAC 주소 저장 */
    fun saveMacAddress(mac: String): Boolean

    /** MAC 주소 선택 */
    fun setSelectedMacAddress(mac: String)

    /** MAC 주소 삭제 */
    fun deleteMacAddress(mac: String)
}
