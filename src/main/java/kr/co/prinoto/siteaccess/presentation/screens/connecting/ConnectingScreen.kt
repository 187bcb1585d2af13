/*
 * Shows the tag registration progress screen. ConnectingScreen connects a TagDetailViewModel to
 * the stateless ConnectingScreenContent, which draws either a completion message or a spinner, a
 * status line and step dots from TagDetailUiState. When the screen is entered with a scanned MAC,
 * it calls registerTag and then reacts to three view-model streams: uiState for drawing and
 * returning automatically, toastMessage for toasts, and connectionFailedEvent for a blocking
 * failure dialog. The MAC is kept in remembered state so the dialog's confirm action can pass it
 * to continueInBackground before leaving. Cancel calls stopConnection and then onNavigateBack,
 * while confirming the failure dialog calls continueInBackground and then navigates back.
 */
package kr.co.prinoto.siteaccess.presentation.screens.connecting

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.siteaccess.presentation.screens.tagdetail.TagDetailUiState
import kr.co.prinoto.siteaccess.presentation.screens.tagdetail.TagDetailViewModel
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.Green40
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.Neutral90
import kr.co.prinoto.siteaccess.presentation.theme.BodyMedium
import kr.co.prinoto.siteaccess.presentation.theme.LabelSmall
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

/**
 * When scannedMacAddress is null, registration is never started, and the failure dialog cannot
 * appear because rememberedMac stays null unless a non-null value arrives later.
 */
@Composable
fun ConnectingScreen(
    viewModel: TagDetailViewModel = hiltViewModel(),
    scannedMacAddress: String? = null,
    onNavigateBack: () -> Unit
) {
    // collectAsState recomposes the screen for each new TagDetailUiState, and every drawing
    // decision below reads from this snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Remember MAC so the connection can continue in the background after a failure
    var rememberedMac by remember { mutableStateOf(scannedMacAddress) }
    // remember reads scannedMacAddress only on first composition, so this effect copies in later
    // non-null values, while a later null keeps the last MAC.
    LaunchedEffect(scannedMacAddress) {
        if (scannedMacAddress != null) rememberedMac = scannedMacAddress
    }

    // Start registration on screen entry
    LaunchedEffect(scannedMacAddress) {
        // This effect is keyed on the MAC, so registerTag runs once per distinct non-null address
        // rather than on every recomposition, and a new MAC starts registration again.
        if (scannedMacAddress != null) {
            viewModel.registerTag(scannedMacAddress)
        }
    }

    // Show toast messages
    LaunchedEffect(Unit) {
        // Collection lasts as long as the screen is composed, and empty messages are skipped
        // instead of being shown as blank toasts.
        viewModel.toastMessage.collect { message ->
            if (message.isNotEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Auto-navigate home after registration completes
    LaunchedEffect(uiState.registrationComplete) {
        // If registrationComplete turns false again within the 1000 ms delay, the key change
        // cancels this coroutine and the screen stays open.
        if (uiState.registrationComplete) {
            delay(1000)
            onNavigateBack()
        }
    }

    // Connection failure dialog
    var showFailureDialog by remember { mutableStateOf(false) }
    // Each failure event sets the flag to true, repeated events while the dialog is open leave it
    // true, and only onConfirmFailure clears it.
    LaunchedEffect(Unit) {
        viewModel.connectionFailedEvent.collect {
            showFailureDialog = true
        }
    }

    // onCancel stops the connection before leaving. onConfirmFailure clears the dialog flag,
    // passes the remembered MAC to continueInBackground when there is one, and navigates back in
    // either case.
    ConnectingScreenContent(
        state = uiState,
        showFailureDialog = showFailureDialog,
        rememberedMac = rememberedMac,
        onCancel = {
            viewModel.stopConnection()
            onNavigateBack()
        },
        onConfirmFailure = {
            showFailureDialog = false
            rememberedMac?.let { viewModel.continueInBackground(it) }
            onNavigateBack()
        }
    )
}

/**
 * ConnectingScreen content, driven by TagDetailViewModel state.
 * Handles: scanning → connecting → authenticating → completed
 */
@Composable
internal fun ConnectingScreenContent(
    state: TagDetailUiState,
    showFailureDialog: Boolean = false,
    rememberedMac: String? = null,
    onCancel: () -> Unit = {},
    onConfirmFailure: () -> Unit = {}
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Completion replaces the whole spinner and step area, and the same condition hides
            // the cancel button below.
            if (state.registrationComplete) {
                // Registration completed
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(72.dp),
                    tint = Green40
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "TAG 등록 완료",
                    color = Neutral10,
                    style = SectionTitle,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "홈 화면으로 돌아갑니다...",
                    color = Neutral60,
                    style = BodyMedium,
                    textAlign = TextAlign.Center
                )
            } else {
                // Scanning / Connecting / Authenticating
                CircularProgressIndicator(
                    modifier = Modifier.size(72.dp),
                    color = BrandDiscoveryBlue,
                    strokeWidth = 6.dp
                )

                Spacer(modifier = Modifier.height(32.dp))

                // Branches are checked from top to bottom, so CDM registration wins over every
                // connection step, and the scanning text appears only while the step is still
                // DISCONNECTED. For example, isScanning true with step CONNECTING shows the
                // connecting text, and COMPLETED without registrationComplete falls through to the
                // else text.
                val statusText = when {
                    state.isCdmRegistering -> "CDM 등록 중..."
                    state.isScanning && state.connectionStep == ConnectionStep.DISCONNECTED -> "TAG 검색 중..."
                    state.connectionStep == ConnectionStep.CONNECTING -> "기기 연결 중..."
                    state.connectionStep == ConnectionStep.DISCOVERING_SERVICES -> "서비스 탐색 중..."
                    state.connectionStep == ConnectionStep.AUTHENTICATING -> "인증 중..."
                    else -> "연결 준비 중..."
                }

                Text(
                    text = statusText,
                    color = Neutral10,
                    style = SectionTitle,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "TAG에 연결하고 있습니다.\n잠시만 기다려 주세요.",
                    color = Neutral60,
                    style = BodyMedium,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(40.dp))

                // Step indicators
                StepIndicators(state.connectionStep, state.isScanning, state.isCdmRegistering)
            }
        }

        // Cancel button at bottom
        if (!state.registrationComplete) {
            // The button is aligned inside the Box rather than the Column, so it stays at the
            // bottom no matter where the centered content ends.
            TextButton(
                onClick = onCancel,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 48.dp)
            ) {
                Text(
                    text = "취소",
                    style = BodyMedium,
                    color = Neutral60
                )
            }
        }

        // Connection failure dialog
        if (showFailureDialog && rememberedMac != null) {
            // Shown only while a MAC is remembered, because confirming passes that MAC to
            // continueInBackground. rememberedMac gates the dialog but is never shown; the dialog
            // body is fixed text.
            AlertDialog(
                onDismissRequest = { /* Not dismissible via outside touch */ },
                confirmButton = {
                    TextButton(onClick = onConfirmFailure) {
                        // This confirm button is the only way to close the dialog, because
                        // onDismissRequest does nothing, so taps outside and back presses leave it
                        // showing.
                        Text(
                            text = "한번 더 시도해 보겠습니다.",
                            style = BodyMedium,
                            color = BrandDiscoveryBlue
                        )
                    }
                },
                title = {
                    Text(
                        text = "알림",
                        style = SectionTitle,
                        fontWeight = FontWeight.Bold,
                        color = Neutral10
                    )
                },
                text = {
                    Text(
                        text = "센서가 응답하지 않습니다.\n1. 작업시작 버튼을 눌렀는지 확인해 주세요.\n2. ID태그, 배터리, 반경 3M 이내에 접근샌서가 있는지 확인해 주세요.",
                        style = BodyMedium,
                        color = Neutral60
                    )
                },
                shape = RoundedCornerShape(12.dp),
                containerColor = CommonWhite
            )
        }
    }
}

