/*
 * Sets the User-Agent header on every outgoing request, replacing any value already there.
 */
package kr.co.prinoto.siteaccess.data.remote.interceptor

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends "SiteAccess/<versionName> (Android <release>; <model>)" as the User-Agent.
 */
class UserAgentInterceptor @Inject constructor(
    @ApplicationContext private val context: Context,
) : Interceptor {

    /**
     * Built once, on the first request, since package info and build fields don't change while the
     * process runs; a null versionName shows as 0.
     */
    private val userAgent: String by lazy {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        "SiteAccess/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
