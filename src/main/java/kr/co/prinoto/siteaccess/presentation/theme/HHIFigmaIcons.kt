package kr.co.prinoto.siteaccess.presentation.theme

import kr.co.prinoto.siteaccess.R

/**
 * 디자인 시스템 커스텀 아이콘 (Drawable Resources)
 *
 * 사용법:
 * ```kotlin
 * Icon(
 *     painter = painterResource(id = HHIFigmaIcons.ArrowBackIos),
 *     contentDescription = "Back"
 * )
 * ```
 *
 * 참고: Material Icons와 구분됨 (HHIIcons 사용)
 */
object HHIFigmaIcons {
    // ========================================
    // Fill 스타일 아이콘
    // ========================================

    /** 뒤로가기 화살표 (iOS 스타일) */
    val ArrowBackIos = R.drawable.ic_arrow_back_ios

    /** 앞으로가기 화살표 */
    val ArrowForward = R.drawable.ic_arrow_forward

    /** 앞으로가기 화살표 (iOS 스타일) */
    val ArrowForwardIos = R.drawable.ic_arrow_forward_ios

    /** 아래 화살표 */
    val ArrowDropDown = R.drawable.ic_arrow_drop_down

    /** 위 화살표 */
    val ArrowDropUp = R.drawable.ic_arrow_drop_up

    /** 더보기 (가로 3점) */
    val MoreHoriz = R.drawable.ic_more_horiz

    /** 설정 (톱니바퀴) */
    val Settings = R.drawable.ic_settings

    /** 알림 (벨) */
    val Notifications = R.drawable.ic_notifications

    /** 읽지 않은 알림 */
    val NotificationsUnread = R.drawable.ic_notifications_unread

    // ========================================
    // Outline 스타일 아이콘
    // ========================================

    /** 확인 (체크 배지) */
    val Beenhere = R.drawable.ic_beenhere

    /** 경고 (삼각형 느낌표) */
    val Warning = R.drawable.ic_warning

    /** 회사 건물 (기업) */
    val CorporateFare = R.drawable.ic_corporate_fare

    /** 자전거 */
    val DirectionsBike = R.drawable.ic_directions_bike

    /** 회의실 */
    val MeetingRoom = R.drawable.ic_meeting_room

    /** 다이버시티 (팀) */
    val Diversity3 = R.drawable.ic_diversity_3
}
