/*
 * Checks the QR registration scanner and the tag detail screen through the real activity, with a
 * stub camera, a stub BLE tag and the REST stub. The scanner must ignore frames without a code,
 * show a toast for codes that are not MACs, and only move on for a MAC, which is then stored as
 * the selected MAC. The tag detail screen is reached from a saved, associated tag and walked
 * through connect, disconnect and unregister, whose end state is checked in preferences, in the
 * companion device manager and on screen.
 */
package kr.co.prinoto.siteaccess

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.companion.AssociationInfo
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.net.MacAddress
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.BleTagStub
import stubs.CameraStub
import stubs.RestStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class QrAndTagDetailTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * The file and keys the app stores the selected MAC in; the test writes into it before launch
     * and reads it back in asserts.
     */
    private val macPrefs = app.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)
    private val server = RestStubServer()
    /**
     * lateinit, so each test must call startHome before tearDown closes it.
     */
    private lateinit var scenario: ActivityScenario<SiteAccessMainActivity>

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA
        )
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    @After
    fun tearDown() {
        scenario.close()
        server.close()
    }

    /**
     * 확인 is pressed and then the Tag 관리 card, so every test starts from the same state.
     */
    private fun startHome() {
        scenario = ActivityScenario.launch(Intent(app, SiteAccessMainActivity::class.java))
        compose.waitForHome()
        compose.onNodeWithText("확인").performClick()
        compose.onNodeWithText("Tag 관리").performClick()
    }

    /**
     * A null text gives a frame with no code in it.
     */
    private fun showToCamera(text: String?) {
        scenario.onActivity { CameraStub.show(it, CameraStub.frame(text)) }
        compose.waitForIdle()
    }


    @Test
    fun aQrWithAMacOpensConnectingAndOtherCodesStayOnTheScanner() {
        startHome()
        compose.onNodeWithText("등록").performClick()
        compose.waitForText("TAG의 QR 코드를 화면에 비춰주세요")

        // A frame without any code must not leave the scanner.
        showToCamera(null)
        showToCamera("https://example.invalid/not-a-tag")
        compose.onNodeWithText("TAG의 QR 코드를 화면에 비춰주세요").assertExists()
        // Only the latest toast is checked; it comes from the URL frame, which is not a MAC.
        assertEquals("잘못된 MAC 주소입니다", ShadowToast.getTextOfLatestToast())

        // A lower-case MAC is accepted and stored in upper-case colon form.
        showToCamera("aa:bb:cc:dd:ee:05")
        compose.onNodeWithText("TAG의 QR 코드를 화면에 비춰주세요").assertDoesNotExist()
        // Connecting registers the scanned MAC.
        assertEquals("AA:BB:CC:DD:EE:05", macPrefs.getString("selected_mac_address", null))
    }

    @Test
    fun tagDetailFromADisconnectedTagConnectsDisconnectsAndUnregisters() {
        // commit writes synchronously, so the saved tag is in place before launch.
        macPrefs.edit().putStringSet("saved_mac_addresses", setOf("AA:BB:CC:DD:EE:01"))
            .putString("selected_mac_address", "AA:BB:CC:DD:EE:01").commit()
        val cdm = app.getSystemService(CompanionDeviceManager::class.java)
        // The tag is associated beforehand, so connecting does not drop the link for the
        // association, and unregistering has an association to remove.
        shadowOf(cdm).addAssociation(
            AssociationInfo.Builder(1, 0, app.packageName).setDeviceMacAddress(MacAddress.fromString("AA:BB:CC:DD:EE:01")).build()
        )
        startHome()

        compose.onNodeWithText("재연결").performClick()
        compose.waitForText("저장된 Tag")
        compose.onNodeWithText("AA:BB:CC:DD:EE:01").assertExists()
        compose.onNodeWithText("연결 상태: 연결 안됨").assertExists()

        // Connect scans for the tag; the tag's advertisement starts the GATT connection.
        compose.onNodeWithText("연결").performClick()
        // The stub advertises after the scan has started, which is what starts the GATT
        // connection.
        BleTagStub(adapter, "AA:BB:CC:DD:EE:01").advertise()
        compose.waitForText("연결 상태: 연결 중")
        compose.onNodeWithText("연결 해제").performClick()
        compose.waitForText("연결 상태: 연결 안됨")
        // single: exactly one GATT was opened to the tag, and disconnecting must have closed it.
        val gatt = shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).bluetoothGatts.single()
        assertTrue(shadowOf(gatt).isClosed)

        compose.onNodeWithText("등록 해제").performClick()
        compose.onNodeWithText("TAG 등록을 해제하시겠습니까?", substring = true).assertExists()
        // Confirming the dialog clears the selected MAC, removes the association and leaves the
        // detail screen.
        compose.onNodeWithText("확인").performClick()
        compose.waitForIdle()
        assertNull(macPrefs.getString("selected_mac_address", null))
        assertEquals(emptyList<AssociationInfo>(), cdm!!.myAssociations)
        compose.onNodeWithText("저장된 Tag").assertDoesNotExist()
    }
}
