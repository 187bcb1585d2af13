package kr.co.prinoto.ble.domain.model

/**
 * BLE 연결 상태를 표현하는 Sealed Class
 * 
 * BLE 연결 생명주기의 모든 상태를 타입 안전하게 표현합니다:
 * - Disconnected: 연결 끊김 (초기 상태)
 * - Connecting: GATT 연결 시도 중
 * - Connected: GATT 연결 완료
 * - Authenticating: 인증 진행 중
 * - Authenticated: 인증 완료 (통신 가능)
 * - Error: 오류 발생
 */
sealed class ConnectionState {
    /** 연결되지 않음 (초기 상태 및 연결 해제 후) */
    object Disconnected : ConnectionState()
    
    /** GATT 연결 시도 중 */
    object Connecting : ConnectionState()
    
    /** GATT 연결 완료 */
    object Connected : ConnectionState()
    
    /** 인증 진행 중 */
    object Authenticating : ConnectionState()
    
    /** 인증 완료 (통신 가능 상태) */
    object Authenticated : ConnectionState()
    
    /** 오류 발생 */
    data class Error(val message: String) : ConnectionState()
    
    companion object {
        /**
         * BluetoothProfile 상수에서 ConnectionState로 변환
         */
        fun fromGattState(state: Int): ConnectionState = when (state) {
            // Only these GATT states are mapped; Authenticating, Authenticated and Error never
            // come from here.
            android.bluetooth.BluetoothProfile.STATE_CONNECTED -> Connected
            android.bluetooth.BluetoothProfile.STATE_CONNECTING -> Connecting
            // STATE_DISCONNECTING and any unknown value also fall through to Disconnected.
            android.bluetooth.BluetoothProfile.STATE_DISCONNECTED -> Disconnected
            else -> Disconnected
        }
    }
}
