package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kr.co.prinoto.ble.util.MassTagUuidConverter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * STAND-IN for the BLE tag (a device), on Robolectric's Bluetooth shadows. [advertise] puts one
 * advertisement of the tag in the air: connectable, carrying the service UUID derived from its MAC
 * and its battery level as the first byte of the 0x180F service data; every running scan whose
 * filter matches receives it, as later scans do. [acceptConnection] takes the GATT connection the
 * app opened to it: it offers the auth service (TX to write the password to, a notifying
 * characteristic with its CCCD), and answers the password written with "ok" when it is the tag's
 * own, "fail" otherwise, or not at all when the tag does not answer. A tag that [needsBond] refuses
 * the write with status 6 until the phone has paired with it ([pair]).
 */
class BleTagStub(
    private val adapter: BluetoothAdapter,
    val mac: String,
    var battery: Int = 80,
    private val password: String = "mass1234",
    private val answers: Boolean = true,
    private val needsBond: Boolean = false,
) {

    val device: BluetoothDevice = adapter.getRemoteDevice(mac)
    private val tx = BluetoothGattCharacteristic(
        TX, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val notify = BluetoothGattCharacteristic(
        NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
    )

    init {
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        // The tag accepts the pairing the phone asks for.
        if (needsBond) shadowOf(device).setCreatedBond(true)
    }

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

    /** Returns false when the app has opened no connection to this tag. */
    fun acceptConnection(): Boolean {
        val gatt = shadowOf(device).bluetoothGatts.lastOrNull() ?: return false
        val shadow = shadowOf(gatt)
        val service = BluetoothGattService(AUTH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(tx)
        service.addCharacteristic(notify)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        // Connected: the app discovers the service, enables the notification and writes the password.
        shadow.notifyConnection(mac)
        answer()
        return true
    }

    /** Answers the password written since the last answer, over a link that is still open. */
    fun answer() {
        val gatt = shadowOf(device).bluetoothGatts.lastOrNull() ?: return
        val shadow = shadowOf(gatt)
        val written = tx.value ?: return
        tx.value = null
        if (shadow.isClosed) return
        if (needsBond && device.bondState != BluetoothDevice.BOND_BONDED) {
            shadow.gattCallback.onCharacteristicWrite(gatt, tx, 6)
        } else if (answers) {
            val answer = if (String(written, Charsets.UTF_8) == password) "ok" else "fail"
            shadow.gattCallback.onCharacteristicChanged(gatt, notify, answer.toByteArray())
        }
    }

    /** The pairing the app asked for has completed: the system announces the new bond. */
    fun pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
        )
    }

    companion object {
        val AUTH_SERVICE: UUID = UUID.fromString("7615BA48-DF51-C182-C0A0-F96E86B3741E")
        val TX: UUID = UUID.fromString("7615A111-DF51-C182-C0A0-F96E86B3741E")
        val NOTIFY: UUID = UUID.fromString("7615A112-DF51-C182-C0A0-F96E86B3741E")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
