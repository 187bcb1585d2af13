package kr.co.prinoto.ble.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.companion.AssociationInfo
import android.companion.CompanionDeviceService
import android.content.Intent
import android.util.Log

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository

/**
 * CompanionDeviceService for CDM-based BLE auto-connection
 *
 * This service is automatically started by the system when a CDM-discovered device appears.
 */
@AndroidEntryPoint(CompanionDeviceService::class)
@SuppressLint("MissingPermission")
class CompanionBleService : Hilt_CompanionBleService() {

    @Inject
    lateinit var bleConnectionRepository: BleConnectionRepository

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the debounce or delayed-connect
     * jobs. The scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var disappearedDebounceJob: Job? = null

    /**
     * Companion fields belong to the process, not the service instance, so the connection throttle
     * holds across service re-creation.
     */
    companion object {
        private const val TAG = "CompanionBleService"
        private const val DISAPPEAR_DEBOUNCE_MS = 5000L // 5초 - 기기가 재등장하면 GATT 유지
        private const val MIN_CONNECTION_INTERVAL_MS = 10000L // 10초 - 연결 시도 간 최소 간격
        private const val BATTERY_SCAN_WAIT_MS = 3000L // 3초 - 백그라운드 스캔이 배터리 정보를 받을 시간

        // 마지막 연결 시도 시간 (중복 방지)
        private var lastConnectionAttemptTime = 0L

        private var lastDeviceName: String = "기기"
    }

    /**
     * Called when a CDM-associated device appears
     *
     * @param associationInfo Device association information including MAC address
     */
    override fun onDeviceAppeared(associationInfo: AssociationInfo) {
        super.onDeviceAppeared(associationInfo)

        // 이전 disappeared 디바운스 취소 (기기가 다시 나타남)
        disappearedDebounceJob?.cancel()
        disappearedDebounceJob = null

        // The address is nullable; a null address ends handling before any state changes.
        val deviceAddress = associationInfo.deviceMacAddress?.toString()
        Log.i(TAG, "🎯 CDM Device appeared: $deviceAddress")

        if (deviceAddress == null) {
            Log.e(TAG, "❌ MAC address is null")
            return
        }

        try {
            // Returns null on hardware without Bluetooth, and handling stops there.
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: run {
                Log.e(TAG, "❌ BluetoothAdapter not available")
                return
            }

            // getRemoteDevice rejects lower-case hex, so the address is upper-cased first.
            val normalizedMac = deviceAddress.uppercase()
            val device = try {
                adapter.getRemoteDevice(normalizedMac)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "❌ Invalid MAC address: $deviceAddress", e)
                return
            }

            val deviceName = device.name ?: deviceAddress
            Log.i(TAG, "📱 Device: $deviceName ($deviceAddress)")

            // 마지막 기기 이름 저장
            lastDeviceName = deviceName

            // 중복 연결 시도 확인 (타이머 기반)
            val currentTime = System.currentTimeMillis()
            // Example: an attempt at t=0 and a reappearance at t=4000 gives 4000 < 10000, so the
            // call is ignored; at t=12000 it proceeds. The first call always passes because the
            // last attempt starts at 0.
            val timeSinceLastAttempt = currentTime - lastConnectionAttemptTime
            if (timeSinceLastAttempt < MIN_CONNECTION_INTERVAL_MS) {
                Log.w(TAG, "⏸️ Ignoring duplicate connection attempt (${timeSinceLastAttempt}ms since last attempt)")
                return
            }

            // 연결 중이거나 이미 연결된 경우 무시
            val currentState = bleConnectionRepository.connectionState.value
            // The state is checked before the timestamp is recorded, so a call rejected here does
            // not open a new 10 s window.
            if (currentState == BluetoothProfile.STATE_CONNECTING ||
                currentState == BluetoothProfile.STATE_CONNECTED) {
                Log.w(TAG, "⏸️ Already connecting or connected (state=$currentState), ignoring")
                return
            }

            // 연결 시도 시간 기록 (중복 방지)
            lastConnectionAttemptTime = currentTime
            Log.d(TAG, "🕐 Connection attempt timestamp updated")

            // Foreground service 시작 (백그라운드 스캔으로 배터리 수신)
            val intent = Intent(this, BluetoothForegroundService::class.java).apply {
                action = "ACTION_START"
                putExtra("EXTRA_DEVICE_NAME", deviceName)
                putExtra("EXTRA_STATUS", "STATUS_CONNECTING")
            }

            // A failed start returns before the delayed connect is scheduled, so no direct GATT
            // attempt runs without the service.
            try {
                startForegroundService(intent)
                Log.i(TAG, "✅ Foreground service started")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to start foreground service", e)
                return
            }

            // 직접 GATT 연결도 시작
            // 백그라운드 스캔과 직접 연결을 병행한다
            Log.i(TAG, "🔋 Waiting ${BATTERY_SCAN_WAIT_MS}ms for foreground service scan to capture battery...")

            // This job is not stored, so a disappearance during the 3 s wait does not cancel it;
            // only onDestroy does.
            serviceScope.launch {
                // FGS 백그라운드 스캔이 배터리 정보를 수신할 시간을 준다
                delay(BATTERY_SCAN_WAIT_MS)

                // 스캔 후에도 연결 상태 확인 (스캔에서 이미 연결 시도했을 수 있음)
                val stateAfterDelay = bleConnectionRepository.connectionState.value
                if (stateAfterDelay != BluetoothProfile.STATE_CONNECTING &&
                    stateAfterDelay != BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "🔵 Starting direct connection for $deviceName")
                    Log.d(TAG, "Device details: MAC=$normalizedMac, bondState=${device.bondState}")

                    bleConnectionRepository.connectToDevice(device, false)
                    Log.i(TAG, "✅ Auto-connection call completed for $deviceName")
                } else {
                    Log.i(TAG, "✅ Already connected/connecting (state=$stateAfterDelay), skipping direct connect")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error in onDeviceAppeared", e)
        }
    }

