/*
 * Meal-ticket QR payload with its holder and validity end.
 */
package kr.co.prinoto.siteaccess.domain.model

data class MealQr(
    val qrData: String,
    val employeeId: String,
    val name: String,
    val validUntil: String,
)