@Composable
private fun StepIndicators(
    step: ConnectionStep,
    isScanning: Boolean,
    isCdmRegistering: Boolean
) {
    // Each pair holds a label and whether its dot is active. The last three are cumulative over
    // connection steps: CONNECTING lights only the connect dot, AUTHENTICATING lights connect and
    // authenticate, and COMPLETED lights all three. The scan dot lights while scanning or once the
    // step has left DISCONNECTED, but it is forced off during CDM registration. For example, step
    // DISCOVERING_SERVICES with isScanning false and no registration gives scan on, connect on,
    // authenticate off and done off.
    val steps = listOf(
        "스캔" to (!isCdmRegistering && (isScanning || step != ConnectionStep.DISCONNECTED)),
        "연결" to (step in listOf(
            ConnectionStep.CONNECTING,
            ConnectionStep.DISCOVERING_SERVICES,
            ConnectionStep.AUTHENTICATING,
            ConnectionStep.COMPLETED
        )),
        "인증" to (step in listOf(
            ConnectionStep.AUTHENTICATING,
            ConnectionStep.COMPLETED
        )),
        "완료" to (step == ConnectionStep.COMPLETED)
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dots are drawn in list order, so the left-to-right sequence on screen follows the order
        // of the pairs above.
        steps.forEach { (label, active) ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // A 10 dp box clipped with a 5 dp corner radius is a full circle.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(if (active) Green40 else Neutral90)
                )
                Text(
                    text = label,
                    color = if (active) Neutral10 else Neutral60,
                    style = LabelSmall
                )
            }
        }
    }
}

// =============================================================================
// Previews
// =============================================================================

@Preview(showBackground = true)
@Composable
fun ConnectingScreenScanningPreview() {
    // Previews call the stateless content directly with hand-built states, so no view model or
    // Hilt injection is needed.
    HHISecurityTheme {
        ConnectingScreenContent(
            state = TagDetailUiState(isScanning = true)
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ConnectingScreenAuthenticatingPreview() {
    HHISecurityTheme {
        // isConnected is set here, but the content never reads it, so this preview's look depends
        // only on connectionStep and the other flags.
        ConnectingScreenContent(
            state = TagDetailUiState(
                connectionStep = ConnectionStep.AUTHENTICATING,
                isConnected = true
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ConnectingScreenCompletedPreview() {
    // registrationComplete selects the check-icon branch and hides the cancel button, so the step
    // value here has no visible effect.
    HHISecurityTheme {
        ConnectingScreenContent(
            state = TagDetailUiState(
                registrationComplete = true,
                connectionStep = ConnectionStep.COMPLETED
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ConnectingScreenFailureDialogPreview() {
    HHISecurityTheme {
        // rememberedMac must be non-null for the dialog to render, so a sample MAC is supplied.
        ConnectingScreenContent(
            state = TagDetailUiState(),
            showFailureDialog = true,
            rememberedMac = "AA:BB:CC:DD:EE:FF"
        )
    }
}
