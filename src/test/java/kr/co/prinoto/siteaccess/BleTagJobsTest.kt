/*
 * Drives the real activity under Robolectric against stub BLE tags, a stub camera and the REST
 * stub to check the tag jobs end to end. It covers QR registration through the companion device
 * chooser, connecting and authenticating, low battery alerts, Bluetooth and bond broadcasts shown
 * as toasts, scan timeouts, and reconnecting after the chooser. Every test reaches the screen
 * through startHome, which openTagDetail and scanTagQr build on. Timeouts are reached by advancing
 * the paused main looper with passTime. setUp grants permissions and turns the adapter on before
 * any activity is launched.
 */
package kr.co.prinoto.siteaccess

import android.Manifest
import android.app.Application
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.AssociationInfo
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.net.MacAddress
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.service.BluetoothForegroundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import stubs.BleTagStub
import stubs.CameraStub
import stubs.RestStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class BleTagJobsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Robolectric's shadowed default adapter; the tag stubs are built on it, so their devices and
     * GATTs can be read back through shadowOf.
     */
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * The same file and keys that the app's selected MAC is later read from; startHome writes into
     * it directly.
     */
    private val macPrefs = app.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)
    /**
     * Created with the test instance, so the REST stub is running before any launch; tearDown
     * closes it after the activity.
     */
    private val server = RestStubServer()
    /**
     * lateinit, so each test must launch through startHome before tearDown reads it.
     */
    private lateinit var scenario: ActivityScenario<SiteAccessMainActivity>

    /** The app's BLE singletons, as the Hilt graph hands them to its services. */
    private val ble by lazy { Robolectric.buildService(BluetoothForegroundService::class.java).create().get() }

    @Before
    fun setUp() {
        // Scan, connect and camera permissions are granted before any activity starts.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA
        )
        // Bluetooth starts on; the broadcast test later sends its own off and on changes.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    @After
    fun tearDown() {
        // The activity is closed before the server it may still be talking to.
        scenario.close()
        server.close()
    }

    /**
     * With savedMac, the saved set and the selected MAC are written before launch, so the app
     * finds the tag already saved when it starts.
     */
    private fun startHome(savedMac: String? = null) {
        savedMac?.let {
            // commit writes synchronously, so the values are on disk before the activity reads
            // them.
            macPrefs.edit().putStringSet("saved_mac_addresses", setOf(it)).putString("selected_mac_address", it).commit()
        }
        scenario = ActivityScenario.launch(Intent(app, SiteAccessMainActivity::class.java))
        compose.waitForHome()
        // 확인 is pressed and then the Tag 관리 card; every test that uses this helper starts from
        // that state.
        compose.onNodeWithText("확인").performClick()
        compose.onNodeWithText("Tag 관리").performClick()
    }


    /** Home with [mac] saved, then its tag card's "재연결" opens the tag detail screen. */
    private fun openTagDetail(mac: String) {
        // The saved MAC is what gives Home a tag card with a 재연결 button.
        startHome(savedMac = mac)
        compose.onNodeWithText("재연결").performClick()
        // The detail screen is taken as open once 저장된 Tag is on screen.
        compose.waitForText("저장된 Tag")
    }

    /**
     * Advances the main looper's clock by the given seconds, running delayed work such as scan and
     * authentication timeouts, then lets Compose settle.
     */
    private fun passTime(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        compose.waitForIdle()
    }

    /** Home, then "등록" and the camera shows [tag]'s QR code: registration starts. */
    private fun scanTagQr(tag: BleTagStub) {
        // Starts without a saved tag, so registration begins from an empty list.
        startHome()
        compose.onNodeWithText("등록").performClick()
        compose.waitForText("TAG의 QR 코드를 화면에 비춰주세요")
        // Puts a frame encoding the tag's MAC in front of the activity's scanner.
        scenario.onActivity { CameraStub.show(it, CameraStub.frame(tag.mac)) }
        compose.waitForIdle()
    }

    @Test
    fun aScannedMacRegistersConnectsAndHomeShowsTheTagConnectedWithItsLowBatteryOnce() {
        // A battery of 20 is low enough to raise the single alert checked below.
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:07", battery = 20)
        scanTagQr(tag)
        // Registration first asks the companion device manager; the user picks the tag, then it scans.
        assertTrue(!ble.bleScanRepository.isScanning)
        // openChooser reports the device as found, associate adds the association, and the OK
        // result hands the tag back to the activity.
        chooserResult(openChooser(), Activity.RESULT_OK, associate(tag))
        // Once associated, the app observes the tag's presence under its MAC.
        assertEquals(tag.mac, shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).lastObservingDevicePresenceDeviceAddress)
        assertTrue(ble.bleScanRepository.isScanning)

        // The running scan only finds the tag once the stub advertises.
        tag.advertise()
        compose.waitForIdle()
        assertTrue(tag.acceptConnection())
        assertEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        assertEquals(tag.mac, ble.bleConnectionRepository.connectedDeviceMac.value)
        // Completing the connection stores the tag as the selected MAC.
        assertEquals(tag.mac, macPrefs.getString("selected_mac_address", null))

        // Connecting shows the finished registration, then returns to Home.
        compose.waitForText("Tag 관리")
        compose.onNodeWithText("Tag 관리").performClick()
        compose.waitForText("연결됨")
        compose.onNodeWithText("20%").assertExists()
        // One alert after the 20% reading.
        assertEquals(1, lowBatteryAlerts())
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Only notifications mentioning 배터리 are kept, so other notifications do not affect the
        // check.
        assertEquals(listOf("TAG 배터리가 20%입니다. 배터리 교체를 권장합니다."),
            shadowOf(notifications).allNotifications.map { shadowOf(it).contentText.toString() }.filter { "배터리" in it })

        // A later, lower reading updates the card but raises no second alert.
        ble.bleScanRepository.startBatteryScan(tag.mac)
        // 18% is still low and the card shows it, but the alert count stays at one.
        tag.battery = 18
        tag.advertise()
        compose.waitForText("18%")
        assertEquals(1, lowBatteryAlerts())
    }

    @Test
    fun aFoundTagThatDropsTheLinkShowsTheFailureAtOnce() {
        // A tag built with answers = false, so the connection does not complete on its own.
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:0A", answers = false)
        scanTagQr(tag)
        chooserResult(openChooser(), Activity.RESULT_OK, associate(tag))
        tag.advertise()
        compose.waitForIdle()
        tag.acceptConnection()

        // The disconnection is reported on the last GATT the app opened to the device; the retry
        // message must show without advancing time.
        shadowOf(shadowOf(tag.device).bluetoothGatts.last()).notifyDisconnection(tag.mac)
        compose.waitForIdle()
        compose.onNodeWithText("한번 더 시도해 보겠습니다.").assertExists()
    }

    /**
     * Counts 배터리 부족 entries in the stored notification JSON; a missing key reads as "" and gives
     * 0.
     */
    private fun lowBatteryAlerts() = Regex("배터리 부족").findAll(
        app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).getString("notifications_json", "")!!
    ).count()

    @Test
    fun bluetoothAndBondBroadcastsReachTheScreenAsToasts() {
        // Any screen showing the toasts would do; the detail screen of a saved tag is used.
        openTagDetail("AA:BB:CC:DD:EE:01")

        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        compose.waitForIdle()
        assertEquals("블루투스가 꺼졌습니다.", ShadowToast.getTextOfLatestToast())
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        compose.waitForIdle()
        assertEquals("블루투스가 켜졌습니다.", ShadowToast.getTextOfLatestToast())

        // A bond change from bonding to bonded for the saved tag gives the pairing-complete toast.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"))
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING))
        compose.waitForIdle()
        assertEquals("✅ 페어링 완료 - 연결 중...", ShadowToast.getTextOfLatestToast())

        // Unbonding with nothing bonded says so.
        ble.bleConnectionRepository.unbond()
        compose.waitForIdle()
        assertEquals("본딩된 기기를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast())

        // Other paired devices keep their pairing: only the saved tag is unbonded.
        val headphones = adapter.getRemoteDevice("11:22:33:44:55:66")
        // Only the headphones are bonded, not the saved tag, so unbond still finds nothing to
        // unbond.
        shadowOf(headphones).setCreatedBond(true)
        shadowOf(adapter).setBondedDevices(setOf(headphones))
        ble.bleConnectionRepository.unbond()
        compose.waitForIdle()
        assertEquals("본딩된 기기를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast())
        val tag = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        // Once the saved tag is in the bonded set, unbond picks it by MAC and leaves the
        // headphones alone.
        shadowOf(tag).setCreatedBond(true)
        shadowOf(adapter).setBondedDevices(setOf(headphones, tag))
        ble.bleConnectionRepository.unbond()
        compose.waitForIdle()
        assertEquals("AA:BB:CC:DD:EE:01 본딩 해제 중...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongPasswordOrASilentTagNeverCompletesAndTheToastShows() {
        openTagDetail("AA:BB:CC:DD:EE:01")

        compose.onNodeWithText("연결").performClick()
        // A stub that advertises the saved MAC but with a different password, so authentication
        // must fail.
        val impostor = BleTagStub(adapter, "AA:BB:CC:DD:EE:01", password = "other")
        impostor.advertise()
        compose.waitForIdle()
        impostor.acceptConnection()
        compose.waitForIdle()
        assertNotEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        assertEquals("❌ 인증 실패: 비밀번호가 올바르지 않습니다", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("연결").performClick()
        // The second attempt uses a tag that does not answer, so it can only end by timeout.
        val silent = BleTagStub(adapter, "AA:BB:CC:DD:EE:01", answers = false)
        silent.advertise()
        compose.waitForIdle()
        silent.acceptConnection()
        // 11 s is past the 10 s authentication timeout, so the timeout toast is the latest one.
        passTime(11)
        assertNotEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        assertEquals("인증 응답 타임아웃", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTagThatNeedsPairingIsPairedAndAuthenticatedOnTheSameLink() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:01", needsBond = true)
        // Associated beforehand, so the connection is not dropped for the association.
        associate(tag)
        openTagDetail(tag.mac)
        compose.onNodeWithText("연결").performClick()
        tag.advertise()
        compose.waitForIdle()
        tag.acceptConnection()
        // The user takes 9 s to accept the pairing; the first password's 10 s timeout must not end the link.
        passTime(9)
        // The pairing finishes at 9 s, before the first password's 10 s run out.
        tag.pair()
        // 2 s more makes 11 s, past that first timeout; completing anyway shows the timeout did
        // not end the link.
        passTime(2)
        tag.answer()
        compose.waitForIdle()
        assertEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        // A single GATT shows that pairing and authentication ran on one link, with no reconnect.
        assertEquals(1, shadowOf(tag.device).bluetoothGatts.size)
    }

    @Test
    fun aBatteryScanEndedByStopScanLeavesTheNextScanToConnect() {
        openTagDetail("AA:BB:CC:DD:EE:01")
        ble.bleScanRepository.startBatteryScan("AA:BB:CC:DD:EE:01")
        // The battery scan is ended through stopScan rather than by a connection.
        ble.bleScanRepository.stopScan()

        compose.onNodeWithText("연결").performClick()
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:01")
        tag.advertise()
        compose.waitForIdle()
        // The next connect scan must still find the tag and connect.
        assertTrue(tag.acceptConnection())
    }

    @Test
    fun withNoTagInRangeTheScanTimesOut() {
        openTagDetail("AA:BB:CC:DD:EE:01")
        compose.onNodeWithText("연결").performClick()
        compose.waitForIdle()
        // 연결 starts a scan; with no tag advertising nothing ends it early.
        assertTrue(ble.bleScanRepository.isScanning)

        // 31 s is long enough for the scan timeout to fire.
        passTime(31)
        assertTrue(!ble.bleScanRepository.isScanning)
        assertEquals("타겟 디바이스를 찾지 못했습니다. (MAC: AA:BB:CC:DD:EE:01)", ShadowToast.getTextOfLatestToast())
    }

    /** Connects the saved tag from the tag detail screen; not associated yet, the app drops the link for the association. */
    private fun connectUpToTheAssociation(tag: BleTagStub) {
        openTagDetail(tag.mac)
        compose.onNodeWithText("연결").performClick()
        tag.advertise()
        compose.waitForIdle()
        tag.acceptConnection()
        compose.waitForIdle()
        // The tag has no association yet, so after connecting the app drops the link and the step
        // goes back to DISCONNECTED.
        assertEquals(ConnectionStep.DISCONNECTED, ble.bleConnectionRepository.connectionStep.value)
    }

    /** [connectUpToTheAssociation], then the app asks the system, up to the companion device chooser. */
    private fun connectUpToTheChooser(tag: BleTagStub): ShadowActivity.IntentSenderRequest {
        connectUpToTheAssociation(tag)
        // The app's request to the system runs as delayed work, which these 2 s let run.
        passTime(2)
        // Empties the started-service queue, so the later single() checks only see services
        // started after the chooser.
        startedServices()
        return openChooser()
    }

    /** The system found the tag for the association the app asked for: the app shows the chooser. */
    private fun openChooser(): ShadowActivity.IntentSenderRequest {
        // Acts as the system finding the device: the callback gets an IntentSender, which the
        // activity starts for a result.
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).lastAssociationCallback.onDeviceFound(
            PendingIntent.getActivity(app, 0, Intent("chooser"), PendingIntent.FLAG_IMMUTABLE).intentSender
        )
        lateinit var request: ShadowActivity.IntentSenderRequest
        // The captured request carries the request code that chooserResult dispatches back on.
        scenario.onActivity { request = shadowOf(it).lastIntentSenderRequest }
        return request
    }

    /** The user picked [tag] in the chooser: the system associates it and hands it back. */
    private fun associate(tag: BleTagStub): Intent {
        // Registers an association for the tag's MAC in the shadow manager, as picking it in the
        // chooser would.
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation(
            AssociationInfo.Builder(1, 0, app.packageName).setDeviceMacAddress(MacAddress.fromString(tag.mac)).build()
        )
        // The result intent carries the device under EXTRA_DEVICE, as the chooser returns it.
        return Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, tag.device)
    }

    /**
     * generateSequence stops at the first null, so each call empties the queue and returns what
     * was started since the last call.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    private fun chooserResult(request: ShadowActivity.IntentSenderRequest, code: Int, data: Intent?) {
        // The result goes through the activity's own registry by request code, so it reaches
        // whichever activity instance is current.
        scenario.onActivity { it.activityResultRegistry.dispatchResult(request.requestCode, code, data) }
        compose.waitForIdle()
    }

    @Test
    fun theChoosersOkAssociatesObservesAndReconnects() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:08")
        val request = connectUpToTheChooser(tag)

        chooserResult(request, Activity.RESULT_OK, associate(tag))
        val cdm = app.getSystemService(CompanionDeviceManager::class.java)
        assertEquals(tag.mac, shadowOf(cdm).lastObservingDevicePresenceDeviceAddress)
        // Exactly one ACTION_UPDATE start, carrying the tag's MAC, is the reconnect.
        val reconnect = startedServices().single { it.action == "ACTION_UPDATE" }
        assertEquals(tag.mac, reconnect.getStringExtra("EXTRA_MAC_ADDRESS"))
    }

    @Test
    fun aChooserCancelledAfterTheActivityIsRecreatedStillReconnects() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:09")
        val request = connectUpToTheChooser(tag)
        // The activity is recreated while the chooser is open; the result must reach the new
        // instance.
        scenario.recreate()

        chooserResult(request, Activity.RESULT_CANCELED, null)
        // Even a cancelled result gives exactly one reconnect.
        val reconnect = startedServices().single { it.action == "ACTION_UPDATE" }
        assertEquals(tag.mac, reconnect.getStringExtra("EXTRA_MAC_ADDRESS"))
    }

    @Test
    fun anActivityRecreatedBeforeTheChooserOpensReconnectsTheTag() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:09")
        connectUpToTheAssociation(tag)
        // Drained before the recreate, so the reconnect found below can only come from the
        // recreated activity.
        startedServices()
        scenario.recreate()

        // The chooser never opened, yet the new activity still reconnects the tag.
        val reconnect = startedServices().single { it.action == "ACTION_UPDATE" }
        assertEquals(tag.mac, reconnect.getStringExtra("EXTRA_MAC_ADDRESS"))
    }

    @Test
    fun cancellingTheChooserReconnectsWithoutAssociating() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:09")
        val request = connectUpToTheChooser(tag)

        chooserResult(request, Activity.RESULT_CANCELED, null)
        val reconnect = startedServices().single { it.action == "ACTION_UPDATE" }
        assertEquals(tag.mac, reconnect.getStringExtra("EXTRA_MAC_ADDRESS"))
        // Cancelling adds no association, so no presence is observed.
        assertEquals(null, shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).lastObservingDevicePresenceDeviceAddress)
    }
}
