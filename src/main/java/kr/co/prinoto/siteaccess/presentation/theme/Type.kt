/*
 * Builds the app's text styles on one Pretendard family, where Compose picks the font file
 * matching each requested weight, so every style here only sets a weight and size. The private
 * styles form a full Material 3 scale and are reachable outside this file only through the
 * Typography value at the end, which assigns each one to the slot of the same name. The public
 * styles stand apart for components that need a size or weight the scale lacks; they leave line
 * height and letter spacing unspecified. Editing a scale entry never changes a public style of a
 * similar name, or the reverse.
 */
package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kr.co.prinoto.siteaccess.R

// Pretendard font family. Regular/Medium/SemiBold/Bold discrete files.
val PretendardFontFamily = FontFamily(
    Font(R.font.pretendard_regular, FontWeight.Normal),
    Font(R.font.pretendard_medium, FontWeight.Medium),
    Font(R.font.pretendard_semibold, FontWeight.SemiBold),
    Font(R.font.pretendard_bold, FontWeight.Bold),
)

// ─── Semantic text styles — fill gaps Material scheme doesn't cover ──────

val CardTitle = TextStyle(
    fontSize = 22.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily,
    lineHeight = 26.sp,
)

/** Top-bar / screen title. */
val ScreenTitle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily,
)

/**
 * Display sizes keep lines barely taller than the text: 28sp on 31sp is about 1.1 times the font
 * size, and 24sp on 26sp is tighter still.
 */
private val displayLarge = TextStyle(
    fontSize = 28.sp, fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 31.sp,
)
private val displayMedium = TextStyle(
    fontSize = 24.sp, fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 26.sp,
)
/**
 * Unlike the two larger display styles this one is bold, and its 22sp size, 26sp line height and
 * weight match the public CardTitle.
 */
private val displaySmall = TextStyle(
    fontSize = 22.sp, fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 26.sp,
)

/**
 * Headlines share a letter spacing of -0.2sp, drawing glyphs slightly closer than the zero used by
 * every other scale entry; line height runs about 1.2 times the size, e.g. 20sp on 24sp.
 */
private val headlineLarge = TextStyle(
    fontSize = 20.sp, fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily, letterSpacing = (-0.2).sp, lineHeight = 24.sp,
)
private val headlineMedium = TextStyle(
    fontSize = 18.sp, fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily, letterSpacing = (-0.2).sp, lineHeight = 22.sp,
)
/**
 * At 16sp bold this shares titleMedium's size but packs lines into 19sp instead of 24sp.
 */
private val headlineSmall = TextStyle(
    fontSize = 16.sp, fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily, letterSpacing = (-0.2).sp, lineHeight = 19.sp,
)

/**
 * Titles are SemiBold with roomy lines: 18sp on 26sp gives about 1.44 times the size, while 16sp
 * on 24sp and 14sp on 20sp sit near 1.5 and 1.43.
 */
private val titleLarge = TextStyle(
    fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 26.sp,
)
private val titleMedium = TextStyle(
    fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 24.sp,
)
private val titleSmall = TextStyle(
    fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 20.sp,
)

/**
 * Body styles run from about 1.5 times the size in line height at the top (16sp on 24sp) to about
 * 1.33 at the bottom (12sp on 16sp), all at Normal weight.
 */
private val bodyLarge = TextStyle(
    fontSize = 16.sp, fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 24.sp,
)
/**
 * Same size and line height as labelLarge, differing only in weight: Normal here, Medium there.
 */
private val bodyMedium = TextStyle(
    fontSize = 14.sp, fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 20.sp,
)
private val bodySmall = TextStyle(
    fontSize = 12.sp, fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 16.sp,
)

/** Button label / tab weight. */
private val labelLarge = TextStyle(
    fontSize = 14.sp, fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 20.sp,
)
/**
 * Shares 12sp and a 16sp line height with bodySmall but at Medium weight; the public LabelMedium
 * has the same size and weight with no line height set.
 */
private val labelMedium = TextStyle(
    fontSize = 12.sp, fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 16.sp,
)
/** Smallest body labels. */
private val labelSmall = TextStyle(
    fontSize = 10.sp, fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily, letterSpacing = 0.sp, lineHeight = 14.sp,
)

// ─── Component-specific text styles ─────────────────────────────────────

/** Primary buttons. */
val ButtonText = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily,
)

/** QR action button. */
val QRButtonText = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily,
)

/** Section title. */
val SectionTitle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily,
)

/** Large section title. */
val SectionTitleLarge = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = PretendardFontFamily,
)

/** Body text large. */
val BodyLarge = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily,
)

/** Info label. */
val InfoLabel = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily,
)

/** Body text med. */
val BodyMedium = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily,
)

/** Smaller info labels. */
val LabelMedium = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily,
)

/** Tiny labels. */
val LabelSmall = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = PretendardFontFamily,
)

/** Filter tabs. */
val FilterTabText = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = PretendardFontFamily,
)

/** Badge text. */
val BadgeText = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = PretendardFontFamily,
)

// ─── Material 3 typography ──────────────────────────────────────────────

val Typography = Typography(
    displayLarge = displayLarge,
    displayMedium = displayMedium,
    displaySmall = displaySmall,
    headlineLarge = headlineLarge,
    headlineMedium = headlineMedium,
    headlineSmall = headlineSmall,
    titleLarge = titleLarge,
    titleMedium = titleMedium,
    titleSmall = titleSmall,
    bodyLarge = bodyLarge,
    bodyMedium = bodyMedium,
    bodySmall = bodySmall,
    labelLarge = labelLarge,
    labelMedium = labelMedium,
    labelSmall = labelSmall,
)
