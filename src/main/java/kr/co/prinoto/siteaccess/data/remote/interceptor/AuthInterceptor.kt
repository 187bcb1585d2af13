/*
 * Runs on every request before it is sent: with no saved access token the request goes out
 * unchanged, otherwise a copy with the header set is sent. The token is read per request, so
 * tokens saved by TokenAuthenticator apply to the next call.
 */
package kr.co.prinoto.siteaccess.data.remote.interceptor

import javax.inject.Inject
import kr.co.prinoto.siteaccess.data.repository.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <access token>" while a token is saved.
 */
class AuthInterceptor @Inject constructor(
    private val tokenManager: TokenManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.accessToken ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}
