/*
 * Supplies fixed composable lambdas for the Tag detail screen: the unregister dialog's title, body
 * and button labels, the disconnect and unregister button labels, the QR scan button's icon and
 * label, the registration-complete banner, and a preview scaffold. Because they are vals on an
 * object, each lambda instance is created once and reused by every caller instead of being rebuilt
 * on recomposition. previewScaffold passes previewTopBar and previewContent into a Scaffold.
 * previewContent stacks SavedTagSection, QrScanSection and RegistrationCompleteSection.
 * SavedTagSection gets a hard-coded MAC and ConnectionStep.COMPLETED, and every click callback is
 * an empty lambda, so the preview shows a connected, registered tag that ignores taps. In
 * previewContent the background is applied before padding(paddingValues), so AppBackground also
 * fills the area under the top bar.
 */
package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.siteaccess.presentation.components.HHITopAppBar
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BodyMedium
import kr.co.prinoto.siteaccess.presentation.theme.ButtonText
import kr.co.prinoto.siteaccess.presentation.theme.Green30
import kr.co.prinoto.siteaccess.presentation.theme.Green40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.QRButtonText
import kr.co.prinoto.siteaccess.presentation.theme.Red40
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

/**
 * Tag 상세 화면에서 쓰는 고정 컴포저블 람다 모음.
 */
internal object TagDetailScreenComposableSingletons {

    // ── Scaffold 람다 ─────────────────────────────────────────────────────────────

    /**
     * 등록 해제 다이얼로그 확인 버튼 레이블.
     */
    val unregisterConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = "확인", color = Red40)
    }

    /**
     * 등록 해제 다이얼로그 취소 버튼 레이블.
     */
    val unregisterCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "취소", color = Neutral60)
    }

    /**
     * 등록 해제 다이얼로그 제목.
     */
    val unregisterDialogTitle: @Composable () -> Unit = { Text(text = "등록 해제", color = Neutral10, style = SectionTitle) }

    /**
     * 등록 해제 다이얼로그 본문.
     */
    val unregisterDialogText: @Composable () -> Unit = {
        Text(
            text = "TAG 등록을 해제하시겠습니까?\nBLE 연결 및 CDM 등록이 함께 해제됩니다.",
            color = Neutral40,
            style = BodyMedium,
        )
    }

    /**
     * 연결 해제 버튼 레이블.
     */
    val disconnectButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "연결 해제", style = ButtonText)
    }

    /**
     * 등록 해제 버튼 레이블.
     */
    val unregisterButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "등록 해제", style = ButtonText)
    }

    /**
     * QrScanSection QR 스캔 버튼 안의 아이콘 + 레이블.
     */
    val qrScanButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "QR 스캔", style = QRButtonText)
    }

    /**
     * RegistrationCompleteSection 완료 카드 내용.
     */
    val registrationCompleteContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Draws the status dot. The 8dp square is clipped with a 4dp corner radius, which is
            // half its side, so it renders as a full circle. The clip comes before background so
            // the green is painted only inside the rounded shape. Reversing the two modifiers
            // would paint a square.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Green40),
            )
            // The Row's spacedBy(8.dp) places the message 8dp to the right of the dot, and
            // CenterVertically keeps the 8dp dot level with the middle of the BodyLarge text line.
            // The Row's 16dp padding on every side sets the card's inner margins around both.
            Text(
                text = "TAG 등록이 완료되었습니다",
                color = Green30,
                style = BodyLarge,
            )
        }
    }

    /**
     * TagDetailScreen Scaffold topBar.
     */
    val previewTopBar: @Composable () -> Unit = {
        HHITopAppBar(false, "Tag 관리", true, false, false, { })
    }

    /**
     * TagDetailScreen Scaffold content block (고정 MAC, 빈 콜백).
     */
    val previewContent: @Composable (PaddingValues) -> Unit = { paddingValues: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(paddingValues)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // This zero-height spacer takes no space itself. However, the Column's spacedBy(20.dp)
            // still inserts 20dp after it, so SavedTagSection begins 20dp below the scaffold
            // padding rather than touching it. The 20dp also matches the gap used between the
            // sections. Removing it would pull the first card up by 20dp.
            Spacer(modifier = Modifier.height(0.dp))

            // 저장된 Tag 카드
            SavedTagSection(
                mac = "7C:F1:2A:9E:45:08",
                connectionStep = ConnectionStep.COMPLETED,
                onConnectClick = { },
                onDisconnectClick = { },
            )

            // QR 스캔 섹션
            QrScanSection(
                onQRScanClick = { },
            )

            // 등록 완료 배너
            RegistrationCompleteSection()
        }
    }

    /**
     * TagDetailScreen Composable entry-point를 구성하는 Scaffold.
     */
    val previewScaffold: @Composable () -> Unit = {
        Scaffold(
            containerColor = AppBackground,
            topBar = previewTopBar,
            content = previewContent,
        )
    }
}
