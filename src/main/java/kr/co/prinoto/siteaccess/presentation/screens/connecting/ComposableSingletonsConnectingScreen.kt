package kr.co.prinoto.siteaccess.presentation.screens.connecting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.siteaccess.presentation.screens.tagdetail.TagDetailUiState
import kr.co.prinoto.siteaccess.presentation.theme.BodyMedium
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.ButtonText
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

// ConnectingScreen에서 재사용되는 @Composable 람다 싱글톤.
object ComposableSingletonsConnectingScreen {

    // 취소 버튼 텍스트
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("취소", style = ButtonText, color = Neutral60) }

    // 확인 버튼 텍스트
    internal val confirmButtonLabel: @Composable RowScope.() -> Unit = { Text("확인", color = BrandDiscoveryBlue) }

    // 에러 타이틀
    internal val errorTitle: @Composable () -> Unit = { Text("연결 실패", style = SectionTitle, color = Neutral10) }

    // 에러 메시지
    internal val errorMessage: @Composable () -> Unit = {
        Text(
            "TAG 연결에 실패했습니다.\n홈 화면에서 자동으로 재연결을 시도합니다.",
            style = BodyMedium, color = Neutral40
        )
    }

    // ConnectingScreenContent 미리보기
    internal val registeringPreview: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(isRegistering = true)
        )
    }

    // ConnectingScreenContent 미리보기 (인증 단계)
    internal val authenticatingPreview: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(connectionStep = ConnectionStep.AUTHENTICATING, isRegistering = true)
        )
    }

    // ConnectingScreenContent 미리보기 (에러)
    internal val failurePreview: @Composable () -> Unit = {
        ConnectingScreenContent(state = TagDetailUiState(), showFailureDialog = true)
    }

    // ConnectingScreenContent 미리보기 (스캔 시작)
    internal val scanningPreview: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(isRegistering = true, isScanning = true, savedMacAddress = "42:C2:CF:77:E8:08")
        )
    }
}
