package kr.co.prinoto.ble.service

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.companion.AssociationInfo
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.net.MacAddress
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kr.co.prinoto.ble.bluetooth.BluetoothPermissionHelper
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.bluetooth.ForegroundServiceController
import kr.co.prinoto.ble.data.repository.CompanionDeviceRepositoryImpl
import kr.co.prinoto.ble.domain.usecase.connection.TryAutoConnectUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BleTagStub

@RunWith(RobolectricTestRunner::class)
class BleBackgroundJobsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val cdm = app.getSystemService(CompanionDeviceManager::class.java)

    /** The app's BLE singletons, as the Hilt graph hands them to its services. */
    private val ble by lazy { Robolectric.buildService(BluetoothForegroundService::class.java).create().get() }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    private fun startedServiceActions(): List<String?> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()

    private fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun association(mac: String): AssociationInfo =
        AssociationInfo.Builder(1, 0, app.packageName).setDeviceMacAddress(MacAddress.fromString(mac)).build()

    @Test
    fun scanReceiverConnectsOnlyTheSavedTag() {
        val scanResult = ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), null, -50, 0)
        val delivery = Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(scanResult))
        val prefs = app.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)

        BleScanReceiver().onReceive(app, delivery)
        assertEquals(emptyList<String>(), startedServiceActions())

        prefs.edit().putString("selected_mac_address", "AA:BB:CC:DD:EE:02").commit()
        BleScanReceiver().onReceive(app, delivery)
        assertEquals(emptyList<String>(), startedServiceActions())

        prefs.edit().putString("selected_mac_address", "aa:bb:cc:dd:ee:01").commit()
        BleScanReceiver().onReceive(app, delivery)
        assertEquals(listOf("ACTION_STOP_PENDING_INTENT_SCAN", "ACTION_CONNECT_DEVICE"), startedServiceActions())
    }

    @Test
    fun companionServiceConnectsAfterItsWaitAtMostOnceAndDisconnectsAfterTheDebounce() {
        val tag = BleTagStub(adapter, "AA:BB:CC:DD:EE:03")
        val companion = Robolectric.buildService(CompanionBleService::class.java).create().get()
        val info = association("aa:bb:cc:dd:ee:03")

        companion.onDeviceAppeared(info)
        assertEquals(listOf("ACTION_START"), startedServiceActions())
        assertEquals(0, shadowOf(tag.device).bluetoothGatts.size)
        passTime(3)
        tag.acceptConnection()
        assertEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        startedServiceActions() // the connection's own start of the foreground service

        // Within 10 s a new appearance starts nothing.
        companion.onDeviceAppeared(info)
        assertEquals(emptyList<String>(), startedServiceActions())

        // Gone and back within 5 s keeps the connection; gone for 5 s closes it.
        companion.onDeviceDisappeared(info)
        passTime(3)
        companion.onDeviceAppeared(info)
        passTime(3)
        assertEquals(ConnectionStep.COMPLETED, ble.bleConnectionRepository.connectionStep.value)
        companion.onDeviceDisappeared(info)
        passTime(5)
        assertEquals(ConnectionStep.DISCONNECTED, ble.bleConnectionRepository.connectionStep.value)
    }

    @Test
    fun autoConnectPrefersTheAssociatedTagElseTheFirstBondedOne() {
        val permissions = BluetoothPermissionHelper(app)
        val autoConnect = TryAutoConnectUseCase(
            ble.bleConnectionRepository,
            CompanionDeviceRepositoryImpl(CompanionDeviceHelper(app), adapter, permissions),
            adapter, permissions, ForegroundServiceController(app),
        )
        val bonded = adapter.getRemoteDevice("AA:BB:CC:DD:EE:04")
        assertNull(autoConnect())

        shadowOf(adapter).setBondedDevices(setOf(bonded))
        assertEquals(bonded.address, autoConnect()?.address)
        ble.bleConnectionRepository.disconnect()

        shadowOf(cdm).addAssociation(association("aa:bb:cc:dd:ee:05"))
        assertEquals("AA:BB:CC:DD:EE:05", autoConnect()?.address)
    }
}
