/*
 * Assembles the app's single light Material3 theme from a fixed color scheme, the shared shapes
 * and Typography, and supplies Spacing through a composition local. Content wrapped in
 * HHISecurityTheme reads spacing as MaterialTheme.spacing, and outside the wrapper the local's
 * default Spacing() is returned.
 */
package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable

// ─── Color Scheme ─────────────────────────────────────────────────────────────
// 전 화면 Light 고정

private val hhiColorScheme = lightColorScheme(
    // Primary = Discovery Blue
    primary = BrandDiscoveryBlue,
    onPrimary = CommonWhite,
    primaryContainer = Blue95,

    // Secondary = Heritage Green
    secondary = BrandHeritageGreen,
    onSecondary = CommonWhite,
    secondaryContainer = BrandProsperityGreen,

    // Background = neutral99, surface = commonWhite
    background = Neutral99,
    onBackground = Neutral10,
    surface = CommonWhite,
    onSurface = Neutral10,

    // Error = Red / 40
    error = Red40,
    onError = CommonWhite,

    // Outline = neutral90 / outlineVariant = neutral95
    outline = Neutral90,
    outlineVariant = Neutral95,
)

@Composable
fun HHISecurityTheme(content: @Composable () -> Unit) {
    // Provides a default Spacing(), which equals the LocalSpacing fallback, so changing values
    // here changes spacing for all wrapped content.
    CompositionLocalProvider(
        LocalSpacing provides Spacing()
    ) {
        MaterialTheme(
            colorScheme = hhiColorScheme,
            shapes = shapes,
            typography = Typography,
            content = content,
        )
    }
}

/** 컴포저블 내부에서 MaterialTheme.spacing으로 접근 */
val MaterialTheme.spacing: Spacing
    /**
     * Marked read-only because it only reads the local and emits no UI.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalSpacing.current
