/*
 * Carries the server's version check reply; releaseNotes and downloadURL fall back to null when
 * the JSON omits them.
 */
package kr.co.prinoto.siteaccess.data.remote.dto.settings

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val currentVersion: String,
    val latestVersion: String,
    val forceUpdate: Boolean,
    val releaseNotes: String? = null,
    val downloadURL: String? = null,
)
