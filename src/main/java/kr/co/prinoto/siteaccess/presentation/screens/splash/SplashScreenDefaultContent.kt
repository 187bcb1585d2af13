/*
 * Renders SplashScreen with an empty trailing lambda, so its callback does nothing.
 */
package kr.co.prinoto.siteaccess.presentation.screens.splash

import androidx.compose.runtime.Composable

@Composable
fun SplashScreenDefaultContent() {
    SplashScreen {}
}
