package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kr.co.prinoto.ble.util.MassTagUuidConverter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * STAND-IN for the BLE tag (a device), on Robolectric's Bluetooth shadows. [advertise] puts one
 * advertisement of the tag in the air: connectable, carrying the service UUID derived from its MAC
 * and its battery level as the first byte of the 0x180F service data; every running scan whose
 * filter matches receives it, as later scans do.
 */
class BleTagStub(private val adapter: BluetoothAdapter, val mac: String, var battery: Int = 80) {

    val device: BluetoothDevice = adapter.getRemoteDevice(mac)

    fun advertise() {
        val uuid = MassTagUuidConverter.convertMacToServiceUuid(mac)
        val uuidBytes = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        val record = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf(17, 0x07) + uuidBytes +
            byteArrayOf(4, 0x16, 0x0F, 0x18, battery.toByte())
        val result = ScanResult(
            device, 0x01, 1, 0, 0xFF, 127, -50, 0,
            ScanRecord.parseFromBytes(record), SystemClock.elapsedRealtimeNanos()
        )
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        // Scans already running see it now: callbacks directly, PendingIntent scans by broadcast.
        for (scan in scanner.activeScans.toList()) {
            if (scan.scanFilters().isNotEmpty() && scan.scanFilters().none { it.matches(result) }) continue
            scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            scan.pendingIntent()?.send(
                RuntimeEnvironment.getApplication(), 0,
                Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(result))
                    .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            )
        }
    }
}
