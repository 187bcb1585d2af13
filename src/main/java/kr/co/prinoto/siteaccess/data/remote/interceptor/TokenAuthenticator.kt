package kr.co.prinoto.siteaccess.data.remote.interceptor

import android.util.Log
import javax.inject.Inject
import javax.inject.Provider
import kr.co.prinoto.siteaccess.data.remote.api.AuthApi
import kr.co.prinoto.siteaccess.data.remote.dto.auth.TokenRefreshRequest
import kr.co.prinoto.siteaccess.data.repository.TokenManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401, refreshes the tokens once with the blocking AuthApi.refreshToken call and retries the
 * request with the new access token. No refresh token, or a refused refresh, clears the tokens
 * (logged out) and gives up; a request that already failed after a retry is not retried again.
 *
 * AuthApi comes through a Provider because it is built on the OkHttpClient that holds this class.
 */
class TokenAuthenticator @Inject constructor(
    private val tokenManager: TokenManager,
    private val authApi: Provider<AuthApi>,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null || response.request.url.encodedPath.endsWith("auth/refresh")) {
            return null
        }
        val refreshToken = tokenManager.refreshToken ?: run {
            tokenManager.clearTokens()
            return null
        }
        val refreshed = try {
            authApi.get().refreshToken(TokenRefreshRequest(refreshToken)).execute().body()
        } catch (e: Exception) {
            Log.w("TokenAuthenticator", "Token refresh failed", e)
            null
        }
        if (refreshed == null || refreshed.code != 0) {
            tokenManager.clearTokens()
            return null
        }
        tokenManager.saveTokens(refreshed.data.accessToken, refreshed.data.refreshToken)
        return response.request.newBuilder()
            .header("Authorization", "Bearer ${refreshed.data.accessToken}")
            .build()
    }
}
