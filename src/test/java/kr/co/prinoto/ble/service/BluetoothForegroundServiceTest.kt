/*
 * Drives BluetoothForegroundService under Robolectric by sending it start commands built from an
 * action string plus string or device extras, then reads the outcome from shadows: the last
 * foreground notification's title and text, the scans that deliver by PendingIntent, the
 * connection step of the service's repository, and whether it stopped itself. setUp grants the
 * permissions and turns the adapter on before creating the service, and each test sends its
 * commands in sequence, so every assertion sees the state the earlier commands left.
 */
package kr.co.prinoto.ble.service

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.util.MassTagUuidConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class BluetoothForegroundServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private lateinit var controller: ServiceController<BluetoothForegroundService>

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The adapter reports STATE_ON before the service is created.
        shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON)
        controller = Robolectric.buildService(BluetoothForegroundService::class.java).create()
    }

    private fun send(action: String, block: Intent.() -> Unit = {}) {
        // Every command goes to the same created service with flags 0 and start id 1, so commands
        // accumulate state rather than starting a fresh service.
        controller.withIntent(Intent(app, BluetoothForegroundService::class.java).setAction(action).apply(block))
            .startCommand(0, 1)
    }

    /**
     * Only scans registered with a PendingIntent count, and callback scans are dropped. single()
     * fails the test if such a scan has no filter or more than one. The result is each scan's
     * filter UUID, in activeScans order.
     */
    private fun scannedUuids(): List<ParcelUuid?> =
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).activeScans
            .filter { it.pendingIntent() != null }
            .map { it.scanFilters().single().serviceUuid }

    /**
     * The expected UUID comes from the same converter, so these tests check which MAC is targeted,
     * not how it is converted.
     */
    private fun uuidOf(mac: String) = ParcelUuid(MassTagUuidConverter.convertMacToServiceUuid(mac))

    @Test
    fun startShowsTheNotificationAndScansForTheTarget() {
        send("ACTION_START") {
            putExtra("EXTRA_DEVICE_NAME", "Tag: AA:BB:CC:DD:EE:01")
            putExtra("EXTRA_STATUS", "STATUS_CONNECTING")
            putExtra("EXTRA_MAC_ADDRESS", "AA:BB:CC:DD:EE:01")
        }

        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Tag: AA:BB:CC:DD:EE:01", shadowOf(notification).contentTitle)
        assertEquals("연결 중...", shadowOf(notification).contentText)
        assertEquals(listOf(uuidOf("AA:BB:CC:DD:EE:01")), scannedUuids())
    }

    @Test
    fun updateMovesTheTargetAndClearTargetForgetsIt() {
        send("ACTION_START") { putExtra("EXTRA_MAC_ADDRESS", "AA:BB:CC:DD:EE:01") }
        // Clearing the PendingIntent scan first makes the list empty, so a scan seen after the
        // update must have been started by the update.
        send("ACTION_STOP_PENDING_INTENT_SCAN")
        assertEquals(emptyList<ParcelUuid>(), scannedUuids())

        send("ACTION_UPDATE") {
            putExtra("EXTRA_STATUS", "STATUS_DISCONNECTED")
            putExtra("EXTRA_MAC_ADDRESS", "aa:bb:cc:dd:ee:02")
        }
        // The MAC was sent in lower case. Expecting the UUID of the upper-case form means both
        // spellings must lead to the same scan filter.
        assertEquals(listOf(uuidOf("AA:BB:CC:DD:EE:02")), scannedUuids())
        assertEquals("연결 끊김", shadowOf(shadowOf(controller.get()).lastForegroundNotification).contentText)

        send("ACTION_CLEAR_TARGET")
        assertEquals(emptyList<ParcelUuid>(), scannedUuids())
        // With the target forgotten, a later start without a MAC scans for nothing.
        send("ACTION_START") { putExtra("EXTRA_DEVICE_NAME", "Tag") }
        assertEquals(emptyList<ParcelUuid>(), scannedUuids())
    }

    @Test
    fun connectDeviceRequestsAGattConnection() {
        send("ACTION_CONNECT_DEVICE") { putExtra("EXTRA_DEVICE", adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")) }

        // Reads the repository right after the command returns, with no GATT callback sent by the
        // shadow, so CONNECTING must be set when the connection is requested.
        assertEquals(ConnectionStep.CONNECTING, controller.get().bleConnectionRepository.connectionStep.value)
    }

    @Test
    fun stopLeavesTheForegroundAndStops() {
        send("ACTION_START") { putExtra("EXTRA_MAC_ADDRESS", "AA:BB:CC:DD:EE:01") }
        send("ACTION_STOP")

        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        // After ACTION_STOP, no PendingIntent scan may be left running.
        assertEquals(emptyList<ParcelUuid>(), scannedUuids())
    }
}
