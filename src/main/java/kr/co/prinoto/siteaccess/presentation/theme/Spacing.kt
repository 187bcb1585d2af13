package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing 토큰 (패딩/간격).
 */
data class Spacing(
    val xs: Dp = 2.dp,
    val sm: Dp = 4.dp,
    val md: Dp = 8.dp,
    val mdLg: Dp = 10.dp,
    val lg: Dp = 12.dp,
    val xl: Dp = 16.dp,
    val lgXl: Dp = 18.dp,
    val xxl: Dp = 20.dp,
    val xxxl: Dp = 24.dp,
    val xxxxl: Dp = 28.dp,
    val xxxxxl: Dp = 32.dp,
)

/** LocalSpacing — HHISecurityTheme에서 기본값으로 제공 */
val LocalSpacing = staticCompositionLocalOf { Spacing() }
