/*
 * Keeps a newest-first list of at most 50 notifications in a flow and mirrors it to preferences as
 * one JSON string. The list is loaded once at construction, and each addNotification updates the
 * flow and then writes the whole list back.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.content.SharedPreferences
import android.util.Log
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository

@Singleton
class NotificationRepositoryImpl @Inject constructor(
    @Named("notification") private val prefs: SharedPreferences,
) : NotificationRepository {

    companion object {
        private const val KEY_NOTIFICATIONS = "notifications_json"
        private const val MAX_NOTIFICATIONS = 50
    }

    /**
     * ignoreUnknownKeys lets stored JSON carrying fields that Notification lacks still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    override val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()

    init {
        // Load persisted notifications
        _notifications.value = loadFromPrefs()
    }

    override fun addNotification(notification: Notification) {
        // New items go to the front and the list is cut to 50: with 50 stored, adding one puts it
        // at index 0 and drops the oldest.
        _notifications.update { current ->
            (listOf(notification) + current).take(MAX_NOTIFICATIONS)
        }
        // Saves the flow's value after the update, so the stored list matches what observers see.
        saveToPrefs(_notifications.value)
    }

    override fun getUnreadCount(): Int {
        return _notifications.value.count { !it.isRead }
    }

    private fun loadFromPrefs(): List<Notification> {
        val jsonStr = prefs.getString(KEY_NOTIFICATIONS, null) ?: return emptyList()
        // Unreadable JSON yields an empty list, and the next add then overwrites the stored
        // string.
        return try {
            json.decodeFromString(jsonStr)
        } catch (e: Exception) {
            Log.w("NotificationRepo", "Failed to load notifications from prefs", e)
            emptyList()
        }
    }

    private fun saveToPrefs(notifications: List<Notification>) {
        val jsonStr = json.encodeToString(notifications)
        prefs.edit().putString(KEY_NOTIFICATIONS, jsonStr).apply()
    }
}
