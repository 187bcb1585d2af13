/*
 * Declares one parameterless suspend Retrofit GET whose UserResponse comes back inside the shared
 * ApiResponse envelope.
 */
package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.data.remote.dto.user.UserResponse
import retrofit2.http.GET

/**
 * User API — 사용자 정보 조회.
 */
interface UserApi {

    @GET("v1/users/me")
    suspend fun getMe(): ApiResponse<UserResponse>
}
