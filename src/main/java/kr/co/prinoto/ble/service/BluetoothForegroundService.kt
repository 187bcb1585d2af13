/*
 * Keeps a tag connection alive as a connected-device foreground service with one ongoing
 * notification showing a device name and a status text. onCreate starts a collector on the
 * repository's connectionStep flow. On each step it rewrites the notification, and on COMPLETED it
 * starts a battery scan. On a fresh drop to DISCONNECTED it starts a low-power PendingIntent scan
 * filtered by a service UUID derived from the target MAC. onStartCommand reads the name and status
 * extras, re-enters the foreground, then dispatches on the action: set or clear the target,
 * connect to a device handed back by the scan receiver, or stop. Both paths share targetMac and
 * isPendingIntentScanRunning and run on the main thread.
 */
package kr.co.prinoto.ble.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.ParcelUuid
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import kr.co.prinoto.ble.util.MassTagUuidConverter

/**
 * BLE 태그 연결을 유지하는 Foreground Service
 *
 * - 알림에 기기 이름과 연결 상태를 표시하고 connectionStep에 따라 갱신
 * - 대상 MAC이 있으면 PendingIntent 백그라운드 스캔(결과는 BleScanReceiver)으로 재연결
 * - 연결 완료 시 배터리 스캔으로 배터리 잔량을 읽음
 *
 * Most actions arrive through startForegroundService, but ForegroundServiceController sends
 * ACTION_UPDATE, ACTION_STOP and ACTION_CLEAR_TARGET with startService. Each one calls
 * startForeground first, which a startForegroundService start requires.
 */
@AndroidEntryPoint(Service::class)
@SuppressLint("MissingPermission")
class BluetoothForegroundService : Hilt_BluetoothForegroundService() {

    @Inject
    lateinit var bleConnectionRepository: BleConnectionRepository

    @Inject
    lateinit var bleScanRepository: BleScanRepository

    @Inject
    lateinit var bluetoothAdapter: BluetoothAdapter

    /**
     * Own scope, cancelled in onDestroy, so the connectionStep collector ends with the service;
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Notification title; replaced whenever an intent carries EXTRA_DEVICE_NAME and kept across
     * later intents that don't.
     */
    private var deviceName = "기기"
    /**
     * Notification body; set from EXTRA_STATUS in onStartCommand and overwritten on every
     * connectionStep emission.
     */
    private var statusText = STATUS_TEXT_DISCONNECTED

    /** MAC to reconnect to when the connection drops; null disables auto-reconnect. */
    private var targetMac: String? = null
    /**
     * Lets stopPendingIntentScan call stopScan only after a startScan that did not throw; set true
     * in reconnect, cleared before stopping.
     */
    private var isPendingIntentScanRunning = false

