package kr.co.prinoto.siteaccess.data.remote.dto.auth

import kotlinx.serialization.Serializable

/**
 * 로그인 응답 DTO.
 */
@Serializable
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    /** accessToken 만료까지 남은 시간 */
    val expiresIn: Int,
    val user: LoginUserDto,
)
