/*
 * Draws a small status label: the text gets 4dp rounded corners, a solid background color, padding
 * and the BadgeText style, with white text unless a color is given, and two previews show it in
 * the app theme with the positive and negative label colors.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.presentation.theme.BGLabelNegative
import kr.co.prinoto.siteaccess.presentation.theme.BGLabelPositive
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BadgeText

/**
 * Badge Component
 * 상태 표시용 배지 컴포넌트
 *
 * - 모서리: 4dp
 * - 패딩: 좌우 10dp, 상하 8dp
 *
 * 사용 예시:
 * Badge(text = "정상", backgroundColor = BGLabelPositive)
 * Badge(text = "긴급", backgroundColor = BGLabelNegative)
 */
@Composable
fun Badge(
    text: String,
    backgroundColor: Color,
    textColor: Color = Color.White,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here: clip comes before background so the fill follows the rounded
    // corners, and padding comes after background so the color also fills the padded area. Any
    // caller modifier is applied first, so its size or padding stays outside the colored box.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        color = textColor,
        style = BadgeText
    )
}

@Preview(showBackground = true)
@Composable
fun BadgeSuccessPreview() {
    HHISecurityTheme {
        Badge(
            text = "정상",
            backgroundColor = BGLabelPositive
        )
    }
}

/**
 * This preview pairs the negative label color with expired-state text.
 */
@Preview(showBackground = true)
@Composable
fun BadgeDangerPreview() {
    HHISecurityTheme {
        Badge(
            text = "만료됨",
            backgroundColor = BGLabelNegative
        )
    }
}
