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
    primary = brandDiscoveryBlue,
    onPrimary = commonWhite,
    primaryContainer = blue95,

    // Secondary = Heritage Green
    secondary = brandHeritageGreen,
    onSecondary = commonWhite,
    secondaryContainer = brandProsperityGreen,

    // Background = neutral99, surface = commonWhite
    background = neutral99,
    onBackground = neutral10,
    surface = commonWhite,
    onSurface = neutral10,

    // Error = Red / 40
    error = red40,
    onError = commonWhite,

    // Outline = neutral90 / outlineVariant = neutral95
    outline = neutral90,
    outlineVariant = neutral95,
)

/**
 * Only a light scheme is supplied, so system dark mode leaves colors unchanged.
 */
@Composable
fun HHISecurityTheme(content: @Composable () -> Unit) {
    // Spacing() equals the LocalSpacing default, so this resets any spacing overridden by an outer
    // provider.
    CompositionLocalProvider(
        LocalSpacing provides Spacing()
    ) {
        MaterialTheme(
            colorScheme = hhiColorScheme,
            shapes = shapes,
            typography = typography,
            content = content,
        )
    }
}

/** 컴포저블 내부에서 MaterialTheme.spacing으로 접근 */
val MaterialTheme.spacing: Spacing
    /**
     * ReadOnlyComposable fits because the getter only reads a composition local.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalSpacing.current
