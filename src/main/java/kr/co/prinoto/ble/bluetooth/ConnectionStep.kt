package kr.co.prinoto.ble.bluetooth

/**
 * GATT 연결 진행 단계 열거형
 * - DISCONNECTED: 연결 안됨
 * - CONNECTING: 연결 시도 중
 * - DISCOVERING_SERVICES: 서비스 검색 중
 * - AUTHENTICATING: 인증 진행 중
 * - COMPLETED: 연결 완료
 */
enum class ConnectionStep {
    /**
     * Constants are listed in the order a connection advances through them.
     */
    DISCONNECTED,
    CONNECTING,
    DISCOVERING_SERVICES,
    AUTHENTICATING,
    COMPLETED
}
