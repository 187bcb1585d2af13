/*
 * Shows a connection state as a small colored dot followed by a text label, both picked by one
 * lookup over ConnectionStatus. Two previews render the connected and disconnected states inside
 * the app theme.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.Green40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.Neutral80
import kr.co.prinoto.siteaccess.presentation.theme.Orange60
import kr.co.prinoto.siteaccess.presentation.theme.Red40

/** 연결 상태 인디케이터 — 컬러 dot + 상태 텍스트 */
@Composable
fun StatusIndicator(
    status: ConnectionStatus,
    modifier: Modifier = Modifier,
) {
    // This when has no else branch, so adding a ConnectionStatus constant stops compilation until
    // a dot color and label are added here. Every state uses the same text color, Neutral40, so
    // only the dot color tells states apart.
    val (dotColor, textColor, label) = when (status) {
        ConnectionStatus.CONNECTED -> Triple(Green40, Neutral40, "연결됨")
        ConnectionStatus.DISCONNECTED -> Triple(Red40, Neutral40, "연결 끊김")
        ConnectionStatus.CONNECTING -> Triple(Neutral60, Neutral40, "연결 중...")
        ConnectionStatus.SEARCHING -> Triple(Orange60, Neutral40, "검색 중...")
        ConnectionStatus.NOT_REGISTERED -> Triple(Neutral80, Neutral40, "미등록")
    }

    // The caller's modifier applies only to the Row; the dot and the gap use fresh Modifiers, so
    // their sizes stay fixed.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // clip comes before background so that the fill is drawn inside the circle; if the order
        // were reversed, the whole 8dp square would be filled.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(dotColor),
        )
        // This leaves a fixed 6dp gap between the dot and the label.
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = label,
            style = BodyLarge,
            color = textColor,
        )
    }
}

@Preview(name = "Connected")
@Composable
fun StatusIndicatorConnectedPreview() {
    // The theme wrapper gives the preview the app's colors and styles, and the 24dp padding keeps
    // the indicator away from the preview's edges.
    HHISecurityTheme {
        Row(modifier = Modifier.padding(24.dp)) {
            StatusIndicator(status = ConnectionStatus.CONNECTED)
        }
    }
}

@Preview(name = "Disconnected")
@Composable
fun StatusIndicatorDisconnectedPreview() {
    HHISecurityTheme {
        Row(modifier = Modifier.padding(24.dp)) {
            StatusIndicator(status = ConnectionStatus.DISCONNECTED)
        }
    }
}
