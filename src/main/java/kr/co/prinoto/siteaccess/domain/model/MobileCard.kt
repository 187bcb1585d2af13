package kr.co.prinoto.siteaccess.domain.model

/**
 * 모바일 카드 SDK에 넘기는 자격증명 (MKEY: Base64, MID: 16자리 hex)
 */
data class MobileCardCredentials(val mKey: String, val mid: String)

enum class MobileCardStatus { NOT_CONFIGURED, STOPPED, STARTING, ACTIVE, ERROR }

data class MobileCardState(
    val status: MobileCardStatus = MobileCardStatus.NOT_CONFIGURED,
    val mid: String? = null,
    val errorMessage: String? = null,
)
