package kr.co.prinoto.siteaccess.data.models

/**
 * 차량 정보 모델
 */
data class Vehicle(
    val id: String,
    val plateNumber: String,
    val ownerName: String,
    val ownerEmployeeId: String,
    val department: String,
    val company: String,
    val workingHours: String,
    val isApproved: Boolean = false,
    val registrationStatus: String? = null,
    val attachmentURL: String? = null,
    val registeredAt: String? = null
)
