package kr.co.prinoto.siteaccess.presentation.screens.settings

/**
 * 설정 화면 UI 상태
 */
data class SettingsUiState(
    val currentVersion: String = "",
    val latestVersion: String = "",
    val forceUpdate: Boolean = false,
    val releaseNotes: String? = null,
    val downloadURL: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
