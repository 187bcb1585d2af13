package kr.co.prinoto.ble.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Bluetooth 본딩(페어링)을 관리하는 클래스
 *
 * SOLID 원칙 준수:
 * - SRP: 본딩 로직만 담당
 * - DIP: IBondingManager 구현
 *
 * 주요 기능:
 * - 디바이스 본딩 생성
 * - 본딩 디바이스 해제
 * - 본딩 상태 확인
 * - 본딩 상태 변경 BroadcastReceiver 관리
 */
class BondingManager(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val toastMessage: MutableSharedFlow<String>,
    private val onBondStateChanged: (device: BluetoothDevice, newState: Int, previousState: Int) -> Unit
) : IBondingManager {

    companion object {
        private const val TAG = "BondingManager"
    }

    // 본딩 상태 변경 리시버 등록 상태
    private var isReceiverRegistered = false

    /**
     * This fires for bond changes of any device, not only ones this class started bonding. Events
     * are not filtered by address.
     */
    private val bondStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                // The typed getParcelableExtra overload exists only from API 33, so older releases
                // need the deprecated untyped form.
                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                }
                // A missing extra yields BluetoothDevice.ERROR, which matches no branch below, so
                // only the callback sees it.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)

                // Without a device extra the whole event is dropped, and the callback is not
                // called either.
                device?.let { dev ->
                    Log.i(TAG, "🔐 Bond state changed for ${getDeviceName(dev)}")
                    Log.d(TAG, "  Previous state: ${bondStateToString(previousBondState)}")
                    Log.d(TAG, "  New state: ${bondStateToString(bondState)}")

                    // The callback fires after any message for every state, including unrecognised
                    // ones.
                    when (bondState) {
                        BluetoothDevice.BOND_BONDED -> {
                            Log.i(TAG, "✅ Device bonded successfully!")
                            // tryEmit never suspends, so it can run inside onReceive. If the flow
                            // cannot take the value without suspending, it returns false and the
                            // message is lost.
                            toastMessage.tryEmit("✅ 페어링 완료 - 연결 중...")
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            Log.i(TAG, "🔄 Bonding in progress...")
                            toastMessage.tryEmit("🔐 기기 페어링 중...")
                        }
                        BluetoothDevice.BOND_NONE -> {
                            Log.w(TAG, "❌ Device bond removed or bonding failed")
                            // BOND_NONE after BONDING means the attempt failed, and after BONDED
                            // it means the bond was removed. Any other previous state shows no
                            // message.
                            if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                toastMessage.tryEmit("❌ 페어링 실패")
                            } else if (previousBondState == BluetoothDevice.BOND_BONDED) {
                                toastMessage.tryEmit("🔓 페어링 해제됨")
                            }
                        }
                    }

                    // 콜백 호출 - 상태 변경 전달
                    onBondStateChanged(dev, bondState, previousBondState)
                }
            }
        }
    }

    /**
     * 디바이스와 본딩(페어링)을 생성합니다.
     *
     * @param device 페어링할 BLE 디바이스
     * @return 본딩 생성 성공 여부
     */
    @SuppressLint("MissingPermission")
    override fun bond(device: BluetoothDevice): Boolean {
        // Callers cannot tell a missing permission apart from createBond refusing to start, since
        // both return false.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return false
        }

        Log.i(TAG, "🔐 Initiating bonding for ${getDeviceName(device)}")

        return try {
            // true only means pairing has started. The outcome arrives later through
            // bondStateReceiver.
            val bondingStarted = device.createBond()
            if (bondingStarted) {
                Log.i(TAG, "✅ Bond creation initiated successfully")
            } else {
                Log.e(TAG, "❌ Failed to initiate bonding")
            }
            bondingStarted
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create bond", e)
            toastMessage.tryEmit("본딩 시작 실패: ${e.message}")
            false
        }
    }

    /**
     * 본딩된 디바이스를 해제합니다.
     * 앱에서 선택된 TAG가 본딩되어 있으면 그 본딩을 해제합니다.
     */
    @SuppressLint("MissingPermission", "InlinedApi")
    override fun unbond() {
        Log.i(TAG, "🔓 Unbond requested")

        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return
        }

        // 본딩된 디바이스 가져오기
        val bondedDevices = bluetoothAdapter.bondedDevices
        // Only the app's own tag, the MAC selected in the app (the file and key BleScanReceiver
        // reads), is unbonded; other paired devices such as headphones keep their pairing.
        val selectedMac = context.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)
            .getString("selected_mac_address", null)
        val bondedDevice = bondedDevices.firstOrNull { it.address.equals(selectedMac, ignoreCase = true) }

        if (bondedDevice == null) {
            Log.w(TAG, "⚠️ No bonded device found")
            toastMessage.tryEmit("본딩된 기기를 찾을 수 없습니다.")
            return
        }

        // 시스템 레벨 페어링 완전 해제
        forceUnbondFromSystem(bondedDevice)
    }

    /**
     * 시스템 레벨에서 페어링을 완전히 해제합니다.
     * 본딩 정보를 안드로이드 시스템에서 완전히 제거합니다.
     */
    @SuppressLint("MissingPermission", "InlinedApi")
    fun forceUnbondFromSystem(device: BluetoothDevice) {
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return
        }

        try {
            val deviceName = getDeviceName(device)
            Log.i(TAG, "🔓 Force unbonding from system: $deviceName")

            // removeBond() 호출 (@hide 메서드이므로 리플렉션 사용)
            val removeBondMethod = device.javaClass.getMethod("removeBond")
            // If removeBond is absent, getMethod throws and the catch reports failure. A null or
            // non-Boolean result also counts as failure.
            val success = (removeBondMethod.invoke(device) as? Boolean) == true

            // Success means removal has started. Completion shows up in the receiver as BOND_NONE
            // with previous state BONDED.
            if (success) {
                Log.i(TAG, "✅ System-level unbonding initiated successfully")
                toastMessage.tryEmit("$deviceName 본딩 해제 중...")
            } else {
                Log.e(TAG, "❌ System-level unbonding failed")
                toastMessage.tryEmit("본딩 해제 실패")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unbond from system", e)
            toastMessage.tryEmit("본딩 해제 실패: ${e.message}")
        }
    }

    /**
     * 본딩된 디바이스가 존재하는지 확인합니다.
     *
     * @return 본딩 디바이스 존재 여부
     */
    @SuppressLint("MissingPermission")
    override fun hasBondedDevice(): Boolean {
        Log.d(TAG, "🔍 hasBondedDevice() called")

        // A disabled adapter reports an empty bonded set anyway, so this returns early before the
        // permission check.
        if (!bluetoothAdapter.isEnabled) {
            Log.w(TAG, "  ❌ Bluetooth not enabled")
            return false
        }

        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.w(TAG, "  ❌ BLUETOOTH_CONNECT permission not granted")
            return false
        }

        val bondedDevices = bluetoothAdapter.bondedDevices
        Log.d(TAG, "  Total bonded devices: ${bondedDevices.size}")

        bondedDevices.forEach { device ->
            Log.d(TAG, "    - ${getDeviceName(device)} (${device.address})")
        }

        // Any bonded device counts here, not only PTTag devices.
        val hasBonded = bondedDevices.isNotEmpty()
        Log.d(TAG, "  Has bonded device: $hasBonded")

        return hasBonded
    }

    /**
     * 본딩 상태 변경 BroadcastReceiver를 등록합니다.
     *
     * ACTION_BOND_STATE_CHANGED 인텐트를 수신하여 본딩 상태 변화를 감지합니다.
     */
    override fun registerBondStateReceiver() {
        // Repeated calls do nothing until an unregister succeeds.
        if (isReceiverRegistered) {
            Log.w(TAG, "Bond state receiver already registered")
            return
        }

        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        context.registerReceiver(bondStateReceiver, filter)
        isReceiverRegistered = true
        Log.d(TAG, "Registered bond state receiver")
    }

    /**
     * 본딩 상태 변경 BroadcastReceiver를 해제합니다.
     *
     * Receiver가 등록되지 않은 상태에서 호출하면 경고만 출력하고 무시됩니다.
     */
    override fun unregisterBondStateReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and this flag avoids that call.
        if (!isReceiverRegistered) {
            Log.w(TAG, "Bond state receiver not registered")
            return
        }

        try {
            context.unregisterReceiver(bondStateReceiver)
            // The flag is cleared only after unregisterReceiver returns, so a failed attempt
            // leaves it set.
            isReceiverRegistered = false
            Log.d(TAG, "Unregistered bond state receiver")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unregister bond state receiver", e)
        }
    }

    // Helper methods

    /**
     * 디바이스 이름을 반환합니다.
     * 이름이 없거나 BLUETOOTH_CONNECT 권한이 없으면 MAC 주소를 반환합니다.
     *
     * @param device Bluetooth 디바이스
     * @return 디바이스 이름 또는 MAC 주소
     */
    @SuppressLint("MissingPermission")
    private fun getDeviceName(device: BluetoothDevice): String {
        // On API 31+ reading name without BLUETOOTH_CONNECT throws SecurityException, so the
        // address is used instead. A null name also falls back to the address.
        return if (permissionHelper.hasBluetoothConnectPermission()) {
            device.name ?: device.address
        } else {
            device.address
        }
    }

    /**
     * Bond state 상수를 문자열로 변환합니다.
     *
     * @param state Bond state 상수값
     * @return Bond state 문자열 (예: "BOND_BONDED (12)")
     */
    private fun bondStateToString(state: Int): String {
        return when (state) {
            BluetoothDevice.BOND_NONE -> "BOND_NONE (10)"
            BluetoothDevice.BOND_BONDING -> "BOND_BONDING (11)"
            BluetoothDevice.BOND_BONDED -> "BOND_BONDED (12)"
            else -> "UNKNOWN ($state)"
        }
    }
}
