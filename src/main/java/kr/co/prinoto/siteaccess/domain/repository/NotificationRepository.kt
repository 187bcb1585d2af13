package kr.co.prinoto.siteaccess.domain.repository

import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.siteaccess.domain.model.Notification

/**
 * getUnreadCount() returns a plain Int, so it is read, not observed.
 */
interface NotificationRepository {
    val notifications: StateFlow<List<Notification>>
    fun getUnreadCount(): Int
    
    fun addNotification(notification: Notification)
}
