/*
 * Declares Retrofit POST endpoints for login and token refresh. Each sends its request object as
 * the body and returns an ApiResponse envelope.
 */
package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.auth.LoginRequest
import kr.co.prinoto.siteaccess.data.remote.dto.auth.LoginResponse
import kr.co.prinoto.siteaccess.data.remote.dto.auth.TokenRefreshRequest
import kr.co.prinoto.siteaccess.data.remote.dto.auth.TokenRefreshResponse
import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    @POST("v1/auth/login")
    suspend fun login(
        @Body request: LoginRequest,
    ): ApiResponse<LoginResponse>

    /**
     * This call is not suspend, so it returns a Call that the caller must execute or enqueue
     * itself. That lets it run from blocking code.
     */
    @POST("v1/auth/refresh")
    fun refreshToken(
        @Body request: TokenRefreshRequest,
    ): Call<ApiResponse<TokenRefreshResponse>>
}
