package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.siteaccess.presentation.theme.Blue95
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.ButtonText
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.Green95
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

/** 저장된 Tag: its MAC, the connection step and connect / disconnect. */
@Composable
fun SavedTagSection(
    mac: String,
    connectionStep: ConnectionStep,
    onConnectClick: () -> Unit,
    onDisconnectClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(CommonWhite)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = "저장된 Tag", color = Neutral10, style = SectionTitle)
        Text(text = mac, color = Neutral10, style = BodyLarge)
        Text(text = "연결 상태: ${stepText(connectionStep)}", color = Neutral60, style = BodyLarge)
        if (connectionStep == ConnectionStep.DISCONNECTED) {
            Button(
                onClick = onConnectClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Blue95,
                    contentColor = BrandDiscoveryBlue
                )
            ) {
                Text(text = "연결", style = ButtonText)
            }
        } else {
            Button(
                onClick = onDisconnectClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Blue95,
                    contentColor = BrandDiscoveryBlue
                ),
                content = TagDetailScreenComposableSingletons.disconnectButtonLabel,
            )
        }
    }
}

private fun stepText(step: ConnectionStep) = when (step) {
    ConnectionStep.DISCONNECTED -> "연결 안됨"
    ConnectionStep.CONNECTING -> "연결 중"
    ConnectionStep.DISCOVERING_SERVICES -> "서비스 검색 중"
    ConnectionStep.AUTHENTICATING -> "인증 중"
    ConnectionStep.COMPLETED -> "연결 완료"
}

@Composable
fun QrScanSection(onQRScanClick: () -> Unit) {
    Button(
        onClick = onQRScanClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Blue95,
            contentColor = BrandDiscoveryBlue
        ),
        content = TagDetailScreenComposableSingletons.qrScanButtonContent,
    )
}

@Composable
fun RegistrationCompleteSection() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Green95),
        content = TagDetailScreenComposableSingletons.registrationCompleteContent,
    )
}
