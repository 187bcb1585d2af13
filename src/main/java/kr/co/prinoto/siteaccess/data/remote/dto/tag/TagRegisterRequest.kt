/*
 * Serializable body with a required macAddress and an optional vehicleInfo that defaults to null.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.tag

import kotlinx.serialization.Serializable

@Serializable
data class TagRegisterRequest(
    val macAddress: String,
    val vehicleInfo: String? = null
)
