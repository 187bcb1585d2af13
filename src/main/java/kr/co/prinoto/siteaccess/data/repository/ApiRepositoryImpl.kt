/*
 * Wraps the remote API clients behind the domain repository and turns each response into an
 * ApiResult of domain models. Every request runs through safeApiCall; a success is mapped to
 * domain types and an error is returned as it is. Login and profile calls also keep session state:
 * tokens go to tokenManager, the mid goes to the "auth" SharedPreferences, and the user and recent
 * entry are held in memory. Logout clears all three.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.siteaccess.data.models.EntryRecord
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle
import kr.co.prinoto.siteaccess.data.remote.safeApiCall
import kr.co.prinoto.siteaccess.data.remote.api.AppVersionApi
import kr.co.prinoto.siteaccess.data.remote.api.AuthApi
import kr.co.prinoto.siteaccess.data.remote.api.QrApi
import kr.co.prinoto.siteaccess.data.remote.api.TagApi
import kr.co.prinoto.siteaccess.data.remote.api.UserApi
import kr.co.prinoto.siteaccess.data.remote.api.VehicleApi
import kr.co.prinoto.siteaccess.data.remote.dto.auth.LoginRequest
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagRegisterRequest
import kr.co.prinoto.siteaccess.data.remote.mapper.toDomain
import kr.co.prinoto.siteaccess.data.remote.mapper.toRecentEntry
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import kr.co.prinoto.siteaccess.domain.model.AppVersion
import kr.co.prinoto.siteaccess.domain.model.MealQr
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository

/**
 * Singleton scope means one instance per component, so the cached fields below are shared by every
 * caller that injects this repository.
 */
@Singleton
class ApiRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    private val tagApi: TagApi,
    private val vehicleApi: VehicleApi,
    private val qrApi: QrApi,
    private val appVersionApi: AppVersionApi,
    private val tokenManager: TokenManager,
    @Named("auth") private val prefs: SharedPreferences
) : ApiRepository {

    companion object {
        /**
         * Preference key for the mid; login writes it and logout removes it.
         */
        private const val KEY_MID = "user_mid"
    }

    /**
     * Comes straight from tokenManager, so it follows saveTokens and clearTokens rather than
     * cachedUser.
     */
    override val isLoggedIn: StateFlow<Boolean> = tokenManager.isLoggedIn

    /**
     * In-memory only and null until a successful login() or getMe(); the last successful call
     * wins, and logout() clears it.
     */
    private var cachedUser: User? = null
    /**
     * Set by login, getMe and getRecentEntry to whatever the latest successful one of them mapped,
     * and reset to null by logout.
     */
    private var cachedRecentEntry: EntryRecord? = null

    // ── 인증 ──
    override suspend fun login(employeeId: String, password: String): ApiResult<User> {
        val result = safeApiCall { authApi.login(LoginRequest(employeeId, password)) }
        return when (result) {
            is ApiResult.Success -> {
                // When the response's mid is null, nothing is written, so any mid already stored
                // is kept.
                tokenManager.saveTokens(result.data.accessToken, result.data.refreshToken)
                result.data.user.mid?.let { prefs.edit().putString(KEY_MID, it).apply() }
                val user = result.data.user.toDomain()
                cachedUser = user
                // The recent entry comes from the same user payload as the login response, so no
                // second request is needed.
                cachedRecentEntry = result.data.user.toRecentEntry()
                ApiResult.Success(user)
            }
            is ApiResult.Error -> result
        }
    }

    /**
     * Purely local: no server call is made, only tokens, the stored mid and both caches are
     * cleared.
     */
    override fun logout() {
        tokenManager.clearTokens()
        prefs.edit().remove(KEY_MID).apply()
        cachedUser = null
        cachedRecentEntry = null
    }

    /**
     * Read from preferences rather than memory, so it survives a process restart; it returns null
     * after logout or if login never stored a mid.
     */
    override fun getMid(): String? = prefs.getString(KEY_MID, null)

    // ── 사용자 ──
    override suspend fun getMe(): ApiResult<User> {
        val result = safeApiCall { userApi.getMe() }
        return when (result) {
            is ApiResult.Success -> {
                val user = result.data.toDomain()
                cachedUser = user
                cachedRecentEntry = result.data.toRecentEntry()
                ApiResult.Success(user)
            }
            is ApiResult.Error -> result
        }
    }

    override suspend fun getRecentEntry(): ApiResult<EntryRecord?> {
        // Calls the same endpoint as getMe but refreshes only cachedRecentEntry, leaving
        // cachedUser unchanged.
        val result = safeApiCall { userApi.getMe() }
        return when (result) {
            is ApiResult.Success -> {
                val record = result.data.toRecentEntry()
                cachedRecentEntry = record
                ApiResult.Success(record)
            }
            is ApiResult.Error -> result
        }
    }

    /**
     * Neither getter hits the network; each returns null until a successful fetch has filled it.
     */
    override fun getCachedUser(): User? = cachedUser
    override fun getCachedRecentEntry(): EntryRecord? = cachedRecentEntry

    // ── 대차 ──
    override suspend fun getTag(): ApiResult<Tag?> {
        // A response without a tag maps to Success(null), not an error, so callers must handle "no
        // tag" separately from failure.
        val result = safeApiCall { tagApi.getTags() }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.tag?.toDomain())
            is ApiResult.Error -> result
        }
    }

    override suspend fun registerTag(macAddress: String, vehicleInfo: String): ApiResult<Tag> {
        val result = safeApiCall { tagApi.registerTag(TagRegisterRequest(macAddress, vehicleInfo)) }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.tag.toDomain())
            is ApiResult.Error -> result
        }
    }

    override suspend fun deleteTag(tagId: String): ApiResult<String> {
        // On success only the server's message text is passed back.
        val result = safeApiCall { tagApi.deleteTag(tagId) }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.message)
            is ApiResult.Error -> result
        }
    }

    // ── 차량 ──
    override suspend fun getMyVehicle(): ApiResult<Vehicle?> {
        // As with getTag, an absent vehicle becomes Success(null).
        val result = safeApiCall { vehicleApi.getMyVehicle() }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.vehicle?.toDomain())
            is ApiResult.Error -> result
        }
    }

    // ── QR ──
    override suspend fun getMealQr(): ApiResult<MealQr> {
        val result = safeApiCall { qrApi.getMealQr() }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.toDomain())
            is ApiResult.Error -> result
        }
    }

    // ── 앱 버전 ──
    override suspend fun getAppVersion(): ApiResult<AppVersion> {
        // Mapped straight through with nothing cached, so each call makes a fresh request.
        val result = safeApiCall { appVersionApi.getAppVersion() }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.toDomain())
            is ApiResult.Error -> result
        }
    }
}
