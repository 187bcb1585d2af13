/*
 * Holds an error code and message; both are required when decoding.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.common

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val code: String,
    val message: String
)
