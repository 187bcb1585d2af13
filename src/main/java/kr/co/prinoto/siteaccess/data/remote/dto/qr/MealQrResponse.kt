package kr.co.prinoto.siteaccess.data.remote.dto.qr

import kotlinx.serialization.Serializable

/**
 * 급식 QR 발급 응답.
 */
@Serializable
data class MealQrResponse(
    val qrData: String,
    val employeeId: String,
    val name: String,
    val validUntil: String
)
