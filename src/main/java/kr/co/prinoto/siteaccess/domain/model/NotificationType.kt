/*
 * Closed set of notification categories, serialized by their constant names.
 */
package kr.co.prinoto.siteaccess.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    ENTRY, TAG, SYSTEM
}
