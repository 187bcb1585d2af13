/*
 * Holds settings screen state in a StateFlow seeded with the installed version name, and fetches
 * the latest app version from the repository on creation. The fetch sets isLoading, then either
 * fills in the latest-version fields or stores the error message, which dismissError clears. Every
 * update replaces the state with a copy, so collectors see each change as a new value.
 */
package kr.co.prinoto.siteaccess.presentation.screens.settings

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository

/**
 * 설정 화면 ViewModel
 * Repository 레이어를 통해 API 호출
 */
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiRepository: ApiRepository
) : ViewModel() {

    companion object {
        private const val TAG = "SettingsViewModel"
    }

    // 앱 버전명
    private val appVersionName: String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * The installed version is set at construction, so it is shown before the fetch finishes.
     */
    private val _uiState = MutableStateFlow(SettingsUiState(currentVersion = appVersionName))
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        loadAppVersion()
    }

    fun dismissError() {
        // Only the message is cleared; nothing here retries the load, so latestVersion stays empty
        // after a failure.
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    private fun loadAppVersion() {
        _uiState.value = _uiState.value.copy(isLoading = true)

        viewModelScope.launch {
            // Each branch copies from the current value rather than a snapshot taken before the
            // call, keeping fields changed while the request was pending, and each branch clears
            // isLoading.
            when (val result = apiRepository.getAppVersion()) {
                is ApiResult.Success -> {
                    val version = result.data
                    _uiState.value = _uiState.value.copy(
                        latestVersion = version.latestVersion,
                        forceUpdate = version.forceUpdate,
                        releaseNotes = version.releaseNotes,
                        downloadURL = version.downloadURL,
                        isLoading = false
                    )
                }
                is ApiResult.Error -> {
                    // 버전 정보 로드 실패 시 로그를 남기고 오류 메시지를 표시
                    Log.w(TAG, "Failed to load app version: ${result.error.code}")
                    // The error code goes only to the log; the screen gets just the message.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.error.message
                    )
                }
            }
        }
    }
}
