package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 디자인 시스템 아이콘 사이즈
 *
 * 아이콘 크기를 일관되게 관리하기 위한 Dp 값
 */
object IconSize {
    /** 작은 아이콘: 16dp */
    val small: Dp = 16.dp

    /** 중간 아이콘: 24dp */
    val medium: Dp = 24.dp

    /** 큰 아이콘: 32dp */
    val large: Dp = 32.dp

    /** 특대 아이콘: 40dp */
    val xlarge: Dp = 40.dp
}
