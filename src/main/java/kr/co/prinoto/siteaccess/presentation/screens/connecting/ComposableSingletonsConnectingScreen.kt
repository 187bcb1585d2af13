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

// [클래스 역할] ConnectingScreen에서 재사용되는 @Composable 람다 싱글톤.
object ComposableSingletonsConnectingScreen {

    // [VIEW 이름] 취소 버튼 텍스트
    // [사용 종속성] RowScope, buttonText, neutral60
    internal val lambda_1: @Composable RowScope.() -> Unit = { Text("취소", style = ButtonText, color = Neutral60) }

    // [VIEW 이름] 확인 버튼 텍스트
    // [사용 종속성] RowScope, brandDiscoveryBlue
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text("확인", color = BrandDiscoveryBlue) }

    // [동작 시나리오] lambda-3 — 에러 상태
    // [VIEW 이름] 에러 타이틀
    // [사용 종속성] sectionTitle, neutral10
    internal val lambda_3: @Composable () -> Unit = { Text("연결 실패", style = SectionTitle, color = Neutral10) }

    // [동작 시나리오] lambda-4 — 에러 상태
    // [VIEW 이름] 에러 메시지
    // [사용 종속성] bodyMedium, neutral40
    internal val lambda_4: @Composable () -> Unit = {
        Text(
            "TAG 연결에 실패했습니다.\n홈 화면에서 자동으로 재연결을 시도합니다.",
            style = BodyMedium, color = Neutral40
        )
    }

    // [VIEW 이름] ConnectingScreenContent 미리보기
    // [사용 종속성] TagDetailUiState
    internal val lambda_5: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(isRegistering = true)
        )
    }

    // [VIEW 이름] ConnectingScreenContent 미리보기 (인증 단계)
    // [사용 종속성] TagDetailUiState, ConnectionStep
    internal val lambda_6: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(connectionStep = ConnectionStep.AUTHENTICATING, isRegistering = true)
        )
    }

    // [동작 시나리오] lambda-7 — 에러 상태
    // [VIEW 이름] ConnectingScreenContent 미리보기 (에러)
    // [사용 종속성] TagDetailUiState
    internal val lambda_7: @Composable () -> Unit = {
        ConnectingScreenContent(state = TagDetailUiState(), showFailureDialog = true)
    }

    // [동작 시나리오] lambda-8 — 스캔 시작
    // [VIEW 이름] ConnectingScreenContent 미리보기 (스캔 시작)
    // [사용 종속성] TagDetailUiState
    internal val lambda_8: @Composable () -> Unit = {
        ConnectingScreenContent(
            state = TagDetailUiState(isRegistering = true, isScanning = true, savedMacAddress = "42:C2:CF:77:E8:08")
        )
    }
}
