/*
 * Runs the tag registration flow for the detail screen. It checks and normalizes the MAC, saves
 * and selects it, and records a notification. On API 31 and newer it may first wait for
 * companion-device pre-registration, then starts the foreground service and a scan that connects
 * as soon as the tag is found. All screen state lives in one TagDetailUiState flow, fed by
 * repository flows collected in init and by the public methods. Failures reach the screen through
 * connectionFailedEvent, raised either by a scan timeout or by a DISCONNECTED step while
 * registering, and two timeout jobs are shared between registerTag, startScan and stopConnection.
 */
package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.domain.repository.MacAddressRepository
import kr.co.prinoto.ble.util.MassTagUuidConverter
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository
import kr.co.prinoto.siteaccess.domain.usecase.DeleteTagUseCase

/**
 * 태그 상세 화면의 비즈니스 로직을 담당하는 ViewModel
 */
class TagDetailViewModel @Inject constructor(
    private val bleScanRepository: BleScanRepository,
    private val bleConnectionRepository: BleConnectionRepository,
    private val macAddressRepository: MacAddressRepository,
    private val foregroundServiceController: IForegroundServiceController,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val bluetoothAdapter: BluetoothAdapter,
    private val toastMessageFlow: MutableSharedFlow<String>,
    private val apiRepository: ApiRepository,
    private val deleteTagUseCase: DeleteTagUseCase,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    companion object {
        private const val TAG = "TagDetailViewModel"
        /**
         * Scanning gives up after 30 seconds, and the timer acts only if the state still says
         * scanning.
         */
        private const val SCAN_TIMEOUT_MS = 30_000L
        /**
         * After 30 seconds without a companion-device result, registration falls back to scanning
         * without it.
         */
        private const val CDM_TIMEOUT_MS = 30_000L
    }

    private val _uiState = MutableStateFlow(TagDetailUiState())
    val uiState: StateFlow<TagDetailUiState> = _uiState.asStateFlow()

    /**
     * Held so a new scan can cancel the previous timer and a completed connection can drop it.
     */
    private var scanTimeoutJob: Job? = null
    private var cdmTimeoutJob: Job? = null

    /**
     * With a buffer of one, emit does not suspend while a collector is still handling the previous
     * event; with no subscriber the event is dropped, as there is no replay.
     */
    private val _connectionFailedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val connectionFailedEvent: SharedFlow<Unit> = _connectionFailedEvent.asSharedFlow()

    /**
     * Read-only view of the injected flow, which this class also writes into directly when a MAC
     * is rejected.
     */
    val toastMessage: SharedFlow<String> = toastMessageFlow.asSharedFlow()

    // 저장된 MAC 주소와 스캔/연결 상태 관찰
    init {
        viewModelScope.launch {
            macAddressRepository.selectedMacAddress.collect { macAddress ->
                _uiState.update { it.copy(savedMacAddress = macAddress) }
            }
        }

        viewModelScope.launch {
            bleScanRepository.devices.collect { devices ->
                _uiState.update { it.copy(scannedDevices = devices) }
            }
        }

        viewModelScope.launch {
            // Every step is copied into the state first, and the checks below then read the state
            // that was just updated.
            bleConnectionRepository.connectionStep.collect { step ->
                _uiState.update { it.copy(connectionStep = step) }

                // 연결 단계에 따라 상태 업데이트
                if (step == ConnectionStep.COMPLETED && _uiState.value.isRegistering) {
                    // Completion during a registration ends the scan timer, since the scan phase
                    // is over.
                    scanTimeoutJob?.cancel()
                    val connectedMac = bleConnectionRepository.connectedDeviceMac.value
                    // Registration is marked complete only when a connected MAC is reported;
                    // otherwise isRegistering stays true.
                    if (connectedMac != null) {
                        _uiState.update { it.copy(isRegistering = false, isConnected = true, registrationComplete = true) }
                        Log.i(TAG, "Tag connection completed: $connectedMac")
                    }
                }

                // 등록 중 연결 실패(DISCONNECTED) → 에러 이벤트 발행
                if (step == ConnectionStep.DISCONNECTED
                    && _uiState.value.isRegistering
                    && !_uiState.value.isScanning
                    && !_uiState.value.isCdmRegistering) {
                    // The guard above keeps the DISCONNECTED step seen while still scanning or
                    // waiting on the companion step from counting as a failure, so only a link
                    // lost after the device was found raises the event.
                    Log.i(TAG, "GATT connection failed, emitting failure event")
                    _connectionFailedEvent.emit(Unit)
                }
            }
        }

        viewModelScope.launch {
            bleConnectionRepository.connectedDeviceMac.collect { macAddress ->
                _uiState.update { it.copy(connectedDeviceMac = macAddress) }
            }
        }

        viewModelScope.launch {
            // Only acted on while the companion step is pending; clearing the flag first means a
            // later CDM timeout finds it false and does not start a second scan.
            companionDeviceRepository.cdmPreRegistrationDone.collect { macAddress ->
                if (_uiState.value.isCdmRegistering) {
                    Log.i(TAG, "CDM pre-registration done for: $macAddress, starting GATT scan")
                    _uiState.update { it.copy(isCdmRegistering = false) }
                    foregroundServiceController.startService(
                        deviceName = "Tag: $macAddress",
                        macAddress = macAddress
                    )
                    startScan(macAddress)
                }
            }
        }
    }

    /**
     * 태그 스캔 시작
     */
    fun startScan(macAddress: String) {
        // An invalid MAC only produces a toast and changes no state.
        if (!MassTagUuidConverter.isValidMacAddress(macAddress)) {
            viewModelScope.launch {
                toastMessageFlow.emit("잘못된 MAC 주소입니다")
            }
            return
        }

        val normalizedMac = MassTagUuidConverter.normalizeMacAddress(macAddress)
        Log.i(TAG, "Starting scan for MAC: $normalizedMac")

        // 기기 발견 시 콜백 설정
        bleScanRepository.setOnDeviceFoundListener { device ->
            Log.i(TAG, "Device found: ${device.address}, connecting...")
            // The scan is stopped before connecting, so the listener handles the scan for one MAC
            // and ends it.
            bleScanRepository.stopScan()
            // The scan is over: the screen shows the connection steps, and a connection failure
            // is reported as soon as the link drops, not at the scan timeout.
            _uiState.update { it.copy(isScanning = false) }
            bleConnectionRepository.connectToDevice(device)
        }

        // Set before the scan starts so the timeout and the DISCONNECTED guard in init both see an
        // active scan.
        _uiState.update { it.copy(isScanning = true) }

        // 스캔 시작
        bleScanRepository.startScan(normalizedMac)

        // 타임아웃
        scanTimeoutJob?.cancel()
        // After 30 seconds the timer checks isScanning. If the device was found at, for example, 5
        // seconds, the flag is already false and nothing happens; otherwise the scan stops and a
        // failure is emitted.
        scanTimeoutJob = viewModelScope.launch {
            delay(SCAN_TIMEOUT_MS)
            if (_uiState.value.isScanning) {
                bleScanRepository.stopScan()
                _uiState.update { it.copy(isScanning = false) }
                Log.i(TAG, "Scan timeout for: $normalizedMac, emitting failure event")
                _connectionFailedEvent.emit(Unit)
            }
        }
    }

    /**
     * 태그 등록 (연결)
     * 1. MAC 주소 저장 + 알림 기록
     * 2. CDM 미등록 시 CDM 사전 등록 요청 → 완료되면 스캔 시작
     * 3. CDM 등록 타임아웃 시 CDM 없이 스캔 시작
     */
    fun registerTag(macAddress: String) {
        // Same check as startScan; nothing is saved for an invalid MAC.
        if (!MassTagUuidConverter.isValidMacAddress(macAddress)) {
            viewModelScope.launch {
                toastMessageFlow.emit("잘못된 MAC 주소입니다")
            }
            return
        }

        val normalizedMac = MassTagUuidConverter.normalizeMacAddress(macAddress)

        // isRegistering must be true before any step, because the completion and failure checks in
        // init only act during a registration.
        _uiState.update { it.copy(isRegistering = true, isConnected = false, registrationComplete = false) }

        // 1. MAC 주소 저장 + 알림 기록
        macAddressRepository.saveMacAddress(normalizedMac)
        // The state is also set directly below, so the screen shows the MAC without waiting for
        // the repository flow.
        macAddressRepository.setSelectedMacAddress(normalizedMac)
        _uiState.update { it.copy(savedMacAddress = normalizedMac) }

        // Save tag notification
        notificationRepository.addNotification(
            Notification(
                id = UUID.randomUUID().toString(),
                title = "TAG 등록",
                description = normalizedMac,
                timestamp = System.currentTimeMillis(),
                type = NotificationType.TAG
            )
        )

        // 2. CDM 미등록 시 CDM 사전 등록 요청
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && companionDeviceRepository.isAvailable()
            && !companionDeviceRepository.isDeviceAssociated(normalizedMac)
        ) {
            // This path is taken only on API 31 or newer, when the companion service is available
            // and the MAC is not yet associated.
            Log.i(TAG, "CDM-first: requesting CDM pre-registration for $normalizedMac")
            // While this flag is true, a DISCONNECTED step is not a failure. The pre-registration
            // result and the timeout race on this flag, and whichever clears it first starts the
            // scan.
            _uiState.update { it.copy(isCdmRegistering = true) }

            // CDM 사전 등록 요청
            viewModelScope.launch {
                // Emitting runs in a coroutine because the repository call may suspend.
                companionDeviceRepository.emitCdmPreRegistrationRequest(normalizedMac)
            }

            // CDM 등록 타임아웃 (30초) - 초과 시 CDM 없이 스캔으로 fallback
            cdmTimeoutJob?.cancel()
            // Fallback: the same service start and scan as the pre-registration result, run only
            // if that result has not arrived.
            cdmTimeoutJob = viewModelScope.launch {
                delay(CDM_TIMEOUT_MS)
                if (_uiState.value.isCdmRegistering) {
                    Log.w(TAG, "CDM pre-registration timeout, proceeding without CDM")
                    _uiState.update { it.copy(isCdmRegistering = false) }
                    foregroundServiceController.startService(
                        deviceName = "Tag: $normalizedMac",
                        macAddress = normalizedMac
                    )
                    startScan(normalizedMac)
                }
            }
        } else {
            // Without the companion step, the service and the scan start at once.
            Log.i(TAG, "CDM not needed for $normalizedMac, starting scan directly")
            foregroundServiceController.startService(
                deviceName = "Tag: $normalizedMac",
                macAddress = normalizedMac
            )
            startScan(normalizedMac)
        }
    }

    /**
     * 백그라운드로 전환
     */
    fun continueInBackground(macAddress: String) {
        Log.i(TAG, "Continuing in background for: $macAddress")
        // The flags are cleared before disconnecting, so the resulting DISCONNECTED step does not
        // raise a failure. The macAddress argument is used only for logging.
        _uiState.update { it.copy(isScanning = false, isRegistering = false) }
        bleScanRepository.stopScan()
        bleConnectionRepository.disconnect()
    }

    /**
     * 태그 삭제
     */
    fun deleteTag() {
        // Without a saved MAC there is nothing to delete.
        val macAddress = _uiState.value.savedMacAddress ?: return
        Log.i(TAG, "Deleting tag: $macAddress")

        // Deletion is left to the use case; the fields below are reset here so the screen shows no
        // tag or connection.
        deleteTagUseCase.execute(macAddress)

        // 상태 초기화
        _uiState.update {
            it.copy(
                savedMacAddress = null,
                isConnected = false,
                connectedDeviceMac = null,
                connectionStep = ConnectionStep.DISCONNECTED
            )
        }
    }

    /**
     * 연결 중지
     */
    fun stopConnection() {
        Log.i(TAG, "Stopping connection")
        // Both timeouts are cancelled so neither can start a fallback scan or emit a failure after
        // the user stops, and a pending companion-device step is dropped so its late completion
        // starts nothing either.
        scanTimeoutJob?.cancel()
        cdmTimeoutJob?.cancel()
        bleScanRepository.stopScan()
        bleConnectionRepository.disconnect()
        _uiState.update {
            it.copy(
                isScanning = false,
                isRegistering = false,
                isCdmRegistering = false
            )
        }
    }

    /**
     * 블루투스 상태 확인
     */
    fun isBluetoothEnabled(): Boolean {
        // Read on each call rather than observed, so callers get the adapter's state at that
        // moment.
        return bluetoothAdapter.isEnabled
    }

}
