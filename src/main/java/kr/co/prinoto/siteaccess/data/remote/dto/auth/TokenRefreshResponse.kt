/*
 * Holds two tokens and an integer expiry; decoding fails if any field is absent.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.auth

import kotlinx.serialization.Serializable

@Serializable
data class TokenRefreshResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int
)
