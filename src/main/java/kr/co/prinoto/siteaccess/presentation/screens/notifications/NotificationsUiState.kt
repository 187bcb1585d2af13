package kr.co.prinoto.siteaccess.presentation.screens.notifications

import kr.co.prinoto.siteaccess.domain.model.Notification

/**
 * Notification screen state: the active filter plus filtered notifications keyed by day label,
 * starting empty with ALL selected.
 */
data class NotificationsUiState(
    val selectedFilter: NotificationFilter = NotificationFilter.ALL,
    val notificationsByDate: Map<String, List<Notification>> = emptyMap(),
    val isLoading: Boolean = false
)
