/*
 * Handles broadcasts from a PendingIntent-based BLE scan and looks for the MAC address stored in
 * shared preferences among the delivered results. onReceive extracts the result list, compares
 * each address with the stored MAC in upper case, and on the first match sends two intents to
 * BluetoothForegroundService in order: stop the scan, then connect to that device. A broadcast
 * without results is only checked for a scan error code, which is logged. The receiver keeps no
 * state between broadcasts.
 */
package kr.co.prinoto.ble.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * BLE Scan 결과를 수신하는 Broadcast Receiver
 *
 * PendingIntent 기반 스캔에서 백그라운드 스캔 결과를 감지하고
 * FGS의 GATT 연결을 시작시킵니다.
 */
class BleScanReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "🔔 onReceive() CALLED - action: ${intent.action}")
        Log.d(TAG, "   Intent extras: ${intent.extras?.keySet()?.joinToString()}")

        // PendingIntent 스캔 결과 처리
        val scanResults = extractScanResults(intent)
        if (scanResults.isNotEmpty()) {
            Log.d(TAG, "📡 Received ${scanResults.size} scan result(s) via PendingIntent")

            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Both the stored MAC and each device address are upper-cased, so the match ignores
            // letter case.
            val targetMac = sharedPrefs.getString(KEY_SELECTED_MAC, null)?.uppercase()

            // Without a stored target nothing can match, so every result in this broadcast is
            // dropped.
            if (targetMac == null) {
                Log.w(TAG, "⚠️ No target MAC address in SharedPreferences")
                return
            }

            scanResults.forEach { result ->
                val device = result.device
                val deviceAddress = device.address.uppercase()
                Log.d(TAG, "  - Found: $deviceAddress (RSSI: ${result.rssi})")

                if (deviceAddress == targetMac) {
                    Log.i(TAG, "🎯 Target device found via PendingIntent scan: $deviceAddress")

                    // PendingIntent 스캔 중지
                    stopPendingIntentScan(context)

                    // FGS에 GATT 연결 요청
                    requestConnection(context, device)
                    // Returning here ends onReceive after the first match, so later results in the
                    // same batch are skipped and only one connection request is sent.
                    return
                }
            }
        } else {
            // 스캔 에러 확인
            val errorCode = intent.getIntExtra("android.bluetooth.le.extra.ERROR_CODE", -1)
            // -1 is the default returned when the intent has no error extra, so only broadcasts
            // that actually carry an error code are logged.
            if (errorCode != -1) {
                Log.e(TAG, "❌ PendingIntent scan error: $errorCode")
            }
        }
    }

    /**
     * Intent에서 ScanResult 목록 추출
     */
    private fun extractScanResults(intent: Intent): List<ScanResult> {
        // From API 33 the typed overload is used and older levels use the deprecated untyped one.
        // In both cases a missing extra becomes an empty list, which onReceive treats as a
        // possible error broadcast.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(
                "android.bluetooth.le.extra.LIST_SCAN_RESULT",
                ScanResult::class.java
            ) ?: emptyList()
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<ScanResult>(
                "android.bluetooth.le.extra.LIST_SCAN_RESULT"
            ) ?: emptyList()
        }
    }

    /**
     * FGS에 GATT 연결 요청
     */
    private fun requestConnection(context: Context, device: BluetoothDevice) {
        Log.i(TAG, "🔵 Requesting connection to: ${device.address}")

        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = "ACTION_CONNECT_DEVICE"
            putExtra("EXTRA_DEVICE", device)
        }

        // From API 26, startForegroundService is the way to start a service from the background,
        // and the started service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * PendingIntent 스캔 중지
     */
    private fun stopPendingIntentScan(context: Context) {
        val intent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = "ACTION_STOP_PENDING_INTENT_SCAN"
        }

        // Uses the same API-level split as requestConnection. The stop intent is sent before the
        // connect intent, so the service receives it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    companion object {
        private const val TAG = "BleScanReceiver"
        /**
         * The file and key must match where the selected MAC is written; if they differ, every
         * broadcast returns early with no target.
         */
        private const val PREFS_NAME = "mass_tag_bluetooth_prefs"
        private const val KEY_SELECTED_MAC = "selected_mac_address"
    }
}
