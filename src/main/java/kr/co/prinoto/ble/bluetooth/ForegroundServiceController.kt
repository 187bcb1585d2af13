package kr.co.prinoto.ble.bluetooth

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import kr.co.prinoto.ble.service.BluetoothForegroundService

/**
 * BluetoothForegroundService의 시작/정지를 제어하는 클래스
 *
 * SOLID 원칙 준수:
 * - SRP: Foreground Service 제어만 담당
 * - DIP: IForegroundServiceController 구현
 *
 * 주요 역할:
 * - BluetoothForegroundService 시작
 * - 서비스 상태 업데이트
 * - BluetoothForegroundService 정지
 */
class ForegroundServiceController(private val context: Context) : IForegroundServiceController {

    companion object {
        private const val TAG = "ForegroundServiceCtrl"
    }

    /**
     * BluetoothForegroundService를 시작합니다.
     *
     * ContextCompat.startForegroundService()를 사용합니다.
     *
     * @param deviceName 연결된 BLE 기기 이름
     * @param macAddress 연결된 BLE 기기 MAC 주소 (null 가능)
     */
    override fun startService(deviceName: String, macAddress: String?) {
        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            // Action and extra key strings are plain literals that BluetoothForegroundService must
            // spell identically.
            action = "ACTION_START"
            putExtra("EXTRA_DEVICE_NAME", deviceName)
            // With no MAC the extra is left out rather than put as null, so the service sees it as
            // absent.
            macAddress?.let { putExtra("EXTRA_MAC_ADDRESS", it) }
        }
        // On API 26+ a service started this way must call startForeground within a few seconds or
        // the system stops the app.
        ContextCompat.startForegroundService(context, intent)
        Log.d(TAG, "Started foreground service for $deviceName (MAC: $macAddress)")
    }

    /**
     * BluetoothForegroundService의 연결 상태를 업데이트합니다.
     *
     * @param deviceName 기기 이름
     * @param status 연결 상태
     * @param macAddress 기기 MAC 주소 (null 가능)
     */
    override fun updateService(deviceName: String, status: String, macAddress: String?) {
        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = "ACTION_UPDATE"
            putExtra("EXTRA_DEVICE_NAME", deviceName)
            putExtra("EXTRA_STATUS", status)
            macAddress?.let { putExtra("EXTRA_MAC_ADDRESS", it) }
        }
        // This uses plain startService, so the service is expected to be running already. On API
        // 26+ starting it this way from the background throws IllegalStateException.
        context.startService(intent)
        Log.d(TAG, "Updated foreground service: $deviceName - $status (MAC: $macAddress)")
    }

    /**
     * BluetoothForegroundService를 정지합니다.
     *
     * context.startService()로 STOP 액션을 전달합니다.
     */
    override fun stopService() {
        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = "ACTION_STOP"
        }
        // Stop is sent as an intent rather than through stopService, so the service performs its
        // own teardown.
        context.startService(intent)
        Log.d(TAG, "Stopped foreground service")
    }

    /**
     * Foreground Service의 targetMac을 NULL로 설정하여 자동 재연결을 비활성화합니다.
     */
    override fun clearTargetMac() {
        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = "ACTION_CLEAR_TARGET"
        }
        context.startService(intent)
        Log.d(TAG, "Cleared target MAC - auto-reconnect disabled")
    }
}
