package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.automirrored.filled.DirectionsBike
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Beenhere
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CorporateFare
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Diversity3
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 디자인 시스템 아이콘
 *
 * Material Icons 기반 디자인 시스템 아이콘
 *
 * 사용법:
 * ```kotlin
 * Icon(
 *     imageVector = HHIIcons.ArrowBack,
 *     contentDescription = "Back"
 * )
 * ```
 */
object HHIIcons {
    // ========================================
    // Navigation Icons
    // ========================================

    /** 뒤로가기 화살표 (RTL 지원) */
    val ArrowBack = Icons.AutoMirrored.Filled.ArrowBack

    /** 앞으로가기 화살표 (RTL 지원) */
    val ArrowForward = Icons.AutoMirrored.Filled.ArrowForward

    /** 앞으로가기 화살표 (iOS 스타일) */
    val ArrowForwardIos = Icons.AutoMirrored.Filled.ArrowForwardIos

    /** 아래 화살표 */
    val ArrowDropDown = Icons.Filled.ArrowDropDown

    /** 위 화살표 */
    val ArrowDropUp = Icons.Filled.ArrowDropUp

    // ========================================
    // Action Icons
    // ========================================

    /** 체크 */
    val Check = Icons.Filled.Check

    /** 닫기 */
    val Close = Icons.Filled.Close

    /** 더보기 (가로 3점) */
    val MoreHoriz = Icons.Filled.MoreHoriz

    /** 설정 */
    val Settings = Icons.Filled.Settings

    // ========================================
    // System Icons
    // ========================================

    /** 알림 (기본) */
    val Notifications = Icons.Filled.Notifications

    /** 알림 (읽지 않음) */
    val NotificationsUnread = Icons.Filled.NotificationsActive

    // ========================================
    // Logistics/Facility Icons
    // ========================================

    /** 확인 (체크 배지) */
    val Beenhere = Icons.Filled.Beenhere

    /** 경고 (삼각형 느낌표) */
    val Warning = Icons.Filled.Warning

    /** 회사 건물 (기업) */
    val CorporateFare = Icons.Filled.CorporateFare

    /** 대시보드 */
    val Dashboard = Icons.Filled.Dashboard

    /** 자전거 */
    val DirectionsBike = Icons.AutoMirrored.Filled.DirectionsBike

    /** 회의실 */
    val MeetingRoom = Icons.Filled.MeetingRoom

    /** 다이버시티 (팀) */
    val Diversity3 = Icons.Filled.Diversity3
}
