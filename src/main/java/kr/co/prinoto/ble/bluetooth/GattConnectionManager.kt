/*
 * Drives a single BLE GATT link through connection, service discovery, notification setup,
 * password authentication and companion-device association, and publishes progress through
 * connectionState, connectionStep, connectedDeviceMac and toast messages. connectToDevice leads to
 * performConnection, and the connectGatt callbacks then pass through gattCallback into the handle*
 * methods. The chain runs in order: a connection starts discoverServices, discovered services lead
 * to a CCCD write, the descriptor callback sends the password, and a notification on
 * NOTIFICATION_UUID decides the outcome. Disconnects with status 133 or 147 are retried with
 * growing delays, and a write failing with status 6 is passed to BondingManager and resumed
 * through onBondStateChanged. The counters and flags are plain fields shared between GATT
 * callbacks and coroutines on scope, so the order in which handlers set and clear them matters.
 */
package kr.co.prinoto.ble.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.util.Log

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.service.CompanionDeviceHelper

/**
 * GATT 연결 관리자
 * BLE GATT 연결, 서비스 발견, 데이터 송수신을 담당
 */
class GattConnectionManager(
    private val context: Context,
    private val bluetoothManager: BluetoothManager,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val bondingManager: BondingManager,
    private val authenticator: GattAuthenticator,
    private val foregroundServiceController: IForegroundServiceController,
    private val companionDeviceHelper: CompanionDeviceHelper,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val devices: MutableStateFlow<List<BleDevice>>,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope
) : IGattConnectionManager {

    companion object {
        private const val TAG = "GattConnectionManager"
        /**
         * Written to the TX characteristic from onDescriptorWrite, and the device answers on the
         * notification characteristic.
         */
        private const val AUTH_PASSWORD = "mass1234"

        // Service UUIDs
        private val AUTH_SERVICE_UUID = UUID.fromString("7615BA48-DF51-C182-C0A0-F96E86B3741E")
        /**
         * The TX and notification characteristics are both looked up inside the service found by
         * AUTH_SERVICE_UUID, not across all services.
         */
        private val TX_UUID = UUID.fromString("7615A111-DF51-C182-C0A0-F96E86B3741E")
        private val NOTIFICATION_UUID = UUID.fromString("7615A112-DF51-C182-C0A0-F96E86B3741E")

        // 재시도 설정
        private const val MAX_RETRY_COUNT = 3
        /**
         * Counts reconnects after a discovery that returned zero services; with 2, a device gets
         * three discoveries in all before the session is dropped.
         */
        private const val MAX_SERVICE_DISCOVERY_RETRY = 2
    }

    // Bluetooth
    private val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
    /**
     * The live GATT handle, set by performConnection and released by closeGatt or
     * closeGattSilently; hasActiveConnection and onBondStateChanged both test it.
     */
    private var bluetoothGatt: BluetoothGatt? = null

    // State flows
    private val _connectionState = MutableStateFlow(BluetoothProfile.STATE_DISCONNECTED)
    /**
     * Holds the BluetoothProfile STATE_* value last reported by onConnectionStateChange or set
     * locally; connectToDevice reads it to ignore calls while CONNECTING or CONNECTED.
     */
    override val connectionState: StateFlow<Int> = _connectionState

    /**
     * Address of the device whose link reached STATE_CONNECTED; handleDisconnected and closeGatt
     * set it back to null.
     */
    private val _connectedDeviceMac = MutableStateFlow<String?>(null)
    val connectedDeviceMac: StateFlow<String?> = _connectedDeviceMac

    // Connection steps
    private val _connectionStep = MutableStateFlow(ConnectionStep.DISCONNECTED)
    /**
     * Moves from DISCONNECTED to CONNECTING, DISCOVERING_SERVICES, AUTHENTICATING and COMPLETED as
     * the handshake advances; closeGatt and a final disconnect return it to DISCONNECTED.
     */
    val connectionStep: StateFlow<ConnectionStep> = _connectionStep

    // Retry logic
    private var isPendingBonding = false
    /**
     * Reset only in connectToDevice, after a discovery that found services and at the final
     * give-up, so it survives the closeGatt and performConnection cycle of its own retries.
     */
    private var serviceDiscoveryRetryCount = 0
    /**
     * Counts reconnects after status 133 or 147. It is cleared on a successful connection, on a
     * final disconnect and in closeGatt, but not by closeGattSilently, so the backoff continues
     * across retries.
     */
    private var retryCount = 0
    /**
     * Delayed reconnect scheduled by handleDisconnected; cancelled on a successful connection, on
     * give-up and in closeGatt.
     */
    private var retryJob: Job? = null

    // Notification response handling
    private var isWaitingForNotification = false
    /**
     * Ten-second watchdog for the password reply. After its delay it rechecks
     * isWaitingForNotification, so clearing that flag also stops a timer that has already woken.
     */
    private var notificationTimeoutJob: Job? = null

    // CDM
    private var isCdmDialogRequested = false

    /**
     * 장치에 연결 시도
     * @param device 연결할 BLE 장치
     * @param isAutoReconnect CDM 백그라운드 자동 재연결 여부
     */
    @SuppressLint("MissingPermission")
    override fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean) {
        // Reset connection flags
        serviceDiscoveryRetryCount = 0

        // Check current connection state
        val currentState = _connectionState.value
        // A second call during a handshake or on an open link does nothing; STATE_DISCONNECTING
        // does not block a new attempt.
        if (currentState == BluetoothProfile.STATE_CONNECTING ||
            currentState == BluetoothProfile.STATE_CONNECTED) {
            Log.w(TAG, "⏸️ Connection already in progress or connected (state=$currentState), ignoring")
            return
        }

        // Close any existing GATT connection
        if (bluetoothGatt != null) {
            // Any handle still held is closed first, and the new attempt then waits 200 ms in a
            // coroutine on scope.
            Log.w(TAG, "⚠️ Closing existing GATT connection before new connection")
            closeGatt()
            scope.launch {
                // connectToDevice returns before performConnection runs, and closeGatt has already
                // set connectionState to DISCONNECTED for this window.
                delay(200) // Small delay after close
                performConnection(device, isAutoReconnect)
            }
        } else {
            performConnection(device, isAutoReconnect)
        }
    }

    /**
     * 실제 연결 수행
     * @param device 연결할 BLE 장치
     * @param isAutoReconnect CDM 백그라운드 자동 재연결 여부
     */
    @SuppressLint("MissingPermission")
    private fun performConnection(device: BluetoothDevice, isAutoReconnect: Boolean) {
        // Shared entry for first connections, 133/147 retries, reconnects after an empty discovery
        // and reconnects after bonding; it leaves the retry counters alone, so each caller keeps
        // its own count.
        Log.i(TAG, "🔵 performConnection() called - isAutoReconnect=$isAutoReconnect")

        // Without BLUETOOTH_CONNECT it exits before changing any state or starting the foreground
        // service.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            toastMessage.tryEmit("블루투스 연결 권한이 없습니다.")
            Log.e(TAG, "BLUETOOTH_CONNECT permission not granted")
            return
        }

        val deviceName = getDeviceName(device)
        Log.i(TAG, "🔵 Attempting connection to: $deviceName (${device.address})")
        Log.i(TAG, "Device bond state: ${getBondStateString(device.bondState)}")

        // State becomes CONNECTING before connectGatt, which makes connectToDevice ignore further
        // calls until a callback reports a result.
        _connectionState.value = BluetoothProfile.STATE_CONNECTING
        _connectionStep.value = ConnectionStep.CONNECTING
        toastMessage.tryEmit("$deviceName 연결 중...")

        // Start foreground service
        foregroundServiceController.startService(deviceName)

        // Connect to GATT server
        bluetoothGatt = device.connectGatt(context, isAutoReconnect, gattCallback)

        // connectGatt returns at once and the outcome arrives in onConnectionStateChange;
        // isAutoReconnect is passed as autoConnect. On a null handle only connectionState goes
        // back to DISCONNECTED; the foreground service and connectionStep CONNECTING stay as set
        // above.
        if (bluetoothGatt == null) {
            Log.e(TAG, "❌ Failed to create GATT connection")
            toastMessage.tryEmit("GATT 연결 생성 실패")
            _connectionState.value = BluetoothProfile.STATE_DISCONNECTED
        } else {
            Log.d(TAG, "✅ GATT connection object created")
        }
    }

    /**
     * GATT 연결 종료 및 리소스 정리
     */
    @SuppressLint("MissingPermission")
    override fun closeGatt() {
        // Common teardown for every failure path and the final disconnect. Timers and flags are
        // cleared before the permission check, so they are reset even when the handle cannot be
        // closed.
        Log.i(TAG, "🔌 closeGatt called")

        // Stop retry
        retryJob?.cancel()
        retryJob = null
        retryCount = 0
        Log.d(TAG, "✓ Retry job cancelled and reset")

        // Stop notification timeout
        notificationTimeoutJob?.cancel()
        notificationTimeoutJob = null
        // Clearing the flag as well as cancelling the job stops a timeout coroutine already past
        // its delay from calling closeGatt again.
        isWaitingForNotification = false
        Log.d(TAG, "✓ Notification timeout job cancelled")

        // Authenticator도 정리
        authenticator.cancelAuthTimeout()

        // Reset flags
        isPendingBonding = false
        // Reset so that the next authenticated session may request the CDM dialog again.
        isCdmDialogRequested = false
        _connectedDeviceMac.value = null

        // Without the permission the handle stays open, and connectionState and connectionStep
        // keep their values; only the fields above were reset.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.w(TAG, "⚠️ BLUETOOTH_CONNECT permission not granted in closeGatt")
            return
        }

        if (bluetoothGatt != null) {
            Log.d(TAG, "Closing GATT connection")
            bluetoothGatt?.close()
            bluetoothGatt = null
            _connectionState.value = BluetoothProfile.STATE_DISCONNECTED
            _connectionStep.value = ConnectionStep.DISCONNECTED
            Log.i(TAG, "✅ GATT connection closed")
        } else {
            Log.d(TAG, "No GATT connection to close")
            // With no handle only the step is reset, and connectionState keeps its current value.
            _connectionStep.value = ConnectionStep.DISCONNECTED
        }
    }

    /**
     * GATT 연결만 조용히 종료 (토스트 없이, 재시도용)
     * 재시도 중에는 Toast 메시지를 표시하지 않음
     */
    @SuppressLint("MissingPermission")
    private fun closeGattSilently() {
        // Called only from the retry coroutine. It releases the handle and sets connectionState to
        // DISCONNECTED but keeps retryCount, retryJob, connectionStep and the flags, so the
        // backoff sequence carries on.
        if (!permissionHelper.hasBluetoothConnectPermission() || bluetoothGatt == null) {
            return
        }

        Log.d(TAG, "🔌 closeGattSilently - closing GATT for retry")
        bluetoothGatt?.close()
        bluetoothGatt = null
        _connectionState.value = BluetoothProfile.STATE_DISCONNECTED
    }

    /**
     * 활성 연결 존재 여부 확인
     */
    override fun hasActiveConnection(): Boolean {
        // True only when a handle exists and the last reported state is CONNECTED; a link that is
        // connected but not yet authenticated also counts.
        return bluetoothGatt != null && _connectionState.value == BluetoothProfile.STATE_CONNECTED
    }

    /**
     * 본딩 상태 변경 처리
     * @param device 본딩 상태가 변경된 장치
     * @param bondState 새로운 본딩 상태
     */
    @SuppressLint("MissingPermission")
    fun onBondStateChanged(device: BluetoothDevice, bondState: Int) {
        // Reacts only to BONDED while isPendingBonding is set; that flag is set on the status-6
        // paths of handleCharacteristicWriteFailure and cleared here, in handleDisconnected and in
        // closeGatt. Other bond states are ignored.
        if (bondState == BluetoothDevice.BOND_BONDED && isPendingBonding) {
            isPendingBonding = false

            // Check if already connected
            if (device.address == bluetoothGatt?.device?.address) {
                // Bonding happened after GATT connection - now discover services
                Log.i(TAG, "🔍 Bonding complete - now discovering services...")
                // The open link is with the same device and was kept during pairing, so only
                // discovery is rerun after 500 ms. This leads back through
                // handleServicesDiscovered to the CCCD and password writes.
                scope.launch {
                    delay(500)
                    bluetoothGatt?.discoverServices()
                }
            } else {
                // Bonding happened before connection - now connect
                Log.i(TAG, "🔵 Bonding complete - now connecting to device...")
                // Reached when there is no handle, as after the unbond-and-rebond path where
                // closeGatt dropped the link, or when the handle belongs to another address; the
                // device reconnects with autoConnect false after 500 ms.
                scope.launch {
                    delay(500)
                    performConnection(device, false)
                }
            }
        }
    }

    // gattCallback 등록

    private val gattCallback = object : BluetoothGattCallback() {

        // Connection state
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Runs on the GATT callback thread, not on scope, and the handlers it calls share
            // fields with coroutines launched on scope.
            Log.i(TAG, "📡 onConnectionStateChange: status=$status, newState=$newState")
            logConnectionStatus(status, newState, gatt)

            // The raw newState is published before dispatch, so observers see it even when a
            // handler returns early.
            _connectionState.value = newState

            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> handleConnected(gatt, status)
                BluetoothProfile.STATE_DISCONNECTED -> handleDisconnected(gatt, status)
                BluetoothProfile.STATE_CONNECTING -> {
                    Log.d(TAG, "🔄 Connecting to GATT server...")
                }
                BluetoothProfile.STATE_DISCONNECTING -> {
                    Log.d(TAG, "🔄 Disconnecting from GATT server...")
                }
            }
        }

        // Service discovery
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.i(TAG, "📋 onServicesDiscovered: status=$status")

            // Any failed discovery ends the session at once; the reconnect retry applies only to a
            // successful discovery with zero services.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleServicesDiscovered(gatt)
            } else {
                Log.e(TAG, "❌ Service discovery failed with status: $status")
                toastMessage.tryEmit("서비스 검색 실패 (status: $status)")
                closeGatt()
            }
        }

        // Write completion
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            Log.i(TAG, "📝 onCharacteristicWrite: characteristic=${characteristic.uuid}, status=$status")

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful TX write only shows that the password reached the device; success
                // is decided later by the notification.
                handleCharacteristicWriteSuccess(gatt, characteristic)
            } else {
                handleCharacteristicWriteFailure(gatt, status)
            }
        }

        // Characteristic change notification (Android 13+)
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            Log.i(TAG, "🔔 onCharacteristicChanged: characteristic=${characteristic.uuid}")

            // Only the authentication characteristic is handled, and notifications from any other
            // UUID are only logged.
            if (characteristic.uuid == NOTIFICATION_UUID) {
                handleAuthenticationNotification(gatt, value)
            }
        }

        // Characteristic change notification (Deprecated - Android 12 and below)
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Older platforms deliver the payload through characteristic.value, which is read here
            // before the same handling as the newer overload.
            val value = characteristic.value
            Log.i(TAG, "🔔 onCharacteristicChanged (deprecated): characteristic=${characteristic.uuid}")

            if (characteristic.uuid == NOTIFICATION_UUID) {
                handleAuthenticationNotification(gatt, value)
            }
        }

        // Descriptor write (for notifications enable)
        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            Log.i(TAG, "📝 onDescriptorWrite: descriptor=${descriptor.uuid}, status=$status")

            // enableNotifications is the only place this class writes a descriptor, so success
            // means the device will now notify and the password can be sent; a reply sent earlier
            // would not arrive as a notification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "✅ Notification enabled successfully")

                // Now write authentication password to TX characteristic
                val authService = gatt.getService(AUTH_SERVICE_UUID)
                // The service and TX characteristic are looked up again from the discovered
                // services rather than kept from handleServicesDiscovered.
                val txCharacteristic = authService?.getCharacteristic(TX_UUID)

                if (txCharacteristic != null) {
                    Log.i(TAG, "🔐 Writing authentication password")
                    val success = authenticator.writeCharacteristic(gatt, txCharacteristic, AUTH_PASSWORD)

                    if (success) {
                        Log.i(TAG, "✅ Authentication password sent, waiting for notification response...")
                        // Set timeout for notification response (10 seconds)
                        isWaitingForNotification = true
                        // Example: the password is written at t=0 and no reply arrives, so at
                        // t=10000 ms the coroutine finds the flag still true, emits the timeout
                        // message and calls closeGatt. A reply at t=3000 ms clears the flag and
                        // cancels the job first.
                        notificationTimeoutJob = scope.launch {
                            delay(10000) // 10 seconds timeout
                            if (isWaitingForNotification) {
                                Log.e(TAG, "❌ Authentication notification timeout")
                                toastMessage.emit("인증 응답 타임아웃")
                                closeGatt()
                            }
                        }
                    } else {
                        Log.e(TAG, "❌ Failed to write authentication password")
                        toastMessage.tryEmit("인증 실패")
                        closeGatt()
                    }
                } else {
                    Log.e(TAG, "❌ TX characteristic not found after notification enable")
                    toastMessage.tryEmit("인증 특성을 찾을 수 없습니다")
                    closeGatt()
                }
            } else {
                Log.e(TAG, "❌ Failed to enable notifications with status: $status")
                toastMessage.tryEmit("알림 활성화 실패 (status: $status)")
                closeGatt()
            }
        }
    }

    // 연결 관리 메서드

    /**
     * 연결 상태 처리
     */
    @SuppressLint("MissingPermission")
    private fun handleConnected(gatt: BluetoothGatt, status: Int) {
        // status 파라미터가 0이 아닐 수 있음
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // A CONNECTED report with a non-zero status is still treated as a connection; only the
            // warning differs.
            Log.w(TAG, "⚠️ Connected but with non-zero status: $status")
        }

        Log.i(TAG, "✅ Connected to GATT server")

        // Reset retry counter on successful connection
        if (retryCount > 0) {
            Log.i(TAG, "🔄 Connection succeeded after $retryCount retry attempts")
        }
        // The backoff counter restarts only once a link is actually up, so giving up needs
        // failures in a row.
        retryCount = 0

        // Cancel any ongoing retry job
        retryJob?.cancel()
        retryJob = null

        // Published before discovery, so observers see the address as soon as the link is up,
        // before authentication.
        _connectedDeviceMac.value = gatt.device.address
        // Added again in handleAuthenticationSuccess; the address check in
        // addConnectedDeviceToList keeps it to one entry.
        addConnectedDeviceToList(gatt)

        // Discover services
        Log.d(TAG, "🔍 Starting service discovery...")
        _connectionStep.value = ConnectionStep.DISCOVERING_SERVICES
        // The reflective refresh runs before discoverServices; its result is only logged, and
        // discovery proceeds even when it is false.
        Log.d(TAG, "GATT cache refresh: ${refreshGattCache(gatt)}")
        gatt.discoverServices()
    }

    /**
     * 연결 해제 처리 (재시도 로직 포함)
     */
    @SuppressLint("MissingPermission")
    private fun handleDisconnected(gatt: BluetoothGatt, status: Int) {
        // Authentication timers and the bonding flag are cleared before any retry decision, so a
        // retried link starts the handshake afresh.
        Log.w(TAG, "❌ Disconnected from GATT server (status=$status)")

        // Stop any pending timeout operations
        authenticator.cancelAuthTimeout()
        notificationTimeoutJob?.cancel()
        notificationTimeoutJob = null
        isWaitingForNotification = false
        isPendingBonding = false
        _connectedDeviceMac.value = null

        // 타임아웃(147) 또는 GATT 오류(133)는 재시도
        if (status == 133 || status == 147) {
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount++
                val delayMs = when (retryCount) {
                    1 -> 2000L
                    2 -> 4000L
                    3 -> 8000L
                    else -> 2000L
                }

                Log.w(TAG, "⏰ Connection ${if (status == 147) "timeout (147)" else "error (133)"} - Retry #$retryCount in ${delayMs}ms")

                // Cancel previous retry job if exists
                retryJob?.cancel()

                // Retry connection with exponential backoff
                // GATT 정리하되 토스트 없음
                retryJob = scope.launch {
                    // The retry reuses gatt.device from the failed callback and always passes
                    // autoConnect true, whatever the first attempt used.
                    delay(delayMs)
                    Log.i(TAG, "🔄 Retrying connection (attempt $retryCount/$MAX_RETRY_COUNT)")

                    // GATT 리소스 정리 (토스트 없이)
                    closeGattSilently()
                    // The 500 ms gap separates releasing the old handle from opening the new one.
                    delay(500)

                    // 재연결 시도
                    performConnection(gatt.device, isAutoReconnect = true)
                }
                // Returning skips closeGatt, so retryCount, retryJob and connectionStep keep their
                // values while the retry waits.
                return
            }
        }

        // Not a timeout error or max retries reached
        _connectionStep.value = ConnectionStep.DISCONNECTED

        // Reached after three retries of 133 or 147; this give-up toast is followed by the status
        // message below, so two messages are emitted.
        if (retryCount >= MAX_RETRY_COUNT && (status == 147 || status == 133)) {
            Log.e(TAG, "❌ Max retry attempts ($MAX_RETRY_COUNT) reached, giving up")
            scope.launch {
                toastMessage.emit("❌ 연결 실패: 최대 재시도 횟수 초과")
            }
        }

        // Cleared so that the next connectToDevice starts a fresh backoff; closeGatt below clears
        // it again.
        retryCount = 0
        retryJob?.cancel()
        retryJob = null

        // Statuses 19, 133 and 147 get their own texts, and any other non-success status gets the
        // generic one.
        val msg = when (status) {
            BluetoothGatt.GATT_SUCCESS -> "🔌 블루투스 연결이 정상적으로 끊어졌습니다."
            19 -> "🔌 기기에서 연결을 해제했습니다."
            133 -> "❌ 연결 실패: 기기에 연결할 수 없습니다."
            147 -> "❌ 연결 타임아웃: 기기가 응답하지 않습니다."
            else -> "🔌 블루투스 연결이 끊어졌습니다."
        }

        scope.launch {
            toastMessage.emit(msg)
        }

        // Full teardown even for a clean disconnect, which releases the handle and resets both
        // state flows.
        closeGatt()
    }

    /**
     * 서비스 발견 완료 처리
     */
    @SuppressLint("MissingPermission")
    private fun handleServicesDiscovered(gatt: BluetoothGatt) {
        // connectionStep moves to AUTHENTICATING before the checks below, including when they go
        // on to fail.
        Log.i(TAG, "✅ Services discovered successfully")
        _connectionStep.value = ConnectionStep.AUTHENTICATING

        // Log all discovered services
        val services = gatt.services
        Log.d(TAG, "Total services found: ${services.size}")

        if (services.isNotEmpty()) {
            Log.d(TAG, "--- Discovered Services ---")
            services.forEachIndexed { index, service ->
                Log.d(TAG, "Service #${index + 1}: ${service.uuid}")

                // Log characteristics
                service.characteristics.forEach { characteristic ->
                    val props = authenticator.propertiesToString(characteristic.properties)
                    Log.d(TAG, "  └─ Characteristic: ${characteristic.uuid} (properties: $props)")
                }
            }
        }

        // 0 Service check
        if (services.isEmpty()) {
            // Example: the first empty result sets the count to 1 and reconnects, the second sets
            // it to 2 and reconnects, and the third finds 2 and gives up. Neither closeGatt nor
            // performConnection resets the count, which is how it carries across.
            if (serviceDiscoveryRetryCount < MAX_SERVICE_DISCOVERY_RETRY) {
                serviceDiscoveryRetryCount++
                Log.w(TAG, "⚠️ 0 services found - retry #$serviceDiscoveryRetryCount/$MAX_SERVICE_DISCOVERY_RETRY")
                // Retry service discovery
                val device = gatt.device
                // closeGatt runs inside the coroutine, then a 1000 ms pause comes before a fresh
                // connection with autoConnect false.
                scope.launch {
                    closeGatt()
                    delay(1000)
                    performConnection(device, isAutoReconnect = false)
                }
                return
            } else {
                Log.e(TAG, "❌ No services found after $MAX_SERVICE_DISCOVERY_RETRY retries - closing connection")
                serviceDiscoveryRetryCount = 0
                toastMessage.tryEmit("서비스를 찾을 수 없습니다")
                closeGatt()
                return
            }
        }

        // Reset retry count
        serviceDiscoveryRetryCount = 0

        // Find authentication service
        val authService = gatt.getService(AUTH_SERVICE_UUID)
        // The service, the TX characteristic and the notification characteristic are checked in
        // that order, and each missing one ends the session with its own message.
        if (authService == null) {
            Log.e(TAG, "❌ Auth Service not found: $AUTH_SERVICE_UUID")
            toastMessage.tryEmit("필요한 서비스를 찾을 수 없습니다")
            closeGatt()
            return
        }
        Log.i(TAG, "✅ Found Auth Service: ${authService.uuid}")

        // Find TX characteristic
        val txCharacteristic = authService.getCharacteristic(TX_UUID)
        if (txCharacteristic == null) {
            Log.e(TAG, "❌ TX Characteristic not found: $TX_UUID")
            toastMessage.tryEmit("필요한 특성을 찾을 수 없습니다")
            closeGatt()
            return
        }
        Log.i(TAG, "✅ Found TX Characteristic: ${txCharacteristic.uuid}")
        Log.d(TAG, "TX Characteristic properties: ${authenticator.propertiesToString(txCharacteristic.properties)}")

        // Enable notifications in onServicesDiscovered
        val notificationChar = authService.getCharacteristic(NOTIFICATION_UUID)
        if (notificationChar == null) {
            Log.e(TAG, "❌ Notification Characteristic not found: $NOTIFICATION_UUID")
            toastMessage.tryEmit("알림 특성을 찾을 수 없습니다")
            closeGatt()
            return
        }
        Log.i(TAG, "✅ Found Notification Characteristic: ${notificationChar.uuid}")
        Log.d(TAG, "Notification Characteristic properties: ${authenticator.propertiesToString(notificationChar.properties)}")

        // Enable notifications
        Log.i(TAG, "🔔 Enabling notifications on characteristic: $NOTIFICATION_UUID")
        // This only queues the CCCD write. The password follows from onDescriptorWrite, which
        // keeps the GATT operations one at a time.
        val notifySuccess = enableNotifications(gatt, notificationChar)
        if (!notifySuccess) {
            Log.e(TAG, "❌ Failed to enable notifications")
            toastMessage.tryEmit("알림 활성화 실패")
            closeGatt()
            return
        }
        Log.i(TAG, "✅ Notification enable request sent, waiting for descriptor write callback...")
        // Password will be written in onDescriptorWrite callback after CCCD write succeeds
    }

    /**
     * Characteristic 쓰기 성공 처리
     */
    private fun handleCharacteristicWriteSuccess(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        Log.i(TAG, "✅ Characteristic write successful - waiting for notification response...")

        // Do NOT call handleAuthenticationSuccess here
        // Wait for actual notification/indication response from device
    }

    /**
     * 인증 성공 처리
     */
    @SuppressLint("MissingPermission")
    private fun handleAuthenticationSuccess(gatt: BluetoothGatt) {
        // Reached only from handleAuthenticationNotification, on a text "ok" or a first byte 0x01.
        val device = gatt.device
        val deviceName = getDeviceName(device)

        // This is the only place where connectionStep reaches COMPLETED.
        _connectionStep.value = ConnectionStep.COMPLETED
        // The device is normally already listed from handleConnected, and the address check then
        // makes this call add nothing.
        addConnectedDeviceToList(gatt)

        scope.launch {
            toastMessage.emit("✅ $deviceName 연결 및 인증 완료!")
        }

        // CDM: Check if device is already associated and request if needed
        Log.d(TAG, "--- CDM Association Check ---")
        Log.d(TAG, "CDM available: ${companionDeviceHelper.isAvailable()}")
        Log.d(TAG, "Android version: ${Build.VERSION.SDK_INT}")

        // The dialog is requested only when the helper is available and on API 31 (S) or later.
        // isCdmDialogRequested, reset in closeGatt, limits it to one request per session.
        if (companionDeviceHelper.isAvailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val deviceAddress = device.address
            val isAssociated = companionDeviceHelper.isDeviceAssociated(deviceAddress)
            Log.i(TAG, "🔍 CDM: Checking device $deviceAddress")
            Log.i(TAG, "🔍 CDM: Device associated: $isAssociated")

            // The association list is only logged; the decision below uses isAssociated.
            val associatedDevices = companionDeviceHelper.getAssociatedDevices()
            Log.i(TAG, "🔍 CDM: Total associated devices: ${associatedDevices.size}")
            if (associatedDevices.isNotEmpty()) {
                Log.i(TAG, "🔍 CDM: Associated devices list:")
                associatedDevices.forEach { addr ->
                    Log.i(TAG, "🔍 CDM:   - $addr ${if (addr.equals(deviceAddress, true)) "(CURRENT)" else ""}")
                }
            }

            if (!isAssociated && !isCdmDialogRequested) {
                Log.i(TAG, "🔗 Device not associated - requesting CDM dialog")
                isCdmDialogRequested = true

                scope.launch {
                    companionDeviceRepository.emitCdmDialogRequest(device)
                }
            } else if (isAssociated) {
                Log.i(TAG, "✅ Device already associated with CDM")
            } else {
                Log.i(TAG, "⏳ CDM dialog already requested - skipping")
            }
        } else if (!companionDeviceHelper.isAvailable()) {
            Log.w(TAG, "⚠️ CDM not available on this device")
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i(TAG, "ℹ️ CDM auto-registration skipped (Android ${Build.VERSION.SDK_INT} < ${Build.VERSION_CODES.S})")
            Log.i(TAG, "ℹ️ Background auto-reconnect will be used instead")
        }
        Log.d(TAG, "--- CDM Association Check Complete ---")
    }

    /**
     * Characteristic 쓰기 실패 처리
     */
    @SuppressLint("MissingPermission")
    private fun handleCharacteristicWriteFailure(gatt: BluetoothGatt, status: Int) {
        // Only status 6 starts a recovery; other statuses leave the link open and only show the
        // toast at the end.
        Log.e(TAG, "❌ Characteristic write failed with status: $status")

        // Check if it's a bonding error
        if (status == 6) {
            Log.e(TAG, "⚠️ This usually means bonding/pairing is required!")

            // Check bonding state
            when (gatt.device.bondState) {
                // BOND_BONDING matches no branch, so a write that fails while pairing is already
                // under way only produces the toast.
                BluetoothDevice.BOND_NONE -> {
                    Log.e(TAG, "Device is NOT bonded - initiating bonding...")
                    // Once pairing has started, the password's response timeout stops: the link
                    // stays open and onBondStateChanged discovers the services again when bonded.
                    if (bondingManager.bond(gatt.device)) {
                        // The password timeout is cleared only when bond() reports that pairing
                        // started; otherwise the ten-second timer keeps running and can still
                        // close the link.
                        notificationTimeoutJob?.cancel()
                        notificationTimeoutJob = null
                        isWaitingForNotification = false
                        isPendingBonding = true
                    }
                }
                // A bonded device that still rejects the write has its link closed, its system
                // bond removed and a new bond started.
                BluetoothDevice.BOND_BONDED -> {
                    Log.i(TAG, "🔄 Bluetooth OFF/ON detected - auto unbond and rebond")
                    toastMessage.tryEmit("🔄 블루투스 재연결을 위해 페어링을 초기화합니다...")
                    authenticator.cancelAuthTimeout()

                    // Order matters: closeGatt clears isPendingBonding, so the flag is set again
                    // only after teardown and just before bond(). onBondStateChanged then
                    // reconnects when BONDED arrives; the delays are 500 ms after close and 1000
                    // ms after unbond.
                    scope.launch {
                        closeGatt()
                        delay(500)

                        // Auto-fix: unbond with system API and rebond
                        bondingManager.forceUnbondFromSystem(gatt.device)
                        delay(1000)  // Wait for unbond to complete

                        Log.i(TAG, "🔐 Creating new bond...")
                        toastMessage.emit("🔐 새로운 페어링 시작...")
                        isPendingBonding = true
                        bondingManager.bond(gatt.device)
                    }
                }
            }
        }

        // Shown for every failed write, including alongside the recovery paths above.
        toastMessage.tryEmit("인증 실패 (status: $status) - 본딩이 필요할 수 있습니다")
    }

    /**
     * Characteristic의 notification/indication 활성화
     */
    @SuppressLint("MissingPermission")
    private fun enableNotifications(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ): Boolean {
        // 0x2902 is the standard Client Characteristic Configuration Descriptor, which a client
        // writes to turn on notifications at the device.
        val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        try {
            // 1. Enable notifications locally
            val notificationSet = gatt.setCharacteristicNotification(characteristic, true)
            // The local flag routes incoming notifications to gattCallback, and the CCCD write
            // below asks the device to send them; both are needed.
            if (!notificationSet) {
                Log.e(TAG, "❌ Failed to set characteristic notification locally")
                return false
            }
            Log.d(TAG, "✓ Local notification enabled")

            // 2. Write to CCCD descriptor to enable notifications on the device
            val descriptor = characteristic.getDescriptor(CCCD_UUID)
            if (descriptor == null) {
                Log.e(TAG, "❌ CCCD descriptor not found")
                return false
            }
            Log.d(TAG, "✓ Found CCCD descriptor: ${descriptor.uuid}")

            // Enable notification (use ENABLE_INDICATION_VALUE if you prefer indications)
            val writeSuccess = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33+ writeDescriptor(descriptor, value) returns a status code, while older
                // APIs read the value from the descriptor and return a Boolean; both are reduced
                // to whether the request was accepted.
                val result = gatt.writeDescriptor(
                    descriptor,
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                )
                result == BluetoothGatt.GATT_SUCCESS
            } else {
                @Suppress("DEPRECATION")
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }

            if (!writeSuccess) {
                Log.e(TAG, "❌ Failed to write CCCD descriptor")
                return false
            }

            Log.d(TAG, "✓ CCCD descriptor write request sent")
            // true only means the write was queued; its result comes through onDescriptorWrite.
            return true

        } catch (e: Exception) {
            // Any exception, such as a SecurityException without permission, becomes false, and
            // the caller then closes the link.
            Log.e(TAG, "❌ Exception while enabling notifications", e)
            return false
        }
    }

    /**
     * 인증 Notification 응답 처리
     */
    @SuppressLint("MissingPermission")
    private fun handleAuthenticationNotification(gatt: BluetoothGatt, value: ByteArray) {
        // An empty payload is ignored without cancelling the timeout, so the ten-second timer can
        // still close the link.
        if (value.isEmpty()) {
            Log.e(TAG, "❌ Received empty notification value")
            return
        }

        // Cancel timeout
        notificationTimeoutJob?.cancel()
        notificationTimeoutJob = null
        isWaitingForNotification = false

        // Log raw bytes
        val hexString = value.joinToString(" ") { "0x%02X".format(it) }
        Log.i(TAG, "🔔 Authentication response received: $hexString (${value.size} bytes)")

        // Convert to string for text-based responses (case-insensitive)
        val responseString = String(value, Charsets.UTF_8).lowercase().trim()
        // Text replies are compared after UTF-8 decoding, lowercasing and trimming, so "OK", " ok
        // " and "Ok\n" all count as success, and "Error" or "FAIL" count as failure.
        Log.d(TAG, "Response as string: \"$responseString\"")

        // Check string responses first (most common)
        when (responseString) {
            "ok" -> {
                Log.i(TAG, "✅ Authentication SUCCESS (string: \"ok\")")
                handleAuthenticationSuccess(gatt)
                return
            }
            "error", "fail" -> {
                Log.e(TAG, "❌ Authentication FAILED (string: \"$responseString\")")
                scope.launch {
                    toastMessage.emit("❌ 인증 실패: 비밀번호가 올바르지 않습니다")
                }
                closeGatt()
                return
            }
        }

        // Also check binary responses for backward compatibility
        val response = value[0].toInt() and 0xFF
        // For the binary form only the first byte counts, masked to 0..255: a reply starting 0x01
        // succeeds and one starting 0x02 fails, whatever follows. Text that matched none of the
        // words above also ends here, so an unknown reply closes the link.
        Log.d(TAG, "Response as binary: 0x%02X".format(response))

        when (response) {
            0x01 -> {
                Log.i(TAG, "✅ Authentication SUCCESS (binary: 0x01)")
                handleAuthenticationSuccess(gatt)
            }
            0x02 -> {
                Log.e(TAG, "❌ Authentication FAILED (binary: 0x02)")
                scope.launch {
                    toastMessage.emit("❌ 인증 실패: 비밀번호가 올바르지 않습니다")
                }
                closeGatt()
            }
            else -> {
                Log.w(TAG, "⚠️ Unknown authentication response: string=\"$responseString\", binary=0x%02X".format(response))
                scope.launch {
                    toastMessage.emit("⚠️ 알 수 없는 인증 응답")
                }
                closeGatt()
            }
        }
    }

    /**
     * 연결된 기기를 DeviceList에 추가
     */
    @SuppressLint("MissingPermission")
    private fun addConnectedDeviceToList(gatt: BluetoothGatt) {
        // Builds an entry with a fixed rssi of -50 and isPTTag true. It is added only when no
        // entry has the same address; an existing entry for the device, such as one from a scan,
        // is left as it is.
        val deviceName = getDeviceName(gatt.device)

        val deviceInfo = BleDevice(
            device = gatt.device,
            name = deviceName,
            rssi = -50, // Approximate value for connected device
            isPTTag = true
        )

        val deviceList = devices.value.toMutableList()
        if (deviceList.none { it.device.address == gatt.device.address }) {
            deviceList.add(deviceInfo)
            // Example: [(PT, -70), (non-PT, -40)] plus the new (PT, -50) sorts to (PT, -50), (PT,
            // -70), (non-PT, -40), with tagged entries first and then the stronger RSSI.
            devices.value = sortDevices(deviceList)
            Log.d(TAG, "Added connected device to list: $deviceName")
        }
    }

    // 유틸리티 메서드

    /**
     * 장치 이름 가져오기
     */
    private fun getDeviceName(device: BluetoothDevice): String {
        // Reading the name needs BLUETOOTH_CONNECT on API 31+, so without it, or when the name is
        // null, the MAC address is used instead.
        return if (permissionHelper.hasBluetoothConnectPermission()) {
            device.name ?: device.address
        } else {
            device.address
        }
    }

    /**
     * 본딩 상태를 문자열로 변환
     */
    private fun getBondStateString(bondState: Int): String = when (bondState) {
        // Used only for log output.
        BluetoothDevice.BOND_NONE -> "BOND_NONE"
        BluetoothDevice.BOND_BONDING -> "BOND_BONDING"
        BluetoothDevice.BOND_BONDED -> "BOND_BONDED"
        else -> "UNKNOWN ($bondState)"
    }

    /**
     * 장치 목록 정렬
     */
    private fun sortDevices(devices: List<BleDevice>) = devices.sortedWith(
        compareByDescending<BleDevice> { it.isPTTag }
            .thenByDescending { it.rssi }
    )

    /**
     * 연결 상태 로깅
     */
    private fun logConnectionStatus(status: Int, newState: Int, gatt: BluetoothGatt) {
        // Logging only: statuses 8, 19, 22 and 133 get named lines, and other codes, including
        // 147, are logged as unknown.
        Log.d(TAG, "   Device: ${gatt.device.address}")

        when (status) {
            BluetoothGatt.GATT_SUCCESS -> Log.d(TAG, "Status: GATT_SUCCESS")
            8 -> Log.e(TAG, "Status: GATT_CONN_TIMEOUT (8)")
            133 -> Log.e(TAG, "Status: GATT_ERROR (133)")
            19 -> Log.e(TAG, "Status: GATT_CONN_TERMINATE_PEER_USER (19)")
            22 -> Log.e(TAG, "Status: GATT_CONN_TERMINATE_LOCAL_HOST (22)")
            else -> Log.w(TAG, "Status: Unknown ($status)")
        }

        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> Log.d(TAG, "New state: STATE_CONNECTED")
            BluetoothProfile.STATE_CONNECTING -> Log.d(TAG, "New state: STATE_CONNECTING")
            BluetoothProfile.STATE_DISCONNECTED -> Log.d(TAG, "New state: STATE_DISCONNECTED")
            BluetoothProfile.STATE_DISCONNECTING -> Log.d(TAG, "New state: STATE_DISCONNECTING")
            else -> Log.d(TAG, "New state: Unknown ($newState)")
        }
    }

    /**
     * GATT 캐시 갱신 (숨겨진 refresh() 메서드를 리플렉션으로 호출)
     */
    @SuppressLint("MissingPermission")
    private fun refreshGattCache(gatt: BluetoothGatt): Boolean {
        try {
            // refresh() is a hidden method found by reflection; if it is missing, inaccessible or
            // throws, the failure is logged and false is returned.
            val method = gatt.javaClass.getMethod("refresh")
            return method.invoke(gatt) as Boolean
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ GATT cache refresh not available: ${e.message}")
            return false
        }
    }
}
