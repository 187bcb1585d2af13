/*
 * Serializable vehicle record; number and status are required, while attachment URL and
 * registration time default to null when absent.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.vehicle

import kotlinx.serialization.Serializable

@Serializable
data class VehicleDto(
    val vehicleNumber: String,
    val registrationStatus: String,
    val attachmentURL: String? = null,
    val registeredAt: String? = null,
)
