package kr.co.prinoto.siteaccess

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.companion.CompanionDeviceManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.service.BluetoothForegroundService
import kr.co.prinoto.ble.service.CompanionDeviceHelper

/**
 * SiteAccess 앱 메인 Activity
 *
 * BLE 권한 요청 및 메인 화면 표시
 */
@AndroidEntryPoint(ComponentActivity::class)
class SiteAccessMainActivity : Hilt_SiteAccessMainActivity() {

    /**
     * Assigned in onCreate before any launcher or collector is set up. Touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var companionDeviceHelper: CompanionDeviceHelper

    private val viewModel: SiteAccessMainViewModel by viewModels()

    /** 펜딩 중인 CDM 등록 대상 디바이스 */
    private var pendingCdmDevice: BluetoothDevice? = null

    /** 사전 CDM 등록 대기 중인 MAC (null이면 대기 아님) */
    private var pendingPreRegistrationMac: String? = null

    // Bluetooth 활성화 요청 런처
    private val requestBluetoothEnable = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "Bluetooth enabled")
        } else {
            // Refusal only shows a toast. There is no retry.
            Toast.makeText(this, "Bluetooth 활성화가 필요합니다", Toast.LENGTH_SHORT).show()
        }
    }

    // 다중 권한 요청 런처
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        // all() is true for an empty map.
        if (allGranted) {
            Log.i(TAG, "All BLE permissions granted")
        } else {
            val denied = permissions.filterValues { !it }.keys
            Log.w(TAG, "Permissions denied: ${denied.joinToString(", ")}")
            Toast.makeText(this, "BLE 권한이 필요합니다", Toast.LENGTH_LONG).show()
        }
    }

    // CDM 등록 요청 런처
    internal val requestCompanionDevice = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val device = extractDeviceFromCdmResult(result)

            if (device == null) {
                Log.e(TAG, "CDM result OK but device is null")
                return@registerForActivityResult
            }

            Log.i(TAG, "CDM association successful: ${device.address}")
            Toast.makeText(this@SiteAccessMainActivity, "CDM 등록 완료: ${device.address}", Toast.LENGTH_SHORT).show()

            // CDM 등록 완료를 ViewModel에 알림
            viewModel.notifyCdmRegistrationComplete(device.address)

            // 서비스 재시작 (업데이트)
            reconnectAfterCdm(device)

            // ★ CDM 등록 직후 Presence Observation 즉시 시작 (Android 13+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Presence observation needs API 33 and is started only if the helper reports the
                // address as associated.
                if (companionDeviceHelper.isDeviceAssociated(device.address)) {
                    Log.i(TAG, "Starting CDM observation: ${device.address}")
                    companionDeviceHelper.startObservingDevicePresence(device.address)
                }
            }
        } else {
            // On cancel, a reconnect happens only if pendingCdmDevice is still set.
            // reconnectAfterCdm clears it, so repeated results do not reconnect twice.
            Log.w(TAG, "CDM association cancelled")
            // 취소 시에도 pendingCdmDevice가 있으면 재연결
            pendingCdmDevice?.let { device ->
                reconnectAfterCdm(device)
            }
        }
    }

    // 사전 CDM 등록 (연결 전 등록, 서비스 재시작 없음)
    private val requestPreRegistrationCompanionDevice = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        val mac = pendingPreRegistrationMac ?: return@registerForActivityResult
        // Clearing the pending MAC first means a second or stray result finds null and is ignored.
        // Every path below then calls notifyCdmPreRegistrationDone, so whoever waits on
        // pre-registration is always released.
        pendingPreRegistrationMac = null

        if (result.resultCode == Activity.RESULT_OK) {
            val device = extractDeviceFromCdmResult(result)
            if (device != null) {
                Log.i(TAG, "CDM pre-registration successful: ${device.address}")
                Toast.makeText(this@SiteAccessMainActivity, "CDM 등록 완료: ${device.address}", Toast.LENGTH_SHORT).show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (companionDeviceHelper.isDeviceAssociated(device.address)) {
                        companionDeviceHelper.startObservingDevicePresence(device.address)
                    }
                }
                viewModel.notifyCdmPreRegistrationDone(device.address)
            } else {
                Log.e(TAG, "CDM pre-registration result OK but device null")
                // Falls back to the requested MAC when no device can be read from the result, so
                // completion is still reported for the address that was asked for.
                viewModel.notifyCdmPreRegistrationDone(mac)
            }
        } else {
            Log.w(TAG, "CDM pre-registration cancelled by user")
            viewModel.notifyCdmPreRegistrationDone(mac)
        }
    }

    /**
     * CDM Activity 결과에서 BluetoothDevice를 추출
     * API 버전별 Intent.getParcelableExtra 호환 처리
     */
    private fun extractDeviceFromCdmResult(result: ActivityResult): BluetoothDevice? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // EXTRA_DEVICE can carry either a ScanResult or a BluetoothDevice, so the
                // ScanResult is tried first and its device used, then a plain BluetoothDevice.
                val scanResult = result.data?.getParcelableExtra(
                    CompanionDeviceManager.EXTRA_DEVICE,
                    ScanResult::class.java
                )
                scanResult?.device
                    ?: result.data?.getParcelableExtra(
                        CompanionDeviceManager.EXTRA_DEVICE,
                        BluetoothDevice::class.java
                    )
            } else {
                @Suppress("DEPRECATION")
                val scanResult = result.data?.getParcelableExtra<ScanResult>(
                    CompanionDeviceManager.EXTRA_DEVICE
                )
                scanResult?.device
                    ?: @Suppress("DEPRECATION")
                    result.data?.getParcelableExtra<BluetoothDevice>(
                        CompanionDeviceManager.EXTRA_DEVICE
                    )
            }
        } catch (e: Exception) {
            // Any read failure becomes null, which callers handle the same way as a result with no
            // device.
            Log.e(TAG, "Failed to extract device from CDM result", e)
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // SplashScreen을 super.onCreate() 전에 설치
        installSplashScreen()
        // installSplashScreen must run before super.onCreate for the splash theme to apply.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // 0. CompanionDeviceHelper 초기화
        companionDeviceHelper = CompanionDeviceHelper(this)

        // A recreated Activity (e.g. after rotation) takes back the CDM targets it was waiting on,
        // so a system dialog's result that arrives here still completes or reconnects.
        savedInstanceState?.let {
            pendingCdmDevice = BundleCompat.getParcelable(it, KEY_PENDING_CDM_DEVICE, BluetoothDevice::class.java)
            pendingPreRegistrationMac = it.getString(KEY_PENDING_PRE_REGISTRATION_MAC)
        }

        // 1. BLE 권한 확인 및 요청
        checkAndRequestBlePermissions()

        // 2. 포그라운드 서비스 시작 + 자동 재연결
        startForegroundServiceAndAutoConnect()

        // 3. CDM 설정 버튼 Intent 처리 (설정 버튼 클릭 시 실행)
        handleCompanionIntent(intent)

        // 4. CDM 다이얼로그 요청 구독
        lifecycleScope.launch {
            // Collects until the Activity is destroyed, including while it is stopped, so a dialog
            // request can arrive in the background.
            viewModel.cdmDialogRequest.collect { device ->
                Log.i(TAG, "CDM dialog request received for: ${device.address}")
                handleCdmDialogRequest(device)
            }
        }

        // 4.5. 사전 CDM 등록 요청 구독
        // 연결 전에 CDM 등록을 먼저 수행
        lifecycleScope.launch {
            viewModel.cdmPreRegistrationRequest.collect { macAddress ->
                Log.i(TAG, "CDM pre-registration request received for: $macAddress")
                handleCdmPreRegistration(macAddress)
            }
        }

        // 5. ConnectionStep이 COMPLETED가 되면 CDM Observation 시작
        lifecycleScope.launch {
            // Runs on every COMPLETED emission and starts observation for all associated devices,
            // not only the one just connected.
            viewModel.connectionStep.collect { step ->
                if (step == ConnectionStep.COMPLETED) {
                    // The association list is read even below API 33, where it is then unused.
                    val devices = companionDeviceHelper.getAssociatedDevices()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        for (addr in devices) {
                            Log.i(TAG, "Starting CDM observation after COMPLETED: $addr")
                            companionDeviceHelper.startObservingDevicePresence(addr)
                        }
                    }
                }
            }
        }

        setContent {
            SiteAccessMainScreen()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PENDING_CDM_DEVICE, pendingCdmDevice)
        outState.putString(KEY_PENDING_PRE_REGISTRATION_MAC, pendingPreRegistrationMac)
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        super.onNewIntent(intent)
        // onNewIntent에서도 CDM 설정 버튼 Intent 처리
        setIntent(intent)
        handleCompanionIntent(intent)
    }

    /**
     * CDM 설정 버튼 클릭 시 연결 시작
     *
     * 블루투스 설정에서 앱 설정 클릭 시
     * MANAGE_COMPANION_DEVICE Intent를 처리하여 해당 디바이스로 바로 연결
     */
    private fun handleCompanionIntent(intent: Intent?) {
        // Only the Bluetooth settings "manage companion device" action is handled. Any other
        // intent is ignored.
        if (intent?.action == "android.companion.action.MANAGE_COMPANION_DEVICE") {
            Log.i(TAG, "Launched from Bluetooth settings")
            
            val macAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val device = intent.getParcelableExtra(
                    CompanionDeviceManager.EXTRA_DEVICE,
                    BluetoothDevice::class.java
                )
                // device가 null이면 getStringExtra로 재시도 (호환성 폴백)
                device?.address ?: intent.getStringExtra(CompanionDeviceManager.EXTRA_DEVICE)
            } else {
                @Suppress("DEPRECATION")
                val device = intent.getParcelableExtra<BluetoothDevice>(
                    CompanionDeviceManager.EXTRA_DEVICE
                )
                device?.address ?: intent.getStringExtra(CompanionDeviceManager.EXTRA_DEVICE)
            }

            // With no address in either form, nothing is connected.
            if (macAddress != null) {
                Log.i(TAG, "Connecting to device from Bluetooth settings: $macAddress")
                viewModel.connectToDevice(macAddress)
            }
        }
    }

    /**
     * BLE 권한 확인 및 요청
     *
     * Android 12+ (API 31): BLUETOOTH_SCAN, BLUETOOTH_CONNECT
     * Android 8-11: ACCESS_FINE_LOCATION
     * Android 13+ (API 33): POST_NOTIFICATIONS (Foreground Service 알림)
     */
    private fun checkAndRequestBlePermissions() {
        val permissionsToRequest = mutableListOf<String>()

        // API 31+ asks for BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older versions ask for
        // ACCESS_FINE_LOCATION instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        } else {
            // Android 8-11
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }

        // Android 13+ POST_NOTIFICATIONS 권한 (Foreground Service 알림 표시에 필요)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // The request is launched only when something is missing, so the result callback runs only
        // after a real request.
        if (permissionsToRequest.isNotEmpty()) {
            Log.d(TAG, "Requesting permissions: ${permissionsToRequest.joinToString()}")
            requestMultiplePermissions.launch(permissionsToRequest.toTypedArray())
        } else {
            Log.d(TAG, "All BLE permissions already granted")
        }
    }

    /**
     * 포그라운드 서비스 시작 + 자동 재연결
     *
     * 연결할 대상이 있으면 포그라운드 서비스를 시작
     *
     * 동작 조건 (둘 중 하나만 충족하면 서비스 시작):
     * - CDM 추적 태그가 등록됨
     * - 연결할 타겟 MAC 주소가 있음
     *
     * Android 8.0 (API 26) 이상에서는
     * startForegroundService()를 사용하여 백그라운드 서비스 시작
     */
    private fun startForegroundServiceAndAutoConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val associatedDevices = companionDeviceHelper.getAssociatedDevices()
            val savedMacAddress = viewModel.selectedMacAddress.value

            // CDM 첫 번째 등록 디바이스를 우선 타겟으로 사용
            val targetMac = associatedDevices.firstOrNull() ?: savedMacAddress

            if (targetMac != null) {
                Log.i(TAG, "Starting foreground service (CDM: ${associatedDevices.size}, savedMac: $savedMacAddress, target: $targetMac)")

                val intent = Intent(this, BluetoothForegroundService::class.java).apply {
                    action = "ACTION_START"
                    // These action and extra keys are plain strings and must match what
                    // BluetoothForegroundService reads.
                    putExtra("EXTRA_DEVICE_NAME", "Tag: $targetMac")
                    putExtra("EXTRA_STATUS", "STATUS_DISCONNECTED")
                    putExtra("EXTRA_MAC_ADDRESS", targetMac)
                }
                startForegroundService(intent)
            }
        }
    }

    /**
     * CDM 사전 등록 처리 (연결 전 실행)
     *
     * 연결을 시작하기 전에 CDM 시스템 다이얼로그를 먼저 표시합니다.
     * 서비스 재시작 없이 등록만 수행합니다.
     *
     * 등록 성공, 취소, 실패 어느 경우에도
     * 사전 등록 완료 알림이 전달됩니다.
     */
    private fun handleCdmPreRegistration(macAddress: String) {
        // Below API 26 there is no CDM, so completion is reported at once and the flow waiting on
        // it is not left hanging.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // CDM 미지원 → 바로 완료 알림
            viewModel.notifyCdmPreRegistrationDone(macAddress)
            return
        }

        if (!companionDeviceHelper.isAvailable()) {
            Log.w(TAG, "CDM not available for pre-registration")
            viewModel.notifyCdmPreRegistrationDone(macAddress)
            return
        }

        Log.i(TAG, "Starting CDM pre-registration for: $macAddress")
        // Every existing association is removed before the new one is requested.
        companionDeviceHelper.removeAllAssociatedDevices()

        // pendingPreRegistrationMac 설정 (onResult에서 사용)
        pendingPreRegistrationMac = macAddress

        companionDeviceHelper.associateDevice(
            this,
            macAddress,
            object : CompanionDeviceHelper.Callback {
                override fun onChooserLauncher(chooserLauncher: android.content.IntentSender) {
                    try {
                        Log.d(TAG, "Launching CDM pre-registration chooser dialog")
                        requestPreRegistrationCompanionDevice.launch(
                            IntentSenderRequest.Builder(chooserLauncher).build()
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to launch CDM pre-registration chooser", e)
                        // Each failure path still reports completion with the requested MAC.
                        viewModel.notifyCdmPreRegistrationDone(macAddress)
                    }
                }

                override fun onFailure(error: String) {
                    Log.e(TAG, "CDM pre-registration scan failed: $error")
                    Toast.makeText(
                        this@SiteAccessMainActivity,
                        "CDM 등록 실패: $error",
                        Toast.LENGTH_SHORT
                    ).show()
                    viewModel.notifyCdmPreRegistrationDone(macAddress)
                }
            }
        )
    }

    /**
     * CDM 다이얼로그 요청 처리
     *
     * ViewModel로부터 CDM 다이얼로그 요청을 받아 처리합니다.
     *
     * 실행 순서:
     * 1. 기존 CDM 등록 모두 제거
     * 2. GATT 연결 해제 요청
     * 3. 1.5초 대기
     * 4. CDM associateDevice 호출
     */
    private fun handleCdmDialogRequest(device: BluetoothDevice) {
        // Unlike pre-registration, these early returns do not reconnect, and pendingCdmDevice is
        // left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // CDM은 Android 8.0+ 필요
            return
        }

        if (!companionDeviceHelper.isAvailable()) {
            Log.w(TAG, "CDM not available")
            return
        }

        // 기존 CDM 등록 모두 제거
        companionDeviceHelper.removeAllAssociatedDevices()

        // 연결할 디바이스 정보 저장
        pendingCdmDevice = device

        // GATT 연결 해제
        Log.i(TAG, "Disconnecting GATT for CDM association...")
        // pendingCdmDevice is already set here, so a cancelled dialog can still reconnect to this
        // device.
        viewModel.disconnectForCdm()

        // 연결 해제 후 잠시 대기한 뒤 CDM 등록 시작
        lifecycleScope.launch {
            // Waits 1500 ms after asking the GATT link to drop before starting association. The
            // coroutine belongs to lifecycleScope and is cancelled if the Activity is destroyed
            // first; then no dialog follows, and the device is reconnected (see below).
            delay(1500)

            Log.i(TAG, "Starting CDM association after disconnect")
            // Inside the coroutine, this is the CoroutineScope, so the Activity is named
            // explicitly.
            companionDeviceHelper.associateDevice(
                this@SiteAccessMainActivity,
                device.address,
                object : CompanionDeviceHelper.Callback {
                    override fun onChooserLauncher(chooserLauncher: android.content.IntentSender) {
                        try {
                            Log.d(TAG, "Launching CDM system chooser dialog")
                            requestCompanionDevice.launch(
                                IntentSenderRequest.Builder(chooserLauncher).build()
                            )
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to launch CDM chooser", e)
                            // A chooser that cannot be shown falls back to reconnecting, so the
                            // device disconnected above is not left idle.
                            reconnectAfterCdm(device)
                        }
                    }

                    override fun onFailure(error: String) {
                        Log.e(TAG, "CDM association failed: $error")
                        Toast.makeText(this@SiteAccessMainActivity, "CDM 등록 실패: $error", Toast.LENGTH_SHORT).show()
                        // 실패해도 바로 재연결 시도
                        reconnectAfterCdm(device)
                    }
                }
            )
        }.invokeOnCompletion { cause -> if (cause != null) reconnectAfterCdm(device) }
    }

    /**
     * CDM 처리 후 동일 디바이스로 재연결
     */
    private fun reconnectAfterCdm(device: BluetoothDevice) {
        Log.i(TAG, "Reconnecting after CDM: ${device.address}")
        // Cleared first so a later cancel result does not trigger a second reconnect.
        pendingCdmDevice = null

        // 서비스에 ACTION_UPDATE를 보내 재연결 시작
        val intent = Intent(this, BluetoothForegroundService::class.java).apply {
            action = "ACTION_UPDATE"
            putExtra("EXTRA_STATUS", "STATUS_DISCONNECTED")
            putExtra("EXTRA_MAC_ADDRESS", device.address)
        }
        // Reuses the running service with ACTION_UPDATE. On API 26+, a service started this way
        // must call startForeground promptly.
        startForegroundService(intent)
    }

    companion object {
        private const val TAG = "SiteAccessMainActivity"
        private const val KEY_PENDING_CDM_DEVICE = "pending_cdm_device"
        private const val KEY_PENDING_PRE_REGISTRATION_MAC = "pending_pre_registration_mac"
    }
}
