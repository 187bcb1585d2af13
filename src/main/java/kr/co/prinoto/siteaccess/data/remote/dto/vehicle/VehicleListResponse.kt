/*
 * Wraps at most one vehicle; a missing vehicle field decodes as null.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.vehicle

import kotlinx.serialization.Serializable

@Serializable
data class VehicleListResponse(
    val vehicle: VehicleDto? = null,
)
