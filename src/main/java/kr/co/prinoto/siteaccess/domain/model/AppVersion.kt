/*
 * Installed and latest version, forced-update flag, optional release notes and download link.
 */
package kr.co.prinoto.siteaccess.domain.model

data class AppVersion(
    val currentVersion: String,
    val latestVersion: String,
    val forceUpdate: Boolean,
    val releaseNotes: String? = null,
    val downloadURL: String? = null,
)
