/*
 * A serializable request body holding one required refreshToken string.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.auth

import kotlinx.serialization.Serializable

@Serializable
data class TokenRefreshRequest(
    val refreshToken: String,
)
