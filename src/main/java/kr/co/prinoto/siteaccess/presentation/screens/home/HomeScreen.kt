/*
 * Renders the home screen: it collects HomeViewModel's UI state in a lifecycle-aware way, overlays
 * an error dialog and at most one NFC dialog on top of it, and hands the state and callbacks to a
 * stateless content composable. The content draws a Scaffold with a top bar and a CardStack of
 * four cards. Each card tap reports its CardType back through onCardExpanded to the view model,
 * which decides which card is expanded and sends it down again as uiState.expandedCard. NFC status
 * is re-queried on every resume, so the dialogs follow changes the user makes outside the app.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.presentation.components.CardStack
import kr.co.prinoto.siteaccess.presentation.components.CardType
import kr.co.prinoto.siteaccess.presentation.components.HHITopAppBar
import kr.co.prinoto.siteaccess.presentation.screens.home.components.MealQRCard
import kr.co.prinoto.siteaccess.presentation.screens.home.components.MobilePassCard
import kr.co.prinoto.siteaccess.presentation.screens.home.components.TagManagementCard
import kr.co.prinoto.siteaccess.presentation.screens.home.components.VehicleEntryCard
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground

/**
 * 홈 화면
 * - 카드 4개: 모바일출입증, 출입TAG 관리, 식권 QR, 차량 출입
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = hiltViewModel(),
    onNavigateToTagDetail: () -> Unit,
    onNavigateToQrScanner: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED. Every emitted state recomposes the
    // screen, and the dialogs and the card content all read this one snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Used only by the NFC settings button below to start the system settings activity.
    val context = LocalContext.current

    // NFC 미지원/비활성화 Alert
    var nfcWarningDismissed by remember { mutableStateOf(false) }

    // 백그라운드 -> 포그라운드 전환 시 NFC 설정 재확인
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // This fires on each ON_RESUME, including the return from the NFC settings screen opened
        // by the disabled prompt. The view model can then update isNfcEnabled, and the prompt
        // leaves composition once it is true.
        viewModel.recheckNfcStatus()
    }

    // 에러 Alert
    uiState.errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissError() },
            title = { Text(text = "마이크") },
            text = { Text(text = error) },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissError() }) {
                    // Both the button and an outside tap call dismissError. The dialog is shown
                    // for as long as errorMessage is non-null, so it only disappears once the view
                    // model clears that message.
                    Text(text = "확인")
                }
            }
        )
    }

    // The unsupported warning takes precedence over the disabled prompt, so at most one NFC dialog
    // shows. Its dismissal is kept only in remembered state, so it comes back whenever HomeScreen
    // re-enters composition. The disabled prompt is only for a phone that has NFC: without an
    // adapter isNfcEnabled is false too, and that prompt could never be closed.
    if (!uiState.isNfcAvailable && !nfcWarningDismissed) {
        // NFC 미지원 기기 -> 경고 표시
        AlertDialog(
            onDismissRequest = { nfcWarningDismissed = true },
            title = { Text(text = "마이크") },
            text = { Text(text = "이 기기는 NFC를 지원하지 않습니다.") },
            confirmButton = {
                TextButton(onClick = { nfcWarningDismissed = true }) {
                    // Both dismiss paths only set the local flag, which hides this warning.
                    // isNfcAvailable stays false, and because of the else-if the disabled prompt
                    // stays suppressed as well.
                    Text(text = "확인")
                }
            }
        )
    } else if (uiState.isNfcAvailable && !uiState.isNfcEnabled) {
        // NFC 비활성화 -> 설정 안내
        AlertDialog(
            onDismissRequest = { /* 닫기 비활성화 - 반드시 확인 */ },
            title = { Text(text = "마이크") },
            text = { Text(text = "NFC 기능이 꺼져 있습니다.\n설정에서 NFC를 활성화해주세요.") },
            confirmButton = {
                TextButton(onClick = {
                    context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                }) {
                    // Opening settings does not close the dialog. It stays until a later state
                    // reports isNfcEnabled as true, normally after the resume recheck.
                    Text(text = "설정으로 이동")
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.recheckNfcStatus() }) {
                    // Cancel does not hide the prompt. It re-queries the NFC status, so the dialog
                    // stays while NFC is still off, and the empty onDismissRequest also ignores
                    // back presses and outside taps.
                    Text(text = "취소")
                }
            }
        )
    }

    // The content gets only plain state and lambdas that forward to the view model. This keeps
    // HomeScreenContent free of any view model reference.
    HomeScreenContent(
        uiState = uiState,
        onCardExpanded = { viewModel.onCardExpanded(it) },
        onNavigateToTagDetail = onNavigateToTagDetail,
        onNavigateToQrScanner = onNavigateToQrScanner,
        onNavigateToNotifications = onNavigateToNotifications,
        onNavigateToSettings = onNavigateToSettings,
        onDeleteTag = { viewModel.deleteTag() }
    )
}

