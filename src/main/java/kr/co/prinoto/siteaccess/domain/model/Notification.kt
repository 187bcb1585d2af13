/*
 * Serializable notification record, where isRead falls back to false when decoded input omits it.
 */
package kr.co.prinoto.siteaccess.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Notification(
    val id: String,
    val title: String,
    val description: String,
    val timestamp: Long,
    val type: NotificationType,
    val isRead: Boolean = false
)
