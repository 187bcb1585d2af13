package kr.co.prinoto.siteaccess.data.remote.dto.auth

import kotlinx.serialization.Serializable

/**
 * 로그인 요청 DTO.
 */
@Serializable
data class LoginRequest(
    val userId: String,
    val password: String,
    val deviceToken: String? = null,
)
