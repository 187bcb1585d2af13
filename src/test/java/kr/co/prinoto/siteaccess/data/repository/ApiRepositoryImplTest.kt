/*
 * Tests ApiRepositoryImpl over HTTP against RestStubServer, built from the NetworkModule providers
 * rather than mocks. buildRepository wires the OkHttp client with the user-agent interceptor, the
 * auth interceptor and the token authenticator, then Retrofit, then each API interface. It hands
 * the same TokenManager and preferences to the repository, so the tokens saved by login are the
 * ones the interceptor sends and the authenticator refreshes. Tests log in first, then change the
 * server's token state to drive refresh and logout, or close it to produce network errors.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kr.co.prinoto.siteaccess.data.remote.safeApiCall
import kr.co.prinoto.siteaccess.data.remote.interceptor.AuthInterceptor
import kr.co.prinoto.siteaccess.data.remote.interceptor.TokenAuthenticator
import kr.co.prinoto.siteaccess.data.remote.interceptor.UserAgentInterceptor
import kr.co.prinoto.siteaccess.di.NetworkModule
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import stubs.RestStubServer

@RunWith(RobolectricTestRunner::class)
class ApiRepositoryImplTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = RestStubServer()
    /**
     * The same preferences object backs both TokenManager and the repository.
     */
    private val prefs = NetworkModule.provideAuthPreferences(context)
    private val tokenManager = TokenManager(prefs)
    private val repository = buildRepository()

    /** The graph of NetworkModule, wired as Hilt wires it. */
    private fun buildRepository(): ApiRepositoryImpl {
        // lateinit breaks a cycle: the authenticator needs an AuthApi from Retrofit, while
        // Retrofit needs the client that holds the authenticator. The lambda reads retrofit only
        // when a refresh happens, by which point provideRetrofit has set it.
        lateinit var retrofit: Retrofit
        val client = NetworkModule.provideOkHttpClient(
            UserAgentInterceptor(context),
            AuthInterceptor(tokenManager),
            TokenAuthenticator(tokenManager) { NetworkModule.provideAuthApi(retrofit) },
        )
        retrofit = NetworkModule.provideRetrofit(context, client, NetworkModule.provideJson())
        return ApiRepositoryImpl(
            NetworkModule.provideAuthApi(retrofit), NetworkModule.provideUserApi(retrofit),
            NetworkModule.provideTagApi(retrofit), NetworkModule.provideVehicleApi(retrofit),
            NetworkModule.provideQrApi(retrofit), NetworkModule.provideAppVersionApi(retrofit),
            tokenManager, prefs,
        )
    }

    /**
     * Blocking login for tests that only need a session. The result is returned for the tests that
     * inspect it.
     */
    private fun login() = runBlocking { repository.login("MEMBER_ID_PLACEHOLDER", "PASSWORD_PLACEHOLDER") }

    @After
    fun tearDown() = server.close()

    @Test
    fun loginSavesTokensAndMidAndAWrongPasswordIsRefused() = runBlocking {
        // A wrong password comes back as an Error carrying the server's code, and isLoggedIn stays
        // false.
        val refused = repository.login("MEMBER_ID_PLACEHOLDER", "wrong") as ApiResult.Error
        assertEquals("LOGIN_FAILED", refused.error.code)
        assertFalse(repository.isLoggedIn.value)

        val user = (login() as ApiResult.Success).data
        assertEquals("홍길동", user.name)
        assertEquals("E1001", user.employeeId)
        assertTrue(repository.isLoggedIn.value)
        // Login also stores the mid and the recent entry, both read back through the repository.
        assertEquals("1A2B3C4D5E6F7081", repository.getMid())
        assertEquals("2026.12.16 08:31 정문 입문", repository.getCachedRecentEntry()?.timestamp)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheCallSucceeds() = runBlocking {
        login()
        val oldToken = tokenManager.accessToken
        // The stub now refuses the current access token. getMe still succeeds and the stored token
        // has changed, which shows the authenticator obtained a new token and retried.
        server.expireAccessTokens()

        assertEquals("홍길동", (repository.getMe() as ApiResult.Success).data.name)
        assertNotEquals(oldToken, tokenManager.accessToken)
        assertTrue(repository.isLoggedIn.value)
    }

    @Test
    fun aRefusedRefreshLogsOut() = runBlocking {
        login()
        server.expireAccessTokens()
        // With the refresh token revoked as well, the refresh fails: the call ends with
        // TOKEN_EXPIRED, the session drops, and the refresh token is cleared.
        server.revokeRefreshTokens()

        assertEquals("TOKEN_EXPIRED", (repository.getMe() as ApiResult.Error).error.code)
        assertFalse(repository.isLoggedIn.value)
        assertNull(tokenManager.refreshToken)
    }

    @Test
    fun vehicleMealQrAndAppVersionMapFromTheServer() = runBlocking {
        login()
        // The success data of getMyVehicle is nullable, hence the !!. The stub user has a vehicle.
        val vehicle = (repository.getMyVehicle() as ApiResult.Success).data!!
        assertEquals("12가3456", vehicle.plateNumber)
        assertEquals("승인", vehicle.registrationStatus)

        val qr = (repository.getMealQr() as ApiResult.Success).data
        assertEquals("E1001", qr.employeeId)
        assertEquals("홍길동", qr.name)
        // Only the "MEAL|E1001|" prefix is asserted; the rest of the payload is not.
        assertTrue(qr.qrData.startsWith("MEAL|E1001|"))

        val version = (repository.getAppVersion() as ApiResult.Success).data
        assertEquals("1.0.0", version.currentVersion)
        assertEquals("1.1.0", version.latestVersion)
        assertFalse(version.forceUpdate)
    }

    @Test
    fun tagIsRegisteredListedAndDeleted() = runBlocking {
        login()
        // Before registering, getTag is a Success with null data, not an Error.
        assertNull((repository.getTag() as ApiResult.Success).data)

        val tag = (repository.registerTag("aa:bb:cc:dd:ee:01", "12가3456") as ApiResult.Success).data
        assertEquals(tag.id, (repository.getTag() as ApiResult.Success).data?.id)
        assertEquals("12가3456", tag.vehicleInfo)

        assertTrue(repository.deleteTag(tag.id) is ApiResult.Success)
        assertNull((repository.getTag() as ApiResult.Success).data)
        // A second delete of the same id is an Error with the server's TAG_NOT_FOUND code.
        assertEquals("TAG_NOT_FOUND", (repository.deleteTag(tag.id) as ApiResult.Error).error.code)
    }

    @Test
    fun aNetworkFailureIsAnErrorWithItsCode() = runBlocking {
        // The server is closed before any call, so login becomes an Error with code NETWORK_ERROR.
        server.close()
        assertEquals("NETWORK_ERROR", (login() as ApiResult.Error).error.code)
    }

    @Test
    fun aCallCancelledWhileItWaitsEndsItsCoroutineWithoutAnErrorResult() = runBlocking {
        var result: ApiResult<Unit>? = null
        // awaitCancellation suspends until cancelled, and yield lets the launched coroutine reach
        // it first. cancelAndJoin then cancels it. result staying null proves that safeApiCall let
        // the cancellation end the coroutine instead of returning an Error.
        val caller = launch { result = safeApiCall<Unit> { awaitCancellation() } }
        yield()
        caller.cancelAndJoin()
        assertNull(result)
    }
}
