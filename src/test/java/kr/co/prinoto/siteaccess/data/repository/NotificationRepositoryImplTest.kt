/*
 * Checks that NotificationRepositoryImpl caps its stored list at 50, newest first, and that a
 * second instance on the same preferences reloads what the first one saved.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.siteaccess.di.NotificationModule
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationRepositoryImplTest {

    private val prefs = NotificationModule.provideNotificationPreferences(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun keepsTheNewest50FirstAcrossInstances() {
        val repository = NotificationRepositoryImpl(prefs)
        // Adds 55 items with ids n0 to n54 and rising timestamps. The oldest five (n0 to n4) drop
        // out, leaving n54 first and n5 last, all still unread.
        repeat(55) { i ->
            repository.addNotification(Notification("n$i", "title $i", "description $i", i.toLong(), NotificationType.TAG))
        }

        val reloaded = NotificationRepositoryImpl(prefs)
        assertEquals(50, reloaded.notifications.value.size)
        assertEquals("n54", reloaded.notifications.value.first().id)
        assertEquals("n5", reloaded.notifications.value.last().id)
        assertEquals(50, reloaded.getUnreadCount())
    }
}