/**
 * This composable is stateless, and everything shown comes from uiState. CardStack receives
 * expandedCard and passes an isExpanded flag to each card's content lambda. onDeleteTag defaults
 * to a no-op so callers can leave it out.
 */
@Composable
private fun HomeScreenContent(
    uiState: HomeUiState,
    onCardExpanded: (CardType) -> Unit,
    onNavigateToTagDetail: () -> Unit,
    onNavigateToQrScanner: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onDeleteTag: () -> Unit = {}
) {
    // The Scaffold's paddingValues are applied first, then 20dp horizontal and 30dp bottom
    // padding. The top padding is 0, so the stack starts directly below the app bar.
    Scaffold(
        topBar = {
            HHITopAppBar(
                showNotificationIcon = true,
                onNotificationClick = onNavigateToNotifications,
                onMenuClick = onNavigateToSettings
            )
        },
        containerColor = AppBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(paddingValues)
                .padding(start = 20.dp, end = 20.dp, top = 0.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 4개 카드 스택
            CardStack(
                expandedCard = uiState.expandedCard,
                onCardClick = onCardExpanded,
                mobilePassContent = { isExpanded ->
                    MobilePassCard(
                        isExpanded = isExpanded,
                        user = uiState.user,
                        tag = uiState.tag,
                        recentEntry = uiState.recentEntry,
                        onTap = { onCardExpanded(CardType.MOBILE_PASS) }
                    )
                },
                tagManagementContent = { isExpanded ->
                    TagManagementCard(
                        isExpanded = isExpanded,
                        tag = uiState.tag,
                        onClick = { onCardExpanded(CardType.TAG_MANAGEMENT) },
                        onConnectClick = {
                            if (uiState.tag != null && uiState.tag?.connectionStatus != ConnectionStatus.NOT_REGISTERED) {
                                // This branch is taken for a tag that exists and whose status is
                                // anything other than NOT_REGISTERED. For example, a tag with any
                                // other ConnectionStatus opens the tag detail screen.
                                onNavigateToTagDetail()
                            } else {
                                // This branch is reached when the tag is null or its status is
                                // NOT_REGISTERED. Both cases open the QR scanner.
                                onNavigateToQrScanner()
                            }
                        },
                        onDeleteClick = onDeleteTag
                    )
                },
                mealQRContent = { isExpanded ->
                    MealQRCard(
                        isExpanded = isExpanded,
                        mealQr = uiState.mealQr,
                        onTap = { onCardExpanded(CardType.MEAL_QR) }
                    )
                },
                vehicleEntryContent = { isExpanded ->
                    VehicleEntryCard(
                        expanded = isExpanded,
                        user = uiState.user,
                        vehicle = uiState.vehicle,
                        onClick = { onCardExpanded(CardType.VEHICLE_ENTRY) }
                    )
                }
            )
        }
    }
}

/**
 * The preview composes the full HomeScreen with no-op navigation callbacks, so its view model
 * comes from the hiltViewModel() default parameter.
 */
@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    HHISecurityTheme {
        HomeScreen(
            onNavigateToTagDetail = {},
            onNavigateToQrScanner = {},
            onNavigateToNotifications = {},
            onNavigateToSettings = {}
        )
    }
}
