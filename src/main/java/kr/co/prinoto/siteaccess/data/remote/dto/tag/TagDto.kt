/*
 * Serializable tag record where status is required, while id and vehicleInfo fall back to null
 * when missing.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.tag

import kotlinx.serialization.Serializable

@Serializable
data class TagDto(
    val id: String? = null,
    val status: String,
    val vehicleInfo: String? = null
)
