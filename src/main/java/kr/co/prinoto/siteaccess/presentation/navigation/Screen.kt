/*
 * Declares the navigation route strings as singleton objects; Connecting's route takes a mac path
 * argument.
 */
package kr.co.prinoto.siteaccess.presentation.navigation

import java.net.URLEncoder

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Home : Screen("home")
    object Connecting : Screen("connecting/{mac}") {
        /**
         * The MAC is URL-encoded, so "AA:BB" becomes "connecting/AA%3ABB".
         */
        fun createRoute(mac: String) = "connecting/${URLEncoder.encode(mac, "UTF-8")}"
    }
    object QrScanner : Screen("qr_scanner")
    object TagDetail : Screen("tag_detail")
    object Notifications : Screen("notifications")
    object Settings : Screen("settings")
}
