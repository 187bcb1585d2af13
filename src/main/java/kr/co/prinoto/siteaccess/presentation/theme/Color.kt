/*
 * Defines the app's colour palette as top-level Compose Color constants, so code in this package
 * uses them by bare name and other packages import each one separately. Each literal is a 32-bit
 * ARGB value with alpha FF, so every colour is fully opaque. In the tonal scales a higher suffix
 * means a lighter shade: Blue99 is 0xE9F2FF and Blue5 is 0x001538. Colours named by use sit beside
 * the scales, and some share a value with a scale step.
 */
package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.ui.graphics.Color

// ============================================
// 브랜드 컬러 (Brand Colors)
// ============================================

val BrandEcoGreen = Color(0xFF00E600)
/**
 * Within each brand hue the shades get darker down the list: the greens go from 0x00E600 to
 * 0x008233, and the blues from 0x003087 to 0x002554.
 */
val BrandHeritageGreen = Color(0xFF00AD1D)
val BrandProsperityGreen = Color(0xFF008233)
val BrandDiscoveryBlue = Color(0xFF003087)
val BrandTrustedBlue = Color(0xFF002554)

// ============================================
// Neutral 컬러 (Neutral Colors)
// ============================================

val Neutral99 = Color(0xFFF7F7F7)
val Neutral95 = Color(0xFFDCDCDC)
val Neutral90 = Color(0xFFC4C4C4)
val Neutral80 = Color(0xFFB0B0B0)
val Neutral70 = Color(0xFF9B9B9B)
val Neutral60 = Color(0xFF8D8D8D)
val Neutral50 = Color(0xFF737373)
val Neutral40 = Color(0xFF5C5C5C)
val Neutral30 = Color(0xFF474747)
/**
 * TextDark33 is not a numbered step. It sits here because its value, 0x333333, falls between
 * Neutral30 (0x474747) and Neutral20 (0x242424).
 */
val TextDark33 = Color(0xFF333333)
val Neutral20 = Color(0xFF242424)
val Neutral10 = Color(0xFF171717)
val Neutral5  = Color(0xFF0F0F0F)

// ============================================
// Service 컬러 (Service Colors)
// 서비스별 특화 색상
// ============================================

val Service01 = Color(0xFF2684FF)
val Service02 = Color(0xFF7A92BE)
val Service03 = Color(0xFF0052CC)
/**
 * Service04 has the same value as BrandEcoGreen and Green50, but these are separate vals, so
 * changing one leaves the others as they are.
 */
val Service04 = Color(0xFF00E600)

// ============================================
// 공통 색상 (Common Colors)
// 순수 검정/흰색
// ============================================

val CommonWhite = Color(0xFFFFFFFF)
val CommonBlack = Color(0xFF000000)

// ============================================
// 배경 색상
// ============================================

/** 전체 배경색: 회색 배경 (F2F4F5) */
val AppBackground = Color(0xFFF2F4F5)

/** 카드 기본 배경색: 연한 회색 (F8F9FA) */
val RowBackground = Color(0xFFF8F9FA)

// ============================================
// 파란색 팔레트
// ============================================

val Blue99 = Color(0xFFE9F2FF)
val Blue95 = Color(0xFFC4E0FF)
/**
 * These three names describe a use rather than a step, so they break the numbered Blue scale,
 * which resumes at Blue90 below.
 */
val ButtonBlue = Color(0xFFA7C5FF)
val ButtonTextBlue = Color(0xFF102679)
val TabSelectedBlue = Color(0xFF00135A)

/** 알림 아이콘 배경색: 녹색 (1AA627) */
val NotificationGreen = Color(0xFF1AA627)

/** 아이콘 stroke 색상: 회색 (D9D9D9) */
val IconStrokeGray = Color(0xFFD9D9D9)

/** 텍스트 회색: 777777 */
val TextGray77 = Color(0xFF777777)

/** 토글 트랙 회색 */
val ToggleTrackGray = Color(0xFF787880)

/**
 * This continues the Blue scale begun by Blue99 and Blue95 above, running down to Blue5.
 */
val Blue90 = Color(0xFF93C6FF)
val Blue80 = Color(0xFF53A8FF)
val Blue70 = Color(0xFF0087FF)
val Blue60 = Color(0xFF0078FF)
val Blue50 = Color(0xFF0069FF)
val Blue40 = Color(0xFF0061F5)
val Blue30 = Color(0xFF0056DA)
val Blue20 = Color(0xFF003FA3)
val Blue10 = Color(0xFF002A6A)
val Blue5 = Color(0xFF001538)

/**
 * The Red and Orange scales end at 10 with no 5 step, while Blue and Green go down to 5.
 */
val Red99 = Color(0xFFFFFAFA)
val Red95 = Color(0xFFFFEBED)
val Red90 = Color(0xFFFFD3D4)
val Red80 = Color(0xFFFFB1B3)
val Red70 = Color(0xFFFF8488)
val Red60 = Color(0xFFFF555D)
val Red50 = Color(0xFFFF2035)
val Red40 = Color(0xFFFB0002)
val Red30 = Color(0xFFC20000)
val Red20 = Color(0xFF7E0000)
val Red10 = Color(0xFF420000)

val Orange99 = Color(0xFFFFFCF8)
val Orange95 = Color(0xFFFFF5E5)
val Orange90 = Color(0xFFFFE5C2)
val Orange80 = Color(0xFFFFD293)
val Orange70 = Color(0xFFFFBD5D)
val Orange60 = Color(0xFFFFA400)
val Orange50 = Color(0xFFFF8C00)
val Orange40 = Color(0xFFE27200)
val Orange30 = Color(0xFFA75500)
val Orange20 = Color(0xFF6D3700)
val Orange10 = Color(0xFF3A1D00)

val Green99 = Color(0xFFF0FFF5)
val Green95 = Color(0xFFD0FFE4)
val Green90 = Color(0xFF93FFC2)
val Green80 = Color(0xFF3FF89D)
val Green70 = Color(0xFF00E971)
val Green60 = Color(0xFF00D845)
val Green50 = Color(0xFF00E600)
val Green40 = Color(0xFF00C321)
val Green30 = Color(0xFF00991B)
val Green20 = Color(0xFF007116)
val Green10 = Color(0xFF00460F)
val Green5 = Color(0xFF002508)

// Label backgrounds of Badge, and the card colours of the ExpandableCard previews
val BGLabelPositive = Color(0xFFE3F5E9)
val BGLabelNegative = Color(0xFFFDE7E7)
/**
 * DarkGrey (0x3A3A3A) and Error stand outside the numbered scales; DarkGrey's value lies between
 * Neutral30 and TextDark33.
 */
val DarkGrey = Color(0xFF3A3A3A)
val Error = Color(0xFFD92D20)
