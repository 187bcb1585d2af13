package kr.co.prinoto.siteaccess.data.remote.dto.common

import kotlinx.serialization.Serializable

/**
 * API 공통 응답 래퍼.
 */
@Serializable
data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T,
    val timestamp: String = ""
)
