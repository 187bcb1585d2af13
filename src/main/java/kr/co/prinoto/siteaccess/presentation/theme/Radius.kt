/*
 * Holds the corner radius values in dp that the app's shape definitions are built from.
 */
package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.ui.unit.dp

/** 모서리 반경(Radius) 토큰 */
object Radius {
    val none = 0.dp
    val extraSmall = 2.dp
    val small = 4.dp
    val medium = 5.dp
    val large = 16.dp
    val extraLarge = 50.dp
    val full = 119.dp
}
