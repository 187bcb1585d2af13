package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 디자인 시스템 카드 치수
 *
 * 카드 레이아웃 스펙
 */
object CardDimensions {

    // ========================================
    // 카드 높이 (확장 상태)
    // ========================================

    /** 모바일 패스 카드 확장 높이: 340dp */
    val expandedMobilePassHeight: Dp = 340.dp


    /** 태그 관리 카드 확장 높이: 355dp */
    val expandedTagManagementHeight: Dp = 355.dp

    /** 식당 QR 카드 확장 높이: 340dp */
    val expandedMealQRHeight: Dp = 340.dp

    /** 차량 입장 카드 확장 높이: 340dp */
    val expandedVehicleEntryHeight: Dp = 340.dp

    // ========================================
    // 카드 공통 스펙
    // ========================================

    /** 카드 축소 높이: 100dp */
    val collapsedHeight: Dp = 100.dp


    /** 스택 겹침 간격: 26dp (다음 카드가 이전 카드와 겹치는 영역) */
    val stackOverlap: Dp = 26.dp

    /** 카드 모서리 둥글기: 16dp */
    val cornerRadius: Dp = 16.dp

}
