/*
 * Declares a suspend Retrofit GET for app version data, returned inside the shared ApiResponse
 * envelope.
 */
package kr.co.prinoto.siteaccess.data.remote.api

import kr.co.prinoto.siteaccess.data.remote.dto.common.ApiResponse
import kr.co.prinoto.siteaccess.data.remote.dto.settings.AppVersionResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AppVersionApi {

    /**
     * Callers that omit platform send platform=android as a query parameter.
     */
    @GET("v1/app/version")
    suspend fun getAppVersion(
        @Query("platform") platform: String = "android",
    ): ApiResponse<AppVersionResponse>
}
