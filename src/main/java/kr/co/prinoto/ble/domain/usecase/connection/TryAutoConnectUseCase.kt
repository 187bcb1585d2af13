package kr.co.prinoto.ble.domain.usecase.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import javax.inject.Inject

/**
 * 자동 재연결을 시도하는 Use Case
 *
 * BLE 디바이스 검색 없이 BluetoothDevice에 바로 연결
 *
 * 동작 방식:
 * 1. 블루투스 활성화 및 권한 확인
 * 2. CDM 연결된 디바이스 확인 (Android 13+)
 * 3. 없으면 페어링된(bonded) 첫 번째 디바이스 확인
 * 4. Foreground Service 시작
 * 5. connectToDevice(device, isAutoReconnect=true) 호출
 *
 * CDM이 있는 경우 CDM 디바이스를 우선 사용
 */
class TryAutoConnectUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val foregroundServiceController: IForegroundServiceController
) {
    companion object {
        private const val TAG = "TryAutoConnectUseCase"
    }

    /**
     * 자동 재연결 시도
     *
     * @return 연결 시도한 BluetoothDevice, 없으면 null
     */
    operator fun invoke(): BluetoothDevice? {
        Log.d(TAG, "=== tryAutoConnect() ===")

        // Both early exits return null, the same as finding no device. Callers cannot tell a
        // disabled adapter or missing permission from an empty result.
        if (!bluetoothAdapter.isEnabled) {
            Log.w(TAG, "Bluetooth not enabled, cannot auto-reconnect")
            return null
        }

        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "BLUETOOTH_CONNECT permission not granted")
            return null
        }

        // CDM 연결된 디바이스 우선 확인 (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            companionDeviceRepository.isAvailable()) {
            // This path needs Android 13, which is stricter than the Android O guard in the
            // companion use cases. Only the first associated MAC is tried.
            val cdmDevices = companionDeviceRepository.getAssociatedDevices()
            Log.i(TAG, "CDM: Found ${cdmDevices.size} associated device(s)")
            if (cdmDevices.isNotEmpty()) {
                // CDM reports lower-case addresses, which getRemoteDevice rejects, so it is
                // upper-cased. Any exception, such as a malformed MAC, is logged and the
                // bonded-device path below runs instead.
                try {
                    val cdmMacAddress = cdmDevices.first().uppercase()
                    val cdmDevice = bluetoothAdapter.getRemoteDevice(cdmMacAddress)
                    // The label passed to the foreground service falls back to the MAC when the
                    // device reports no name.
                    val cdmName = if (permissionHelper.hasBluetoothConnectPermission()) {
                        cdmDevice.name ?: cdmDevice.address
                    } else {
                        cdmDevice.address
                    }
                    Log.i(TAG, "Auto-connecting to CDM associated device: $cdmName ($cdmMacAddress)")
                    foregroundServiceController.startService(cdmName)
                    bleConnectionRepository.connectToDevice(cdmDevice, true)
                    return cdmDevice
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to connect to CDM device ${cdmDevices.first()}", e)
                }
            }
        }

        // Bonded 장치 확인 (CDM이 없거나 실패한 경우)
        Log.d(TAG, "Checking bonded devices...")
        // Reached when the CDM path is unsupported, finds nothing, or throws.
        val bondedDevices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
        Log.i(TAG, "Found ${bondedDevices.size} bonded device(s)")

        // With several bonds, only the first one the set yields is tried. A Set promises no
        // particular order.
        val bondedDevice = bondedDevices.firstOrNull()

        if (bondedDevice != null) {
            val deviceName = if (permissionHelper.hasBluetoothConnectPermission()) {
                bondedDevice.name ?: bondedDevice.address
            } else {
                bondedDevice.address
            }
            Log.i(TAG, "Auto-connecting to bonded device: $deviceName (${bondedDevice.address})")

            // Foreground Service 시작
            foregroundServiceController.startService(deviceName)

            // 자동 재연결로 연결 시도
            bleConnectionRepository.connectToDevice(bondedDevice, isAutoReconnect = true)

            // Returns once the connection is requested, not once it is established. The result
            // comes through the repository's connection state.
            return bondedDevice
        }

        Log.d(TAG, "No bonded or CDM device found")
        return null
    }
}
