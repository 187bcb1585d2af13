/*
 * Drives the whole app on Robolectric through Compose test queries: each test launches
 * SiteAccessMainActivity against a RestStubServer and asserts what the screens show after taps.
 * start() launches the activity and waits for the home screen. Most tests then close the NFC
 * dialog that covers the home screen before going anywhere else. Tests seed or read the app's
 * shared preferences files directly. Some change the stub server mid-test, by closing it or
 * setting its release, so the next request fails or returns other data.
 */
package kr.co.prinoto.siteaccess

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.RestStubServer

/**
 * Every test runs on Robolectric with the device qualifiers in PHONE_SCREEN, so resources resolve
 * as they would on that screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class SiteAccessAppTest {

    /**
     * An empty compose rule launches no activity itself. start() launches it through
     * ActivityScenario so each test can choose the intent, and the rule then finds the Compose
     * content of the running activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Adapter taken from the system BluetoothManager. Its shadow sets the on or off state the app
     * sees.
     */
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, and
     * tearDown closes it.
     */
    private val server = RestStubServer()
    /**
     * Set only by start(). The companion-device test closes one scenario and then launches a
     * second in its place.
     */
    private var scenario: ActivityScenario<SiteAccessMainActivity>? = null

    @Before
    fun setUp() {
        // Granted before any launch, so the app finds the scan and connect permissions already
        // held. The adapter is on by default, and only the companion-device test turns it off.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    @After
    fun tearDown() {
        // The activity closes first, then the server.
        scenario?.close()
        server.close()
    }

    /**
     * Launches with the given intent (the plain main activity by default) and blocks in
     * waitForHome until the home screen is up, so tests can assert on it at once.
     */
    private fun start(intent: Intent = Intent(app, SiteAccessMainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
        compose.waitForHome()
    }


    /**
     * Tests call this before navigating. With the NFC dialog still open, a second "확인" node (for
     * example the error dialog's button) would make the later single-node lookups ambiguous and
     * fail.
     */
    private fun closeNfcWarning() = compose.onNodeWithText("확인").performClick()

    @Test
    fun splashLogsInAndHomeShowsTheMobilePass() {
        start()

        // The name, employee number and latest entry come from the stub server's login response.
        // The double spaces must match the UI exactly, because onNodeWithText compares the whole
        // text by default.
        compose.onNodeWithText("홍길동").assertExists()
        compose.onNodeWithText("사번  E1001").assertExists()
        compose.onNodeWithText("최근 출입  2026.12.16 08:31 정문 입문").assertExists()
        // Robolectric's phone has no NFC: only the "not supported" dialog shows, and it closes.
        compose.onNodeWithText("이 기기는 NFC를 지원하지 않습니다.").assertExists()
        closeNfcWarning()
        // substring = true catches any wording of the NFC-off message. The last check then proves
        // that no other text on screen mentions NFC once the dialog is gone.
        compose.onNodeWithText("NFC 기능이 꺼져 있습니다.", substring = true).assertDoesNotExist()
        assertTrue(compose.screenText().none { it.contains("NFC") })
    }

    @Test
    fun eachCardExpandsWithWhatTheServerReturned() {
        start()
        closeNfcWarning()

        // Tapping a card expands it and requests its data, so the test waits for the plate number
        // rather than asserting at once.
        compose.onNodeWithText("이륜차 출입 관리").performClick()
        compose.waitForText("12가3456")

        compose.onNodeWithText("식권 QR").performClick()
        compose.waitForText("홍길동 (E1001)")
        // The QR image is found by its content description, which is the same text as the card
        // title.
        compose.onNodeWithContentDescription("식권 QR").assertExists()
    }

    @Test
    fun anApiErrorShowsTheErrorDialogUntilClosed() {
        start()
        closeNfcWarning()
        // The home screen has already loaded, so closing the server now makes only the next
        // request, the meal QR, fail as a network error.
        server.close()

        compose.onNodeWithText("식권 QR").performClick()
        compose.waitForText("네트워크 연결을 확인해주세요.")
        // Only the error dialog's button carries this text now, because the NFC dialog was closed
        // earlier.
        compose.onNodeWithText("확인").performClick()
        compose.onNodeWithText("네트워크 연결을 확인해주세요.").assertDoesNotExist()
    }

    @Test
    fun deletingTheTagAsksThenRemovesTheMacAndAddsANotification() {
        // Seeds the saved MAC set and the selected MAC in the preferences file the app reads.
        // commit() writes synchronously, so the values are in place before start().
        val macPrefs = app.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)
        macPrefs.edit().putStringSet("saved_mac_addresses", setOf("AA:BB:CC:DD:EE:01"))
            .putString("selected_mac_address", "AA:BB:CC:DD:EE:01").commit()
        start()
        closeNfcWarning()

        compose.onNodeWithText("Tag 관리").performClick()
        // Index 0 is the row's delete button. Once the confirmation dialog is open, a second "삭제"
        // node appears, and index 1 is the dialog's confirm button.
        compose.onAllNodesWithText("삭제")[0].performClick()
        compose.onNodeWithText("Tag 등록 해제").assertExists()
        compose.onAllNodesWithText("삭제")[1].performClick()
        // Lets the deletion and the notification write finish before the preferences are read
        // directly.
        compose.waitForIdle()

        assertNull(macPrefs.getString("selected_mac_address", null))
        // Notifications are kept as one JSON string, so the check looks for the title and the MAC
        // inside it instead of parsing it.
        val stored = app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).getString("notifications_json", "")!!
        assertTrue(stored.contains("TAG 등록 해제") && stored.contains("AA:BB:CC:DD:EE:01"))
    }

    @Test
    fun notificationsAreGroupedByDayFilteredAndEmptyStateShown() {
        // 86,400,000 ms. The second notification is two days older, so each one falls under its
        // own day header.
        val day = 24 * 60 * 60 * 1000L
        val notifications = listOf(
            Notification("1", "출입", "정문 입문", 1_766_000_000_000L, NotificationType.ENTRY),
            Notification("2", "공지", "정기 점검 안내", 1_766_000_000_000L - 2 * day, NotificationType.SYSTEM),
        )
        // Stored in the same kotlinx.serialization form the app writes, before launch, so the list
        // shows them.
        app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).edit()
            .putString("notifications_json", Json.encodeToString(notifications)).commit()
        start()
        closeNfcWarning()

        compose.onNodeWithContentDescription("Notifications").performClick()
        compose.waitForText("정기 점검 안내")
        // Each expected header is built with the same "M월 d일" pattern in the JVM default time
        // zone.
        val dayLabel = java.text.SimpleDateFormat("M월 d일", java.util.Locale.KOREA)
        notifications.forEach { compose.onNodeWithText(dayLabel.format(java.util.Date(it.timestamp))).assertExists() }

        // The TAG filter hides both seeded items (ENTRY and SYSTEM) and shows the empty message.
        // The "출입" filter then shows only the ENTRY one.
        compose.onNodeWithText("TAG").performClick()
        compose.onNodeWithText("TAG 알림이 없습니다").assertExists()
        compose.onNodeWithText("정문 입문").assertDoesNotExist()
        compose.onNodeWithText("출입").performClick()
        compose.onNodeWithText("정기 점검 안내").assertDoesNotExist()
        compose.onNodeWithText("정문 입문").assertExists()

        app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @Test
    fun settingsShowsBothVersionsAndOffersTheUpdateOnlyWhenTheyDiffer() {
        start()
        closeNfcWarning()

        compose.onNodeWithContentDescription("Menu").performClick()
        // The stub reports latest 1.1.0 against current 1.0.0, so the update button and its
        // confirm dialog appear, and cancel dismisses the dialog.
        compose.waitForText("최신버전 V 1.1.0")
        compose.onNodeWithText("현재버전 V 1.0.0").assertExists()
        compose.onNodeWithText("업데이트").performClick()
        compose.onNodeWithText("새로운 버전이 있습니다. 업데이트하시겠습니까?").assertExists()
        compose.onNodeWithText("취소").performClick()

        compose.onNodeWithContentDescription("Back").performClick()
        // With equal versions set on the stub, reopening settings fetches the release again, and
        // no update button is offered.
        server.setRelease("android", RestStubServer.Release("1.0.0", "1.0.0", null, null))
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForText("최신버전 V 1.0.0")
        compose.onNodeWithText("업데이트").assertDoesNotExist()

        compose.onNodeWithContentDescription("Back").performClick()
        // With the server closed, the next settings visit shows the error dialog titled "오류".
        server.close()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForText("네트워크 연결을 확인해주세요.")
        compose.onNodeWithText("오류").assertExists()
    }

    @Test
    fun manageCompanionDeviceIntentConnectsOnlyWithBluetoothOn() {
        val mac = "AA:BB:CC:DD:EE:02"
        val intent = Intent(app, SiteAccessMainActivity::class.java)
            .setAction("android.companion.action.MANAGE_COMPANION_DEVICE")
            .putExtra("android.companion.extra.DEVICE", mac)

        // First launch with Bluetooth off: the app must open no GATT to the device named in the
        // intent.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        start(intent)
        // The device shadow records each GATT the app opened, so the count shows whether a
        // connection was attempted.
        assertEquals(0, shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.size)
        // Closed before the second start() replaces the scenario. With Bluetooth on, the same
        // intent must open exactly one GATT.
        scenario?.close()

        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        start(intent)
        assertEquals(1, shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.size)
    }
}