    companion object {
        private const val TAG = "BluetoothFgService"
        const val CHANNEL_ID = "bluetooth_foreground_service"
        /**
         * The same id is used by startForeground and by the notify call in onConnectionStep, so
         * status updates replace the foreground notification instead of adding a second one.
         */
        const val NOTIFICATION_ID = 1001

        const val ACTION_START = "ACTION_START"
        const val ACTION_UPDATE = "ACTION_UPDATE"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_CLEAR_TARGET = "ACTION_CLEAR_TARGET"
        const val ACTION_CONNECT_DEVICE = "ACTION_CONNECT_DEVICE"
        const val ACTION_STOP_PENDING_INTENT_SCAN = "ACTION_STOP_PENDING_INTENT_SCAN"

        const val EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME"
        const val EXTRA_STATUS = "EXTRA_STATUS"
        const val EXTRA_MAC_ADDRESS = "EXTRA_MAC_ADDRESS"
        const val EXTRA_DEVICE = "EXTRA_DEVICE"

        /**
         * Codes that statusToText turns into Korean text; any other EXTRA_STATUS string is shown
         * exactly as sent.
         */
        const val STATUS_CONNECTING = "STATUS_CONNECTING"
        const val STATUS_DISCONNECTED = "STATUS_DISCONNECTED"

        private const val STATUS_TEXT_CONNECTING = "연결 중..."
        private const val STATUS_TEXT_DISCONNECTED = "연결 끊김"
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        serviceScope.launch {
            // previous starts at the current step, so a first collected step equal to it is not
            // taken as a change; a service created while already DISCONNECTED starts no scan from
            // here, and onStartCommand makes the first reconnect attempt instead.
            var previous = bleConnectionRepository.connectionStep.value
            bleConnectionRepository.connectionStep.collect { step ->
                onConnectionStep(step, previous)
                previous = step
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Extras are read before startInForeground so the notification posted there already
        // carries the new name and status.
        intent?.getStringExtra(EXTRA_DEVICE_NAME)?.let { deviceName = it }
        intent?.getStringExtra(EXTRA_STATUS)?.let { statusText = statusToText(it) }
        startInForeground()

        Log.d(TAG, "onStartCommand: ${intent?.action}")
        // A null intent, as on a sticky restart, matches no branch; the service just stays in the
        // foreground with the name and status it holds.
        when (intent?.action) {
            ACTION_START, ACTION_UPDATE -> {
                // Stored uppercase; without the extra the saved target is reused, so ACTION_UPDATE
                // alone retries the reconnect.
                intent.getStringExtra(EXTRA_MAC_ADDRESS)?.let { targetMac = it.uppercase() }
                targetMac?.let { reconnect(it) }
            }
            ACTION_STOP -> {
                stopPendingIntentScan()
                // The notification is removed before stopSelf; onDestroy then stops any scan again
                // and cancels the collector.
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            ACTION_CLEAR_TARGET -> {
                // With no target, later drops to DISCONNECTED no longer start a scan, and the scan
                // already running is stopped.
                targetMac = null
                stopPendingIntentScan()
            }
            ACTION_CONNECT_DEVICE -> {
                // API 33 added the typed getParcelableExtra; older releases use the deprecated
                // untyped form.
                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(EXTRA_DEVICE)
                }
                // A missing or mistyped extra yields null and no connection is attempted.
                device?.let { bleConnectionRepository.connectToDevice(it) }
            }
            ACTION_STOP_PENDING_INTENT_SCAN -> stopPendingIntentScan()
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        stopPendingIntentScan()
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Keeps the notification in step with the connection, reads the battery once connected and,
     * when a connection drops while a target is set, scans for the target again.
     */
    private fun onConnectionStep(step: ConnectionStep, previous: ConnectionStep) {
        statusText = when (step) {
            ConnectionStep.DISCONNECTED -> STATUS_TEXT_DISCONNECTED
            ConnectionStep.CONNECTING -> STATUS_TEXT_CONNECTING
            ConnectionStep.DISCOVERING_SERVICES -> "서비스 검색 중..."
            ConnectionStep.AUTHENTICATING -> "인증 중..."
            ConnectionStep.COMPLETED -> "연결됨"
        }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification())

        when (step) {
            // On COMPLETED the reconnect scan is stopped and a battery scan starts for the
            // repository's connected MAC, or for targetMac when the repository has none.
            ConnectionStep.COMPLETED -> {
                stopPendingIntentScan()
                (bleConnectionRepository.connectedDeviceMac.value ?: targetMac)?.let {
                    bleScanRepository.startBatteryScan(it)
                }
            }
            // Only a transition into DISCONNECTED starts a scan, so a repeated DISCONNECTED
            // emission does not start a second one.
            ConnectionStep.DISCONNECTED -> if (previous != ConnectionStep.DISCONNECTED) {
                targetMac?.let { reconnect(it) }
            }
            else -> Unit
        }
    }

    /**
     * Starts the background scan for the target; BleScanReceiver gets its results and sends
     * ACTION_CONNECT_DEVICE back here.
     */
    private fun reconnect(macAddress: String) {
        // Connecting, discovering, authenticating or connected: no scan, so an ACTION_UPDATE
        // during a live connection is harmless to it.
        if (bleConnectionRepository.connectionStep.value != ConnectionStep.DISCONNECTED) return
        // An invalid MAC or Bluetooth being off ends the attempt without logging; the scanner
        // itself is null while the adapter is off.
        if (!MassTagUuidConverter.isValidMacAddress(macAddress) || !bluetoothAdapter.isEnabled) return
        val scanner = bluetoothAdapter.bluetoothLeScanner ?: return
        // Matches only advertisements carrying the service UUID that MassTagUuidConverter derives
        // from this MAC.
        val filter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(MassTagUuidConverter.convertMacToServiceUuid(macAddress)))
            .build()
        // Low-power mode trades discovery latency for battery during what may be a long wait.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build()
        // If startScan throws, the flag stays false, so stopPendingIntentScan later does nothing.
        try {
            scanner.startScan(listOf(filter), settings, scanPendingIntent())
            isPendingIntentScanRunning = true
            Log.i(TAG, "PendingIntent scan started for $macAddress")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start PendingIntent scan", e)
        }
    }

    private fun stopPendingIntentScan() {
        // Cleared before stopScan, so even a failed stop leaves the service treating the scan as
        // ended.
        if (!isPendingIntentScanRunning) return
        isPendingIntentScanRunning = false
        try {
            // A null scanner, as with the adapter off, skips the call.
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanPendingIntent())
            Log.i(TAG, "PendingIntent scan stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop PendingIntent scan", e)
        }
    }

    /**
     * stopScan needs a PendingIntent equal to the one given to startScan; request code 0 and the
     * same BleScanReceiver intent make both calls get the same one.
     */
    private fun scanPendingIntent(): PendingIntent = PendingIntent.getBroadcast(
        this,
        0,
        Intent(this, BleScanReceiver::class.java),
        // Mutable so that the system can add the scan results to it.
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )

    /**
     * Example: STATUS_CONNECTING becomes 연결 중..., while 연결됨 passes through unchanged.
     */
    private fun statusToText(status: String): String = when (status) {
        STATUS_CONNECTING -> STATUS_TEXT_CONNECTING
        STATUS_DISCONNECTED -> STATUS_TEXT_DISCONNECTED
        else -> status
    }

    private fun startInForeground() {
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            buildNotification(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            } else {
                0
            }
        )
    }

    /**
     * Ongoing keeps it from being swiped away; only-alert-once keeps the frequent status rewrites
     * silent after the first post.
     */
    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(deviceName)
            .setContentText(statusText)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()

    /**
     * Low importance means no sound; creating a channel whose id already exists only updates its
     * name, so this can run on every onCreate.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(CHANNEL_ID, "Bluetooth 연결", NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
