/*
 * Builds and maintains the home screen state. On construction it fills that state from cached
 * user, recent-entry and saved-MAC data without using the network. It then keeps the tag card in
 * sync by combining the BLE connection step with the selected MAC, and combining scanned devices
 * with the connected MAC for the battery level. It starts the NFC card foreground service when the
 * card is neither ACTIVE nor STARTING. Network calls happen only when a card is expanded. Every
 * writer changes the single `_uiState` through `update`, and `lowBatteryAlertShown` limits the
 * low-battery alert to once until the tag is deleted.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.qualifiers.ApplicationContext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.domain.repository.MacAddressRepository
import kr.co.prinoto.siteaccess.config.McardConfig
import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.domain.model.ApiResult
import kr.co.prinoto.siteaccess.domain.model.MobileCardCredentials
import kr.co.prinoto.siteaccess.domain.model.MobileCardStatus
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository
import kr.co.prinoto.siteaccess.domain.usecase.DeleteTagUseCase
import kr.co.prinoto.siteaccess.presentation.components.CardType

/**
 * Uses the Hilt application context, so notification and service calls are not tied to any one
 * activity.
 */
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val bleConnectionRepository: BleConnectionRepository,
    private val bleScanRepository: BleScanRepository,
    private val macAddressRepository: MacAddressRepository,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val foregroundServiceController: IForegroundServiceController,
    private val mobileCardRepository: MobileCardRepository,
    private val apiRepository: ApiRepository,
    private val deleteTagUseCase: DeleteTagUseCase,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"
        /**
         * Inclusive upper bound of the alert range `1..30`: a reading of 30 alerts, 31 does not,
         * and 0 does not, because 0 is also the placeholder battery level of a freshly built tag.
         */
        private const val LOW_BATTERY_THRESHOLD = 30
        /**
         * A fixed ID means each `notify` replaces the earlier low-battery notification instead of
         * adding a second one.
         */
        private const val LOW_BATTERY_NOTIFICATION_ID = 1002
        private const val LOW_BATTERY_CHANNEL_ID = "low_battery_alert_channel"
        /**
         * Formats `lastCommunication` as year.month.day hour:minute in 24-hour time, using the
         * locale that was the default when the companion was first initialised.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    }

    /**
     * Fetched once and shared by channel creation and `showLowBatteryNotification`.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Held only in memory for this ViewModel instance: it is set by the first low reading and
     * cleared only by `deleteTag`, so a new instance starts with it false again.
     */
    private var lowBatteryAlertShown = false

    /**
     * Single source of UI state; each writer copies the current value inside `update`, so fields
     * written by other coroutines are not lost.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // 일회성 이벤트 (Toast 등)
    private val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    /**
     * The channel is created before battery observation can post a notification. At start the
     * service is activated without the NFC availability check that `recheckNfcStatus` applies.
     */
    init {
        createLowBatteryNotificationChannel()
        // 캐시된 로컬 데이터 표시 (네트워크 요청 없음)
        loadData()
        // BLE 태그 연결 상태 관찰
        observeBleConnectionState()
        // 배터리 잔량 관찰
        observeBatteryLevel()
        // NFC 카드 서비스 상태 확인
        checkNfcStatus()
        // Foreground Service 활성화
        activateNfcCardService()
    }

    /**
     * 캐시된 로컬 데이터를 UiState 에 반영. net X.
     */
    private fun loadData() {
        // Reads only the repository cache, so the initial render does not wait for the network.
        val cachedUser = apiRepository.getCachedUser()

        _uiState.update {
            it.copy(
                user = cachedUser,
                recentEntry = apiRepository.getCachedRecentEntry()
            )
        }

        // Builds the tag card from the saved MAC, so it shows before any BLE event arrives.
        loadLocalTagState()
    }

    /**
     * SharedPreferences 의 등록된 MAC 주소로 즉시 TAG 상태 복원
     */
    private fun loadLocalTagState() {
        // Takes a one-time snapshot of the flow's current value; later changes arrive through
        // `observeBleConnectionState`.
        val savedMacAddress = macAddressRepository.selectedMacAddress.value

        // Replaces any existing tag with a placeholder whose id is empty, battery is 0 and
        // timestamp is now. With a saved MAC the status is CONNECTING; without one, `tagId` is "-"
        // and the status is NOT_REGISTERED.
        _uiState.update { state ->
            state.copy(
                tag = Tag(
                    id = "",
                    tagId = savedMacAddress ?: "-",
                    batteryLevel = 0,
                    lastCommunication = DATE_FORMAT.format(Date()),
                    connectionStatus = if (savedMacAddress != null) ConnectionStatus.CONNECTING else ConnectionStatus.NOT_REGISTERED
                )
            )
        }
    }

    /**
     * 사용자 정보 로드
     */
    private fun loadUserData() {
        // Runs in `viewModelScope`, so the request is cancelled when the ViewModel is cleared.
        // Each expansion of the card triggers a new request.
        viewModelScope.launch {
            when (val result = apiRepository.getMe()) {
                is ApiResult.Success -> {
                    // On success the recent entry is re-read from the cache in the same state
                    // update as the user.
                    _uiState.update {
                        it.copy(
                            user = result.data,
                            recentEntry = apiRepository.getCachedRecentEntry()
                        )
                    }
                }
                is ApiResult.Error -> {
                    Log.w(TAG, "Failed to load user: ${result.error.code}")
                    // All loaders share one `errorMessage` field, so the last failure overwrites
                    // earlier ones until `dismissError` clears it.
                    _uiState.update { it.copy(errorMessage = result.error.message) }
                }
            }
        }
    }

    /**
     * 차량 정보 로드
     */
    private fun loadVehicle() {
        viewModelScope.launch {
            // Same success and error handling as `loadUserData`, but writes only the `vehicle`
            // field.
            when (val result = apiRepository.getMyVehicle()) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(vehicle = result.data) }
                }
                is ApiResult.Error -> {
                    Log.w(TAG, "Failed to load vehicle: ${result.error.code}")
                    _uiState.update { it.copy(errorMessage = result.error.message) }
                }
            }
        }
    }

    /**
     * 식권 QR 로드
     */
    private fun loadMealQr() {
        viewModelScope.launch {
            // Same success and error handling as `loadUserData`, but writes only the `mealQr`
            // field.
            when (val result = apiRepository.getMealQr()) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(mealQr = result.data) }
                }
                is ApiResult.Error -> {
                    Log.w(TAG, "Failed to load meal QR: ${result.error.code}")
                    _uiState.update { it.copy(errorMessage = result.error.message) }
                }
            }
        }
    }

    /**
     * BLE 연결 상태 관찰
     */
    private fun observeBleConnectionState() {
        viewModelScope.launch {
            // `combine` emits nothing until both flows have a value, then re-emits the latest pair
            // whenever either one changes.
            combine(
                bleConnectionRepository.connectionStep,
                macAddressRepository.selectedMacAddress
            ) { step, macAddress ->
                Pair(step, macAddress)
            }.collect { (step, macAddress) ->
                if (macAddress == null) {
                    // Only tagId and connectionStatus are reset. Battery and lastCommunication keep their old
                    // values, and a null tag stays null.
                    _uiState.update { state ->
                        state.copy(tag = state.tag?.copy(tagId = "-", connectionStatus = ConnectionStatus.NOT_REGISTERED))
                    }
                    // With no selected MAC the connection step is ignored, so a late DISCONNECTED
                    // event cannot overwrite NOT_REGISTERED.
                    return@collect
                }

                // This when has no else branch, so adding a ConnectionStep value stops compilation
                // until it is mapped here. DISCONNECTED shows DISCONNECTED, whose "재연결" button
                // opens the tag detail screen.
                val tagStatus = when (step) {
                    // Only a completed handshake counts as CONNECTED. For example, AUTHENTICATING
                    // still shows CONNECTING.
                    ConnectionStep.COMPLETED        -> ConnectionStatus.CONNECTED
                    ConnectionStep.CONNECTING,
                    ConnectionStep.DISCOVERING_SERVICES,
                    ConnectionStep.AUTHENTICATING   -> ConnectionStatus.CONNECTING
                    ConnectionStep.DISCONNECTED     -> ConnectionStatus.DISCONNECTED
                }

                // An existing tag keeps its id, battery and timestamp, and only its MAC and status
                // change. When the tag is null a new one is built with battery 0 and the current
                // time.
                _uiState.update { state ->
                    state.copy(
                        tag = state.tag?.copy(
                            tagId = macAddress,
                            connectionStatus = tagStatus
                        ) ?: Tag(
                            id = "",
                            tagId = macAddress,
                            batteryLevel = 0,
                            lastCommunication = DATE_FORMAT.format(Date()),
                            connectionStatus = tagStatus
                        )
                    )
                }
            }
        }
    }

    /**
     * 배터리 잔량 관찰
     */
    private fun observeBatteryLevel() {
        viewModelScope.launch {
            // Battery readings come from scan results, while the connection repository identifies
            // which scanned device is the connected tag.
            combine(
                bleScanRepository.devices,
                bleConnectionRepository.connectedDeviceMac
            ) { devices, connectedMac ->
                Pair(devices, connectedMac)
            }.collect { (devices, connectedMac) ->
                if (connectedMac == null) return@collect

                // The match ignores case, so MAC strings written in upper and lower case still
                // pair up.
                val connectedDevice = devices.find {
                    it.device.address.equals(connectedMac, ignoreCase = true)
                }
                // If the connected device is not among the scan results or has no battery value,
                // the emission is dropped and the tag keeps its previous reading.
                val batteryLevel = connectedDevice?.batteryLevel ?: return@collect

                // Changes only an existing tag, so a null tag stays null. The timestamp is
                // refreshed on every matching emission, even when the level has not changed.
                _uiState.update { state ->
                    state.copy(
                        tag = state.tag?.copy(
                            batteryLevel = batteryLevel,
                            lastCommunication = DATE_FORMAT.format(Date())
                        )
                    )
                }

                // Example: a reading of 25 with the flag false posts an alert and sets the flag,
                // so a later reading of 20 posts nothing. A reading of 0 never alerts.
                if (batteryLevel in 1..LOW_BATTERY_THRESHOLD && !lowBatteryAlertShown) {
                    lowBatteryAlertShown = true
                    showLowBatteryNotification(batteryLevel)
                }
            }
        }
    }

    /**
     * NFC 카드 서비스 활성화 (Foreground Service 시작)
     */
    private fun activateNfcCardService() {
        Log.i(TAG, "┌─── activateNfcCardService ───")
        // Reads a snapshot of the card status; the decision below uses this value, not any later
        // one.
        val currentStatus = mobileCardRepository.cardState.value.status
        Log.d(TAG, "│ 현재 카드 상태: $currentStatus")

        val loginMid = apiRepository.getMid()
        val savedCredentials = mobileCardRepository.getSavedCredentials()

        // Precedence: the login MID paired with the config MKEY, then saved credentials, then both
        // config defaults.
        val credentials = when {
            loginMid != null -> {
                Log.d(TAG, "│ 로그인 API MID 사용")
                MobileCardCredentials(mKey = McardConfig.MKEY, mid = loginMid)
            }
            savedCredentials != null -> {
                Log.d(TAG, "│ 저장된 자격증명 사용")
                savedCredentials
            }
            else -> {
                Log.d(TAG, "│ 저장된 자격증명 없음 → McardConfig 기본값 사용")
                MobileCardCredentials(
                    mKey = McardConfig.MKEY,
                    mid = McardConfig.MID
                )
            }
        }

        // Logs only the first 6 and last 4 characters of the key.
        Log.d(TAG, "│ MKEY: ${credentials.mKey.take(6)}***${credentials.mKey.takeLast(4)}")
        Log.d(TAG, "│ MID: ${credentials.mid}")

        // The service is started for every status other than ACTIVE or STARTING, so repeated calls
        // while it is starting or running do nothing.
        val shouldStartService = currentStatus != MobileCardStatus.ACTIVE &&
                                  currentStatus != MobileCardStatus.STARTING

        if (shouldStartService) {
            Log.i(TAG, "│ 카드 서비스 활성화 시작 (현재: $currentStatus → ACTIVE)")
            // Credentials are persisted only on the start path, and always before the start intent
            // is sent.
            mobileCardRepository.saveCredentials(credentials)
            // The intent is addressed to `NfcCardForegroundService` by class name and carries the
            // literal action "ACTION_START".
            val intent = Intent(context, kr.co.prinoto.siteaccess.service.NfcCardForegroundService::class.java).apply {
                action = "ACTION_START"
            }
            // On API 26 and above a service started this way must call `startForeground` promptly,
            // or the system stops the app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            Log.i(TAG, "└─── activateNfcCardService: NfcCardForegroundService 시작 ✓")
        } else {
            Log.i(TAG, "│ 이미 ACTIVE 상태 → 스킵")
            Log.i(TAG, "└─── activateNfcCardService 스킵")
        }
    }

    /**
     * NFC 카드 서비스 상태 확인
     */
    private fun checkNfcStatus() {
        // Both flags are read again on every call and copied into the state in one update.
        val isAvailable = mobileCardRepository.isNfcAvailable()
        val isEnabled = mobileCardRepository.isNfcEnabled()
        Log.d(TAG, "checkNfcStatus: available=$isAvailable, enabled=$isEnabled")

        _uiState.update {
            it.copy(
                isNfcAvailable = isAvailable,
                isNfcEnabled = isEnabled
            )
        }
    }

    /**
     * NFC 상태 재확인 (외부에서 호출 가능)
     */
    fun recheckNfcStatus() {
        checkNfcStatus()
        // NFC가 활성화되면 서비스 시작
        if (_uiState.value.isNfcAvailable && _uiState.value.isNfcEnabled) {
            // `activateNfcCardService` skips its start if the card is already ACTIVE or STARTING,
            // so repeated rechecks do not restart the service.
            activateNfcCardService()
        }
    }

    /**
     * 에러 메시지 클리어
     */
    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * 연결된 태그 삭제
     */
    fun deleteTag() {
        // With no selected MAC the call does nothing, and the alert flag stays unchanged.
        val macAddress = macAddressRepository.selectedMacAddress.value ?: return

        Log.i(TAG, "Deleting tag: $macAddress")

        deleteTagUseCase.execute(macAddress)
        // Clearing the flag lets a newly registered tag raise its own low-battery alert.
        lowBatteryAlertShown = false

        // The id and lastCommunication are kept. Only registration fields and vehicleInfo are reset.
        _uiState.update { state ->
            state.copy(
                tag = state.tag?.copy(
                    tagId = "-",
                    batteryLevel = 0,
                    connectionStatus = ConnectionStatus.NOT_REGISTERED,
                    vehicleInfo = null
                )
            )
        }
    }

    /**
     * 카드 확장 시 해당 카드의 온라인 정보 조회
     */
    fun onCardExpanded(cardType: CardType) {
        // expandedCard is set before loading, so the UI switches cards even if the request fails.
        _uiState.update { it.copy(expandedCard = cardType) }

        // Each expansion sends a fresh request for that card; collapsing is not handled here.
        when (cardType) {
            CardType.MOBILE_PASS -> loadUserData()
            CardType.VEHICLE_ENTRY -> loadVehicle()
            CardType.MEAL_QR -> loadMealQr()
            // Tag management shows only BLE-driven state, so no request is made.
            CardType.TAG_MANAGEMENT -> {}
        }
    }

    /**
     * 저전력 알림 채널 생성
     */
    private fun createLowBatteryNotificationChannel() {
        // Notification channels exist only on API 26 and above; on older versions the builder's
        // channel ID is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                LOW_BATTERY_CHANNEL_ID,
                "TAG 배터리 알림",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "TAG 배터리 부족 알림을 표시합니다"
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * 저전력 알림 표시
     */
    private fun showLowBatteryNotification(batteryLevel: Int) {
        // NotificationRepository를 통해 알림 저장
        val notification = Notification(
            id = UUID.randomUUID().toString(),
            title = "배터리 부족",
            description = "TAG 배터리 $batteryLevel%",
            timestamp = System.currentTimeMillis(),
            type = NotificationType.TAG
        )
        // The alert is stored in the in-app notification list under a random UUID as type TAG,
        // separately from the system notification posted below.
        notificationRepository.addNotification(notification)
        // If the package has no launch activity, an empty intent is used instead.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent()
        // Tapping the notification starts the app in a new task and clears any existing task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot. FLAG_IMMUTABLE is
        // required on API 31 and above.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // `setAutoCancel` removes the notification once it is tapped. The priority only matters
        // below API 26, where channels do not exist.
        val systemNotification = NotificationCompat.Builder(context, LOW_BATTERY_CHANNEL_ID)
            .setContentTitle("TAG 배터리 부족")
            .setContentText("TAG 배터리가 $batteryLevel%입니다. 배터리 교체를 권장합니다.")
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Posting under the fixed ID replaces any earlier low-battery notification.
        notificationManager.notify(LOW_BATTERY_NOTIFICATION_ID, systemNotification)
    }
}
