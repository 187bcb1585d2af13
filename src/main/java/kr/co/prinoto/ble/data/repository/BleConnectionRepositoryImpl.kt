/*
 * Exposes Bluetooth connection state and connect, disconnect and unbond operations by handing each
 * call to the GATT and bonding managers, and turns adapter power-state broadcasts into messages
 * emitted on a shared flow. The state properties are getters that return the GATT manager's own
 * flows on every read, so this class keeps no connection state of its own. The only lifecycle it
 * owns is the receivers: registerReceivers attaches the adapter receiver and then the bond
 * receiver, and unregisterReceivers detaches both in that same order.
 */
package kr.co.prinoto.ble.data.repository

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import kr.co.prinoto.ble.bluetooth.BondingManager
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.ble.bluetooth.GattConnectionManager
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository

/**
 * BleConnectionRepository implementation.
 *
 * All state observables are StateFlow backed by GattConnectionManager.
 */
@Singleton
class BleConnectionRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gattConnectionManager: GattConnectionManager,
    private val bondingManager: BondingManager,
    private val bluetoothAdapter: BluetoothAdapter,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope
) : BleConnectionRepository {

    /**
     * Tag shared by every log call in this class.
     */
    companion object {
        private const val TAG = "BleConnectionRepoImpl"
    }

    // ── Observables — pass-through to GattConnectionManager ──────────────────

    override val connectionState: StateFlow<Int> get() =
        gattConnectionManager.connectionState

    override val connectedDeviceMac: StateFlow<String?> get() =
        gattConnectionManager.connectedDeviceMac

    override val connectionStep: StateFlow<ConnectionStep> get() =
        gattConnectionManager.connectionStep

    // ── Connection Management ─────────────────────────────────────────────────

    /**
     * @param device           BluetoothDevice to connect to.
     * @param isAutoReconnect  true when auto-reconnecting.
     */
    override fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean) {
        Log.d(TAG, "connectToDevice: ${device.address}, isAutoReconnect=$isAutoReconnect")
        // The auto-reconnect flag is passed through unchanged; only the GATT manager decides what
        // it changes.
        gattConnectionManager.connectToDevice(device, isAutoReconnect)
    }

    override fun disconnect() {
        Log.d(TAG, "disconnect()")
        // Disconnect is carried out by closing the GATT through the manager.
        gattConnectionManager.closeGatt()
    }

    // ── Bluetooth State ───────────────────────────────────────────────────────

    override fun isBluetoothEnabled(): Boolean = bluetoothAdapter.isEnabled

    override fun hasBondedDevice(): Boolean = bondingManager.hasBondedDevice()

    override fun unbond() {
        Log.d(TAG, "unbond()")
        bondingManager.unbond()
    }

    // ── BroadcastReceiver Registration ────────────────────────────────────────

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra defaults to ERROR, which matches no branch below, so such an
                // intent emits nothing.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        // The emit call suspends, so it runs in a coroutine on the injected scope
                        // while onReceive returns at once.
                        scope.launch { toastMessage.emit("블루투스가 켜졌습니다.") }
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        scope.launch { toastMessage.emit("블루투스가 꺼졌습니다.") }
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        scope.launch { toastMessage.emit("블루투스를 켜는 중...") }
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        scope.launch { toastMessage.emit("블루투스를 끄는 중...") }
                    }
                }
            }
        }
    }

    override fun registerReceivers() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // The receiver is registered on the context given to the constructor, which Hilt supplies
        // as the application context.
        context.registerReceiver(bluetoothStateReceiver, filter)
        Log.d(TAG, "Registered Bluetooth adapter state receiver")
        // Bond-state tracking starts only after the adapter receiver is in place.
        bondingManager.registerBondStateReceiver()
    }

    override fun unregisterReceivers() {
        try {
            // Android throws if this receiver is not currently registered, for example when this
            // is called twice or before registerReceivers.
            context.unregisterReceiver(bluetoothStateReceiver)
            Log.d(TAG, "Unregistered Bluetooth adapter state receiver")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unregister Bluetooth adapter state receiver", e)
        }
        // Runs even when the adapter receiver could not be removed, because the exception above is
        // caught.
        bondingManager.unregisterBondStateReceiver()
    }
}
