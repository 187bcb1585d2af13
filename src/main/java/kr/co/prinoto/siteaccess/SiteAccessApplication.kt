/*
 * Application class that starts Hilt dependency injection for the app.
 */
package kr.co.prinoto.siteaccess

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class SiteAccessApplication : Hilt_SiteAccessApplication()
