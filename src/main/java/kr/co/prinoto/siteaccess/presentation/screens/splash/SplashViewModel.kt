package kr.co.prinoto.siteaccess.presentation.screens.splash

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository

/**
 * 스플래시 화면 ViewModel
 *
 * @param apiRepository API 통신을 위한 Repository
 */
class SplashViewModel @Inject constructor(
    private val apiRepository: ApiRepository
) : ViewModel() {

    companion object {
        private const val TAG = "SplashViewModel"
    }

    // 자동 로그인 완료 여부
    private val _isLoginComplete = MutableStateFlow(false)
    /**
     * Starts false and is only ever set to true, once the login attempt returns.
     */
    val isLoginComplete: StateFlow<Boolean> = _isLoginComplete.asStateFlow()

    /**
     * Runs once per ViewModel instance, so recreating the screen on rotation does not log in
     * again.
     */
    init {
        // ViewModel 초기화 시 자동 로그인 시도
        login()
    }

    /**
     * 자동 로그인 수행
     */
    private fun login() {
        // Tied to viewModelScope: if the ViewModel is cleared before login returns,
        // isLoginComplete stays false.
        viewModelScope.launch {
            // 하드 코딩된 로그인 정보
            val memberId = "MEMBER_ID_PLACEHOLDER"
            val password = "PASSWORD_PLACEHOLDER"

            // Both Success and Error fall through to the completion flag below, so the splash
            // never waits on a retry.
            when (val result = apiRepository.login(memberId, password)) {
                is ApiResult.Success -> {
                    Log.i(TAG, "Login successful: ${result.data.name}")
                }
                is ApiResult.Error -> {
                    Log.w(TAG, "Login failed: ${result.error.code} - ${result.error.message}")
                }
            }

            // 로그인 결과와 관계없이 완료 처리
            _isLoginComplete.value = true
        }
    }
}
