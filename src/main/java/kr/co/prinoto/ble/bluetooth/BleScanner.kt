package kr.co.prinoto.ble.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kr.co.prinoto.ble.util.MassTagUuidConverter
import kotlin.comparisons.compareByDescending
import kotlin.comparisons.thenByDescending

/**
 * BLE Scanner - Handles BLE device scanning operations
 *
 * - BALANCED scan mode for device discovery, LOW_POWER mode for battery scans
 * - No cooldown/blocking logic - always allows scanning when triggered
 */
class BleScanner(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope
) : IBluetoothScanner {

    companion object {
        private const val TAG = "BleScanner"
        /**
         * 30000 ms is 30 seconds, after which a MAC scan stops itself.
         */
        const val SCAN_TIMEOUT_MS = 30000L
    }

    private var bluetoothLeScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner

    private val _devices = MutableStateFlow<List<BleDevice>>(emptyList())
    override val devices: StateFlow<List<BleDevice>> = _devices

    private var _isScanning = false
    override val isScanning: Boolean get() = _isScanning

    private var scanTimeoutJob: Job? = null

    // MAC-based scanning
    private var targetMacAddress: String? = null

    // Device found callback for auto-connect
    private var onDeviceFoundListener: OnDeviceFoundListener? = null

    fun setOnDeviceFoundListener(listener: OnDeviceFoundListener?) {
        onDeviceFoundListener = listener
    }

    // Battery-optimized scan mode for a single device
    private var isBatteryScanMode = false

    /**
     * Start BLE scan for devices using MAC address-based Service UUID.
     *
     * This method uses the MAC address to generate a specific Service UUID for filtering.
     * Only devices with matching MAC address will be discovered.
     *
     * @param macAddress BLE device MAC address (e.g., "AA:BB:CC:DD:EE:FF")
     * @param useAggressiveMode Only logged - BALANCED mode is always used
     */
    fun startScan(macAddress: String, useAggressiveMode: Boolean = false) {
        Log.d(TAG, "startScan called with MAC: $macAddress, useAggressiveMode: $useAggressiveMode, Android SDK: ${Build.VERSION.SDK_INT}")

        if (!MassTagUuidConverter.isValidMacAddress(macAddress)) {
            toastMessage.tryEmit("잘못된 MAC 주소 형식입니다: $macAddress")
            Log.e(TAG, "Invalid MAC address format: $macAddress")
            return
        }

        if (!permissionHelper.hasBluetoothScanPermission()) {
            toastMessage.tryEmit("블루투스 검색 권한이 없습니다.")
            Log.e(TAG, "BLUETOOTH_SCAN permission not granted")
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            toastMessage.tryEmit("블루투스가 꺼져있습니다.")
            Log.e(TAG, "Bluetooth is not enabled")
            return
        }

        if (_isScanning) {
            toastMessage.tryEmit("이미 스캔 중입니다.")
            Log.w(TAG, "Already scanning")
            return
        }

        // The normalized form is stored, and the service UUID used by the filter is derived from
        // it.
        targetMacAddress = MassTagUuidConverter.normalizeMacAddress(macAddress)
        val normalizedMac = targetMacAddress

        toastMessage.tryEmit("BLE 기기 검색을 시작합니다... (MAC: $normalizedMac)")
        // The old results are cleared before the scanner check, so a failed start still leaves an
        // empty list.
        _devices.value = emptyList()

        // The scanner is fetched again on every start, because the adapter returns null for it
        // while Bluetooth is off, and the value taken at construction may be stale.
        bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner

        if (bluetoothLeScanner == null) {
            toastMessage.tryEmit("BLE 스캐너를 초기화할 수 없습니다.")
            Log.e(TAG, "BluetoothLeScanner is null")
            return
        }

        try {
            // Cancel any pending timeout job
            scanTimeoutJob?.cancel()

            // Convert MAC address to Service UUID for filtering
            val serviceUuid = MassTagUuidConverter.convertMacToServiceUuid(targetMacAddress!!)
            Log.d(TAG, "Generated Service UUID from MAC: $serviceUuid")

            // Filtering by the UUID derived from the MAC means that only the target device's
            // advertisements reach the callback.
            val scanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(serviceUuid))
                .build()

            // Always use BALANCED scan mode
            val scanMode = ScanSettings.SCAN_MODE_BALANCED
            Log.d(TAG, "Using scan mode: BALANCED")

            val scanSettings = ScanSettings.Builder()
                .setScanMode(scanMode)
                .build()

            bluetoothLeScanner?.startScan(listOf(scanFilter), scanSettings, scanCallback)
            // This is set only after startScan returns without throwing; on an exception the catch
            // block keeps the scanner marked idle.
            _isScanning = true

            Log.d(TAG, "BLE scan started (MAC: $targetMacAddress, Service UUID: $serviceUuid)")
            // Auto-stop after 30 seconds unless stopped earlier
            scanTimeoutJob = scope.launch {
                delay(SCAN_TIMEOUT_MS)
                // Timeout reached - stop scanning
                stopScan()
            }

        } catch (e: Exception) {
            toastMessage.tryEmit("스캔 시작 실패: ${e.message}")
            Log.e(TAG, "Failed to start scan", e)
            // A failed start clears the target MAC so that a later stop reports "unknown".
            _isScanning = false
            targetMacAddress = null
        }
    }

    /**
     * Stop BLE scan safely.
     * Cancels the 30-second timeout job and stops the scanner.
     * Safe to call from device found callback or timeout job.
     */
    override fun stopScan() {
        // True whenever a timeout job is still referenced, which holds both for an early stop from
        // the scan callback and for the timeout job itself, since that job only clears the field
        // through this call.
        val wasTimedOut = scanTimeoutJob != null

        // Cancel timeout job (whether called from device found or timeout)
        scanTimeoutJob?.cancel()
        scanTimeoutJob = null
        // A battery scan cut short here must not leave battery mode on, or the next MAC scan
        // would stop at the first result without connecting.
        isBatteryScanMode = false

        // Check permission before stopping scan
        if (!permissionHelper.hasBluetoothScanPermission()) {
            return
        }

        // Check if already stopped (prevent duplicate stop)
        if (!_isScanning) {
            Log.d(TAG, "Scan already stopped, ignoring")
            return
        }

        bluetoothLeScanner?.stopScan(scanCallback)
        _isScanning = false

        val savedMacAddress = targetMacAddress
        targetMacAddress = null

        val message = when {
            wasTimedOut && _devices.value.isNotEmpty() -> "타겟 디바이스를 찾았습니다."
            _devices.value.isEmpty() -> "타겟 디바이스를 찾지 못했습니다. (MAC: ${savedMacAddress ?: "unknown"})"
            else -> "기기 검색을 완료했습니다."
        }

        toastMessage.tryEmit(message)
        Log.i(TAG, "🛑 BLE scan stopped - $message (found ${_devices.value.size} device(s), MAC: $savedMacAddress)")
    }

    /**
     * Start battery-optimized scan for a single device.
     *
     * - Uses SCAN_MODE_LOW_POWER
     * - Auto-stops once the device is found or a battery level update arrives
     * - Timeout-based auto-stop to prevent continuous scanning
     *
     * @param macAddress Target device MAC address
     * @param durationMs Maximum scan duration in milliseconds
     */
    fun startBatteryScan(macAddress: String, durationMs: Long = 10000L) {
        Log.d(TAG, "🔋 startBatteryScan called for MAC: $macAddress (duration: ${durationMs}ms)")

        // Battery scans defer to any running scan and fail silently, with no toast, unlike
        // startScan.
        if (_isScanning) {
            Log.d(TAG, "🔋 Already scanning, skipping battery scan")
            return
        }

        if (!MassTagUuidConverter.isValidMacAddress(macAddress)) {
            return
        }

        if (!permissionHelper.hasBluetoothScanPermission()) {
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            return
        }

        targetMacAddress = MassTagUuidConverter.normalizeMacAddress(macAddress)
        // The mode is set before the scanner null check, so that path has to reset it.
        isBatteryScanMode = true
        bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner

        if (bluetoothLeScanner == null) {
            isBatteryScanMode = false
            return
        }

        try {
            scanTimeoutJob?.cancel()

            val serviceUuid = MassTagUuidConverter.convertMacToServiceUuid(targetMacAddress!!)
            val scanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(serviceUuid))
                .build()

            // LOW_POWER mode for battery optimization
            val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build()

            bluetoothLeScanner?.startScan(listOf(scanFilter), scanSettings, scanCallback)
            _isScanning = true

            Log.d(TAG, "🔋 Battery scan started (MAC: $targetMacAddress)")

            // On timeout the battery scan ends through stopBatteryScan, so it sends no "not found"
            // toast.
            scanTimeoutJob = scope.launch {
                delay(durationMs)
                stopBatteryScan()
            }

        } catch (e: Exception) {
            Log.e(TAG, "🔋 Battery scan start failed", e)
            _isScanning = false
            isBatteryScanMode = false
            targetMacAddress = null
        }
    }

    /**
     * Stop battery-optimized scan
     */
    fun stopBatteryScan() {
        scanTimeoutJob?.cancel()
        scanTimeoutJob = null
        // The mode is cleared even when no scan is running. Here the scanning check comes before
        // the permission check, the reverse of stopScan.
        isBatteryScanMode = false

        if (!_isScanning) return
        if (!permissionHelper.hasBluetoothScanPermission()) return

        bluetoothLeScanner?.stopScan(scanCallback)
        _isScanning = false
        targetMacAddress = null
        Log.d(TAG, "🔋 Battery scan stopped")
    }

    /**
     * ScanCallback instance for handling BLE scan results.
     */
    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device

            // Print advertisement data to Logcat (debugging)
            printAdvertisementData(result)

            // Skip non-connectable devices
            val isConnectable = result.isConnectable
            // Non-connectable advertisements are logged but never added, so they can neither stop
            // a scan nor trigger auto-connect.
            if (!isConnectable) {
                Log.v(TAG, "Skipping non-connectable device: ${device.address}")
                return
            }

            val deviceName = getDeviceName(result)
            val rssi = result.rssi
            val batteryLevel = parseBatteryLevel(result.scanRecord)

            // Copy current list
            val currentList = _devices.value.toMutableList()
            // Devices are matched by address, so repeated advertisements replace one entry instead
            // of adding duplicates.
            val existingIndex = currentList.indexOfFirst { it.device.address == device.address }

            if (existingIndex == -1) {
                // New device found
                currentList.add(BleDevice(device, deviceName, rssi, isPTTag = true, batteryLevel = batteryLevel))
                _devices.value = sortDevices(currentList)
                Log.i(TAG, "✅ Found target device (MAC-based Service UUID): $deviceName (${device.address}), RSSI: $rssi")

                // Battery scan mode: stop once the device is found, without auto-connect
                if (isBatteryScanMode) {
                    Log.d(TAG, "🔋 Battery scan: device found with battery=$batteryLevel, stopping scan")
                    stopBatteryScan()
                    return
                }

                // Notify device found for auto-connect
                Log.i(TAG, "🔗 Calling onDeviceFound callback for auto-connect")
                // The listener runs before stopScan, so it sees _isScanning still true and the
                // device already published in devices.
                onDeviceFoundListener?.onDeviceFound(device)
                Log.i(TAG, "🛑 Stopping scan - target device found")
                stopScan()
            } else {
                // Update existing device with the latest reading
                currentList[existingIndex] = BleDevice(device, deviceName, rssi, isPTTag = true, batteryLevel = batteryLevel)
                _devices.value = sortDevices(currentList)
                Log.v(TAG, "Updated existing device: $deviceName (${device.address}), RSSI: $rssi")

                // Battery scan mode: stop after battery update
                if (isBatteryScanMode && batteryLevel != null) {
                    Log.d(TAG, "🔋 Battery scan: updated battery=$batteryLevel, stopping scan")
                    stopBatteryScan()
                }
            }
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            // The whole batch is merged into one copy and published once after the loop, rather
            // than once per result.
            val currentList = _devices.value.toMutableList()
            var shouldStopScan = false

            results.forEach { result ->
                val device = result.device

                // Print advertisement data to Logcat (debugging)
                printAdvertisementData(result)

                // Skip non-connectable devices
                if (!result.isConnectable) {
                    return@forEach
                }

                val deviceName = getDeviceName(result)
                val rssi = result.rssi
                val batteryLevel = parseBatteryLevel(result.scanRecord)

                val existingDevice = currentList.find { it.device.address == device.address }
                if (existingDevice == null) {
                    currentList.add(BleDevice(device, deviceName, rssi, isPTTag = true, batteryLevel = batteryLevel))
                    shouldStopScan = true
                    Log.i(TAG, "✅ Found target device in batch (MAC-based Service UUID): $deviceName (${device.address}), RSSI: $rssi")

                    // Notify for auto-connect only when this is the only device in the list
                    if (currentList.size == 1) {
                        Log.i(TAG, "🔗 Calling onDeviceFound callback for auto-connect")
                        onDeviceFoundListener?.onDeviceFound(device)
                    }
                }
            }

            _devices.value = sortDevices(currentList)

            // Stop scan if target device found in batch
            if (shouldStopScan) {
                Log.i(TAG, "🛑 Stopping scan - target device found in batch results")
                stopScan()
            }
        }

        // Only _isScanning is cleared here. The pending timeout still runs its stop call, which
        // then finds _isScanning false and returns early.
        override fun onScanFailed(errorCode: Int) {
            toastMessage.tryEmit("스캔 실패: 에러 코드 $errorCode")
            _isScanning = false
            Log.e(TAG, "Scan failed with error: $errorCode")
        }
    }

    /**
     * Retrieves the device name, prioritizing data from the Scan Record (Advertisement).
     */
    private fun getDeviceName(result: ScanResult): String {
        // 1. Try scan record device name (Advertising name)
        result.scanRecord?.deviceName?.let { return it }

        // 2. Fallback: Try the device's name (Requires BLUETOOTH_CONNECT on Android 12+)
        val connectedName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, reading the device name needs BLUETOOTH_CONNECT. Without
            // it, the name falls back to the placeholder.
            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                result.device.name
            } else null
        } else {
            result.device.name
        }

        return connectedName ?: "알 수 없는 기기"
    }

    /**
     * Print BLE advertisement data to console (Logcat)
     * For debugging and verification purposes
     */
    private fun printAdvertisementData(result: ScanResult) {
        val device = result.device
        // Results without a scan record log nothing at all.
        val scanRecord = result.scanRecord ?: return
        val rssi = result.rssi

        Log.d(TAG, "📦 [ADV] ========== Advertisement Data ==========")
        Log.d(TAG, "📦 [ADV] Device: ${getDeviceName(result)} (${device.address})")
        Log.d(TAG, "📦 [ADV] RSSI: $rssi dBm")
        Log.d(TAG, "📦 [ADV] ---")

        // Local Name
        scanRecord.deviceName?.let {
            Log.d(TAG, "📦 [ADV] Local Name: $it")
        }

        // Service UUIDs
        scanRecord.serviceUuids?.let { uuids ->
            if (uuids.isNotEmpty()) {
                Log.d(TAG, "📦 [ADV] Service UUIDs:")
                uuids.forEach { uuid ->
                    Log.d(TAG, "📦 [ADV]   └─ ${uuid.uuid}")
                }
            }
        }

        // Manufacturer Specific Data
        val mfrData = scanRecord.manufacturerSpecificData
        if (mfrData.size() > 0) {
            for (i in 0 until mfrData.size()) {
                val manufacturerId = mfrData.keyAt(i)
                val data = mfrData.valueAt(i)
                if (data.isNotEmpty()) {
                    // For a negative byte, %02X prints the unsigned value; for example, -1 gives
                    // "FF".
                    val hexData = data.joinToString(" ") { "%02X".format(it) }
                    Log.d(TAG, "📦 [ADV] Manufacturer Data: $hexData (${data.size} bytes)")
                    // The company ID is padded to four hex digits; for example, 76 prints as 004C.
                    Log.d(TAG, "📦 [ADV]   └─ Company ID: 0x${manufacturerId.toString(16).uppercase().padStart(4, '0')}")
                } else {
                    Log.d(TAG, "📦 [ADV] Manufacturer Data: (empty)")
                    Log.d(TAG, "📦 [ADV]   └─ Company ID: 0x${manufacturerId.toString(16).uppercase().padStart(4, '0')}")
                }
            }
        }

        // Service Data
        scanRecord.serviceData?.let { serviceData ->
            if (serviceData.isNotEmpty()) {
                Log.d(TAG, "📦 [ADV] Service Data:")
                serviceData.forEach { (uuid, data) ->
                    val hexData = data.joinToString(" ") { "%02X".format(it) }
                    Log.d(TAG, "📦 [ADV]   └─ ${uuid.uuid}: $hexData")
                }
            }
        }

        // TX Power Level
        val txPower = scanRecord.txPowerLevel
        // ScanRecord reports Int.MIN_VALUE when the advertisement carries no TX power field.
        if (txPower != Int.MIN_VALUE) {
            Log.d(TAG, "📦 [ADV] TX Power Level: $txPower dBm")
        }

        // Connectable
        Log.d(TAG, "📦 [ADV] Is Connectable: ${if (result.isConnectable) "Yes" else "No"}")

        // Advertise Flags
        val flags = scanRecord.advertiseFlags
        // -1 means no flags field was present.
        if (flags != -1) {
            Log.d(TAG, "📦 [ADV] Advertise Flags: 0x${flags.toString(16).uppercase()}")
        }

        Log.d(TAG, "📦 [ADV] ==========================================")
    }

    /**
     * Sort devices with PT Tag devices first, then by RSSI descending.
     */
    private fun sortDevices(devices: List<BleDevice>): List<BleDevice> {
        // Higher RSSI sorts first; for example, an entry at -50 dBm comes before one at -70 dBm.
        return devices.sortedWith(
            compareByDescending<BleDevice> { it.isPTTag }
                .thenByDescending { it.rssi }
        )
    }

    /**
     * Parse battery level from BLE scan record:
     * first byte of the Battery Service UUID (0x180F) ServiceData
     */
    private fun parseBatteryLevel(scanRecord: android.bluetooth.le.ScanRecord?): Int? {
        if (scanRecord == null) return null

        // Battery Service UUID (0x180F) from ServiceData
        val battUuid = ParcelUuid.fromString("0000180F-0000-1000-8000-00805F9B34FB")
        val battData = scanRecord.getServiceData(battUuid)
        if (battData != null && battData.isNotEmpty()) {
            // Masking reads the byte as unsigned; for example, byte -56 (0xC8) gives 200. The
            // value is not clamped to 0..100.
            return (battData[0].toInt() and 0xFF).also {
                Log.d(TAG, "🔋 Battery level parsed: $it%")
            }
        }

        return null
    }
}
