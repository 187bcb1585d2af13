/*
 * Builds the app's single NavHost inside the theme and turns each screen's callbacks into
 * navigation calls. Splash replaces itself with Home, and Home opens tag detail, the QR scanner,
 * notifications and settings. A scanned MAC takes the scanner to the connecting screen, which
 * returns to Home. Screens get lambdas, not the controller, so every back-stack change is decided
 * in this function.
 */
package kr.co.prinoto.siteaccess

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import java.net.URLDecoder
import kr.co.prinoto.siteaccess.presentation.navigation.Screen
import kr.co.prinoto.siteaccess.presentation.screens.connecting.ConnectingScreen
import kr.co.prinoto.siteaccess.presentation.screens.home.HomeScreen
import kr.co.prinoto.siteaccess.presentation.screens.notifications.NotificationsScreen
import kr.co.prinoto.siteaccess.presentation.screens.qrscanner.QrScannerScreen
import kr.co.prinoto.siteaccess.presentation.screens.settings.SettingsScreen
import kr.co.prinoto.siteaccess.presentation.screens.splash.SplashScreen
import kr.co.prinoto.siteaccess.presentation.screens.tagdetail.TagDetailScreen
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme

/**
 * The app's navigation graph: splash first, then home and the screens it opens.
 */
@Composable
fun SiteAccessMainScreen() {
    HHISecurityTheme {
        // Remembered across recompositions; it owns the back stack for the whole graph.
        val navController = rememberNavController()
        NavHost(navController = navController, startDestination = Screen.Splash.route) {
            composable(Screen.Splash.route) {
                SplashScreen(onSplashFinished = {
                    navController.navigate(Screen.Home.route) {
                        // Splash is popped inclusively, so back from Home leaves the app instead
                        // of showing the splash again.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Home.route) {
                HomeScreen(
                    onNavigateToTagDetail = { navController.navigate(Screen.TagDetail.route) },
                    onNavigateToQrScanner = { navController.navigate(Screen.QrScanner.route) },
                    onNavigateToNotifications = { navController.navigate(Screen.Notifications.route) },
                    onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
                )
            }
            // The mac path argument is URL-decoded as UTF-8 before use; a missing argument gives a
            // null scannedMacAddress.
            composable(
                Screen.Connecting.route,
                arguments = listOf(navArgument("mac") { type = NavType.StringType }),
            ) { entry ->
                ConnectingScreen(
                    scannedMacAddress = entry.arguments?.getString("mac")?.let { URLDecoder.decode(it, "UTF-8") },
                    // Back to the Home below, keeping its state; Home anew only when none is there.
                    onNavigateBack = {
                        if (!navController.popBackStack(Screen.Home.route, inclusive = false)) {
                            navController.navigate(Screen.Home.route)
                        }
                    },
                )
            }
            composable(Screen.QrScanner.route) {
                QrScannerScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onMacScanned = { mac ->
                        navController.navigate(Screen.Connecting.createRoute(mac)) {
                            // The scanner leaves the stack: Home → TagDetail → QrScanner → scan
                            // gives Home, TagDetail, Connecting, so system back reaches TagDetail
                            // while onNavigateBack pops straight to Home.
                            popUpTo(Screen.QrScanner.route) { inclusive = true }
                        }
                    },
                )
            }
            composable(Screen.TagDetail.route) {
                TagDetailScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onQRScanClick = { navController.navigate(Screen.QrScanner.route) },
                )
            }
            composable(Screen.Notifications.route) {
                // Back pops to whatever opened the screen, which in this graph is Home.
                NotificationsScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable(Screen.Settings.route) {
                SettingsScreen(onNavigateBack = { navController.popBackStack() })
            }
        }
    }
}