    /**
     * Called when a CDM-associated device disappears
     *
     * @param associationInfo Device association information
     */
    override fun onDeviceDisappeared(associationInfo: AssociationInfo) {
        super.onDeviceDisappeared(associationInfo)

        val deviceAddress = associationInfo.deviceMacAddress
        Log.i(TAG, "🚫 CDM Device disappeared: $deviceAddress (debounce ${DISAPPEAR_DEBOUNCE_MS}ms)")

        // 디바운스: 5초 내 기기가 재등장하지 않으면 GATT 연결 닫기
        disappearedDebounceJob?.cancel()
        // Each disappearance restarts the 5 s window, and onDeviceAppeared cancels it. Example:
        // disappear at 0 s, reappear at 3 s, and there is no disconnect.
        disappearedDebounceJob = serviceScope.launch {
            delay(DISAPPEAR_DEBOUNCE_MS)

            // 디바운스 후에도 연결 상태 확인
            val connectionStep = bleConnectionRepository.connectionStep.value
            // Only a completed connection is closed; every other step is left untouched.
            if (connectionStep != ConnectionStep.COMPLETED) {
                Log.i(TAG, "⏸️ Ignoring disappeared: connectionStep=$connectionStep (not COMPLETED)")
                return@launch
            }

            try {
                Log.i(TAG, "🔌 Closing GATT connection after debounce (confirmed disappeared)")
                bleConnectionRepository.disconnect()
                Log.i(TAG, "✅ Disconnected - notification will update via connectionStep observer")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to handle device disappeared", e)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "CompanionBleService created")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending debounce or delayed-connect coroutine so none runs after the service
        // is gone.
        serviceScope.cancel()
        Log.d(TAG, "CompanionBleService destroyed")
    }
}
