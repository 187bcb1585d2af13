/*
 * Turns the repository's notification stream and a selectable filter into screen state. The init
 * block combines both flows, so a new state is built whenever either the notifications or the
 * filter changes. Each build filters by type, groups by a month-day label and replaces uiState.
 * setFilter only updates the filter flow, and the combine does the rest.
 */
package kr.co.prinoto.siteaccess.presentation.screens.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository

class NotificationsViewModel @Inject constructor(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Feeds the combine in init; starting at ALL matches the default in NotificationsUiState.
     */
    private val _selectedFilter = MutableStateFlow(NotificationFilter.ALL)

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            combine(
                notificationRepository.notifications,
                _selectedFilter
            ) { notifications, filter ->
                val filtered = when (filter) {
                    NotificationFilter.ALL -> notifications
                    NotificationFilter.ENTRY -> notifications.filter { it.type == NotificationType.ENTRY }
                    NotificationFilter.TAG -> notifications.filter { it.type == NotificationType.TAG }
                }
                // Group by day label, keeping the original order
                val grouped = filtered.groupBy { notification ->
                    DATE_LABEL_FORMAT.format(Date(notification.timestamp))
                }
                // isLoading is false here because combine builds a state only after both flows
                // have emitted at least once.
                NotificationsUiState(
                    selectedFilter = filter,
                    notificationsByDate = grouped,
                    isLoading = false
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    fun setFilter(filter: NotificationFilter) {
        _selectedFilter.value = filter
    }

    companion object {
        /**
         * Labels use the device's default time zone, so notifications near midnight are grouped by
         * local day.
         */
        private val DATE_LABEL_FORMAT = SimpleDateFormat("M월 d일", Locale.KOREA)
    }
}
