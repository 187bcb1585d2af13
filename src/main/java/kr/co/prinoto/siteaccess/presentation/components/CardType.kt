package kr.co.prinoto.siteaccess.presentation.components

/**
 * ordinal and values() follow declaration order, so reordering changes both.
 */
enum class CardType {
    MOBILE_PASS,    // 모바일 출입증
    TAG_MANAGEMENT, // 태그 관리
    MEAL_QR,        // 식사 확인 QR
    VEHICLE_ENTRY   // 차량 진입
}
