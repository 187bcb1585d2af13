package kr.co.prinoto.siteaccess.domain.repository

import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.siteaccess.domain.model.MobileCardCredentials
import kr.co.prinoto.siteaccess.domain.model.MobileCardState

/**
 * 모바일 카드 관련 기능을 위한 Repository 인터페이스
 */
interface MobileCardRepository {

    /**
     * NFC 사용 가능 여부
     */
    fun isNfcAvailable(): Boolean

    /**
     * NFC 활성화 상태
     */
    fun isNfcEnabled(): Boolean

    /**
     * 카드 서비스 상태를 관찰하는 Flow
     */
    val cardState: StateFlow<MobileCardState>

    /**
     * 저장된 인증 정보 조회
     */
    fun getSavedCredentials(): MobileCardCredentials?

    /**
     * 인증 정보 저장
     */
    fun saveCredentials(credentials: MobileCardCredentials)

    /**
     * 인증 정보 삭제
     */
    fun clearCredentials()

    /**
     * 카드 서비스 시작
     */
    fun startCardService(credentials: MobileCardCredentials)

    /**
     * 카드 서비스 중지
     */
    fun stopCardService()
}
