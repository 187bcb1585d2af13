package kr.co.prinoto.siteaccess.domain.repository

import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.siteaccess.domain.model.Notification

/**
 * unreadCount is a plain Int, so it is read, not observed.
 */
interface NotificationRepository {
    val notifications: StateFlow<List<Notification>>
    val unreadCount: Int
    
    fun addNotification(notification: Notification)
}
