package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * Radius 기반 Shape 토큰.
 * Material3 Shapes(5종) 외에 변형 계열(top/bottom 부분 둥근 모서리 등)을 제공한다.
 */
object ShapeTokens {
    /**
     * These read Radius directly, not MaterialTheme.shapes, so they ignore any Shapes passed to
     * MaterialTheme and match it only while both use Radius.
     */
    val none = RoundedCornerShape(Radius.none)
    val extraSmall = RoundedCornerShape(Radius.extraSmall)
    val small = RoundedCornerShape(Radius.small)
    val medium = RoundedCornerShape(Radius.medium)
    val large = RoundedCornerShape(Radius.large)
    val extraLarge = RoundedCornerShape(Radius.extraLarge)
    val full = RoundedCornerShape(Radius.full)

    // 원형 (50%)
    val circle = RoundedCornerShape(50)

    // 부분 둥근 모서리 변형 (RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart) 순서)
    val topSmall = RoundedCornerShape(topStart = Radius.small, topEnd = Radius.small, bottomEnd = Radius.none, bottomStart = Radius.none)
    val topLarge = RoundedCornerShape(topStart = Radius.large, topEnd = Radius.large, bottomEnd = Radius.none, bottomStart = Radius.none)
    /**
     * Mirrors topSmall; stacked, the two form one small-radius box with a straight seam.
     */
    val bottomSmall = RoundedCornerShape(topStart = Radius.none, topEnd = Radius.none, bottomEnd = Radius.small, bottomStart = Radius.small)
    val bottomLarge = RoundedCornerShape(topStart = Radius.none, topEnd = Radius.none, bottomEnd = Radius.large, bottomStart = Radius.large)
}
