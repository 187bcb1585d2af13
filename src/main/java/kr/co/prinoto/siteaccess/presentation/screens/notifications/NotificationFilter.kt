package kr.co.prinoto.siteaccess.presentation.screens.notifications

/**
 * Filter options for the notification list, each carrying its display label.
 */
enum class NotificationFilter(val label: String) {
    ALL("전체"),
    ENTRY("출입"),
    TAG("TAG");
}
