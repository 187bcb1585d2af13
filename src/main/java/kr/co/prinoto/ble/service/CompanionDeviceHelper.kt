/*
 * Wraps Android's Companion Device Manager to associate BLE devices with the app, list and remove
 * those associations, and start or stop presence observation for them. Each entry point first
 * calls isAvailable, then uses the lazily obtained manager. associateDevice matches devices by a
 * service UUID derived from the MAC and hands the chooser IntentSender back through the caller's
 * Callback. associateDeviceDirectly matches the exact address, launches any confirmation screen
 * itself, and starts presence observation once the association exists. Queries and removals branch
 * on API 33: from API 33 they use AssociationInfo records with ids, and below it they use plain
 * address strings.
 */
package kr.co.prinoto.ble.service

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.BluetoothLeDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.ParcelUuid
import android.util.Log

import java.util.UUID

import kr.co.prinoto.ble.util.MassTagUuidConverter

/**
 * Helper using Android's Companion Device Manager.
 */
class CompanionDeviceHelper(private val context: Context) {

    companion object {
        private const val TAG = "CompanionDeviceHelper"
        private const val ADVERTISING_SERVICE_UUID = "0008E12A-1234-ACEA-CEAA-CCACEACEAACC"
        private const val TARGET_COMPANY_ID = 0x8301
    }

    /**
     * Resolved once, on first access, and then reused. It is null below API 26, and also null if
     * the system returns no service, so later code relies on isAvailable rather than the version
     * check alone.
     */
    private val deviceManager: CompanionDeviceManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(CompanionDeviceManager::class.java)
        } else {
            null
        }
    }

    /**
     * Both conditions must hold for the `deviceManager!!` assertions in the other methods to be
     * sound. Those methods call this first and return early on false. Every false result is
     * logged.
     */
    fun isAvailable(): Boolean {
        val available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && deviceManager != null
        if (!available) {
            Log.d(TAG, "CDM not available (SDK: ${Build.VERSION.SDK_INT})")
        }
        return available
    }

    /**
     * Initiates the system device-association flow.
     *
     * @param activity Calling activity.
     * @param macAddress The MAC of the device to associate. Must be non-null
     *                   and valid; the association filters on the service UUID
     *                   derived from it.
     * @param callback Called when chooser is ready / failed.
     */
    fun associateDevice(
        activity: Activity,
        macAddress: String?,
        callback: Callback
    ) {
        // Precondition failures are reported through the callback, not thrown, so the caller must
        // handle onFailure for each of them.
        if (!isAvailable()) {
            callback.onFailure("Companion Device Manager를 사용할 수 없습니다 (Android 8.0+ 필요)")
            return
        }

        // The MAC is checked before conversion because the service UUID is derived from it. A null
        // or malformed address never reaches the converter.
        if (macAddress == null || !MassTagUuidConverter.isValidMacAddress(macAddress)) {
            callback.onFailure("유효한 MAC 주소를 먼저 설정해주세요")
            return
        }

        val manager = deviceManager!!

        // The association filter matches this advertised service UUID, not the device address. The
        // device is therefore found only if it advertises the UUID produced from its MAC.
        val serviceUuid: UUID = MassTagUuidConverter.convertMacToServiceUuid(macAddress)

        Log.i(TAG, "Starting Companion Device association for MAC: $macAddress")
        Log.i(TAG, "Converted Service UUID: $serviceUuid")

        val scanFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(serviceUuid))
            .build()

        val deviceFilter = BluetoothLeDeviceFilter.Builder()
            .setScanFilter(scanFilter)
            .build()

        // setSingleDevice(true) asks the system for a single matching device instead of a list for
        // the user to pick from.
        val associationRequest = AssociationRequest.Builder()
            .addDeviceFilter(deviceFilter)
            .setSingleDevice(true)
            .build()

        Log.d(TAG, "Association request created with Service UUID: $serviceUuid")

        // The system reports a match with an IntentSender. It is passed to the caller unchanged,
        // and the chooser appears only once the caller launches it.
        val deviceFoundCallback = object : CompanionDeviceManager.Callback() {
            override fun onDeviceFound(chooserLauncher: android.content.IntentSender) {
                Log.i(TAG, "✅ Device found - launching system chooser dialog")
                callback.onChooserLauncher(chooserLauncher)
            }

            override fun onFailure(error: CharSequence?) {
                // A null error from the system becomes "Unknown error", so the caller always gets
                // a non-null string.
                val errorMsg = error?.toString() ?: "Unknown error"
                Log.e(TAG, "❌ Association failed: $errorMsg")
                callback.onFailure(errorMsg)
            }
        }

        // The handler argument is null. Any exception thrown while submitting the request is
        // caught and turned into onFailure with its message, so the caller sees one failure path.
        try {
            manager.associate(associationRequest, deviceFoundCallback, null)
            Log.d(TAG, "Association request submitted for MAC: $macAddress")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start association", e)
            callback.onFailure("등록 시작 실패: ${e.message}")
        }
    }

    /**
     * Whether `macAddress` is currently CDM-associated. Case-insensitive.
     */
    fun isDeviceAssociated(macAddress: String): Boolean {
        // When CDM is unavailable this returns false, the same as "not associated", so callers
        // cannot tell the two cases apart.
        if (!isAvailable()) {
            Log.d(TAG, "CDM not available, returning false for isDeviceAssociated")
            return false
        }

        val manager = deviceManager!!

        return try {
            // From API 33, records come from myAssociations, and a record with no MAC never
            // matches. Below API 33, associations is a list of address strings. Both sides are
            // uppercased, so "aa:bb:cc:dd:ee:ff" matches a stored "AA:BB:CC:DD:EE:FF". Any
            // exception yields false.
            val isAssociated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.myAssociations.any {
                    it.deviceMacAddress?.toString()?.uppercase() == macAddress.uppercase()
                }
            } else {
                manager.associations.any {
                    it.uppercase() == macAddress.uppercase()
                }
            }

            Log.d(TAG, "Device $macAddress associated: $isAssociated")
            isAssociated
        } catch (e: Exception) {
            Log.e(TAG, "Error checking association for $macAddress", e)
            false
        }
    }

    /**
     * Removes the CDM association for `macAddress`. Also stops device-presence
     * observation (API 33+).
     */
    fun disassociateDevice(macAddress: String) {
        if (!isAvailable()) {
            Log.w(TAG, "CDM not available, cannot disassociate")
            return
        }

        val manager = deviceManager!!

        try {
            // Observation is stopped before the association is removed.
            // stopObservingDevicePresence catches its own exceptions, so a failure there does not
            // block the disassociation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                stopObservingDevicePresence(macAddress)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val associations = manager.myAssociations
                val targetAssociation = associations.firstOrNull {
                    it.deviceMacAddress?.toString()?.equals(macAddress, ignoreCase = true) == true
                }

                // Only the first record with a matching address is removed. A missing device is
                // just logged, and the caller is not told.
                if (targetAssociation != null) {
                    manager.disassociate(targetAssociation.id)
                    Log.i(TAG, "✅ Device $macAddress disassociated (ID: ${targetAssociation.id})")
                } else {
                    Log.w(TAG, "Device $macAddress not found in associations")
                }
            } else {
                // Below API 33 the stored address is looked up ignoring letter case, as in
                // isDeviceAssociated, and removed in the form it was stored.
                val storedAddress = manager.associations.firstOrNull { it.equals(macAddress, ignoreCase = true) }
                if (storedAddress != null) {
                    manager.disassociate(storedAddress)
                    Log.i(TAG, "✅ Device $macAddress disassociated")
                } else {
                    Log.w(TAG, "Device $macAddress not found in associations")
                }
            }
        } catch (e: Exception) {
            // Failures are swallowed and the method returns nothing. Callers that need certainty
            // can check isDeviceAssociated afterwards.
            Log.e(TAG, "Failed to disassociate device $macAddress", e)
        }
    }

    /**
     * From API 33, records without a MAC are dropped. Addresses are returned as the system formats
     * them, without case normalization. The result is an empty list when CDM is unavailable or the
     * lookup throws.
     */
    fun getAssociatedDevices(): List<String> {
        if (!isAvailable()) return emptyList()

        val manager = deviceManager!!

        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.myAssociations.mapNotNull { it.deviceMacAddress?.toString() }
            } else {
                manager.associations.toList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting associated devices", e)
            emptyList()
        }
    }

    /**
     * Clears every CDM association of this app.
     *
     * @return Number of associations successfully removed.
     */
    fun removeAllAssociatedDevices(): Int {
        if (!isAvailable()) {
            Log.w(TAG, "CDM not available, cannot remove devices")
            return 0
        }

        val manager = deviceManager!!
        // Counts only disassociate calls that returned without throwing. Each device has its own
        // try, so one failure does not stop the rest. For example, with three associations where
        // the second throws, the method returns 2.
        var removedCount = 0

        try {
            Log.i(TAG, "🧹 Removing all associated devices...")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // toList() copies the records, so the loop runs over a fixed list while
                // associations are being removed.
                val associations = manager.myAssociations.toList()
                Log.i(TAG, "Found ${associations.size} device(s) to remove")

                for (association in associations) {
                    val macAddress = association.deviceMacAddress?.toString()
                    try {
                        if (macAddress != null) {
                            // Presence observation is stopped first. A record without a MAC skips
                            // this step but is still disassociated by its id.
                            stopObservingDevicePresence(macAddress)
                        }
                        manager.disassociate(association.id)
                        Log.i(TAG, "✅ Removed device: $macAddress (ID: ${association.id})")
                        removedCount++
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to remove device: $macAddress", e)
                    }
                }
            } else {
                val associations = manager.associations.toList()
                Log.i(TAG, "Found ${associations.size} device(s) to remove")

                for (macAddress in associations) {
                    try {
                        manager.disassociate(macAddress)
                        Log.i(TAG, "✅ Removed device: $macAddress")
                        removedCount++
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to remove device: $macAddress", e)
                    }
                }
            }

            Log.i(TAG, "🧹 Removed total $removedCount device(s)")
        } catch (e: Exception) {
            // If listing the associations throws, the count reached so far is returned, which is 0
            // when nothing was removed.
            Log.e(TAG, "Error removing all associated devices", e)
        }

        return removedCount
    }

    /**
     * Used only by associateDevice. Exactly one of the two methods is expected per call path:
     * onFailure for a precondition, system or submission error, or onChooserLauncher when a device
     * is found.
     */
    interface Callback {
        /**
         * Called when a device is found during association.
         * The callback receives an IntentSender that must be launched via
         * `activity.startIntentSenderForResult(...)` to show the system chooser dialog.
         */
        fun onChooserLauncher(chooserLauncher: android.content.IntentSender)
        /**
         * The message comes either from this helper's own checks, from the system's error text, or
         * from the exception message.
         */
        fun onFailure(error: String)
    }

    /**
     * Associates a BLE device directly without showing the chooser dialog (API 33+). Where the
     * system asks the user to confirm, its confirmation screen is shown.
     *
     * This method uses `CompanionDeviceManager.associate()` with the 3-argument API (API 33+).
     *
     * @param device The BluetoothDevice to associate
     * @return true if association request was initiated (result is async), false otherwise
     */
    fun associateDeviceDirectly(device: BluetoothDevice): Boolean {
        Log.d(TAG, "--- CDM Direct Association ---")
        Log.d(TAG, "Device: ${device.address}")
        Log.d(TAG, "Android version: ${Build.VERSION.SDK_INT}")

        // The Executor-based associate overload and the callbacks used below need API 33, so the
        // version is checked before availability.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.w(TAG, "❌ Direct association requires API 33+ (current: ${Build.VERSION.SDK_INT})")
            return false
        }

        if (!isAvailable()) {
            Log.w(TAG, "❌ CDM not available")
            return false
        }

        val manager = deviceManager!!

        return try {
            // Check if already associated
            val isAssociated = isDeviceAssociated(device.address)
            Log.i(TAG, "Current association status: $isAssociated")

            // An existing association returns true at once. Presence observation is not started in
            // this branch.
            if (isAssociated) {
                Log.i(TAG, "✅ Device ${device.address} already associated - skipping")
                return true
            }

            // Log current associations
            val currentAssociations = getAssociatedDevices()
            // The current associations are read only to log them; the result does not affect the
            // flow.
            Log.i(TAG, "Current associations count: ${currentAssociations.size}")
            currentAssociations.forEach { Log.i(TAG, "  - $it") }

            // Build BluetoothLeDeviceFilter with MAC address filter
            val scanFilter = ScanFilter.Builder()
                .setDeviceAddress(device.address)
                .build()

            // This filter uses the exact device address, unlike associateDevice, which filters on
            // a service UUID.
            val deviceFilter = BluetoothLeDeviceFilter.Builder()
                .setScanFilter(scanFilter)
                .build()

            // Build AssociationRequest with device filter (for silent association)
            val associationRequest = AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(true)
                .build()

            Log.i(TAG, "🔗 Initiating direct association for ${device.address} with device filter")
            Log.i(TAG, "🔗 Using exact MAC address filter for silent association")
            Log.i(TAG, "Note: This is asynchronous - callback will be invoked later")

            // Call associate() with 3-argument version (API 33+)
            // Note: This is asynchronous - onAssociationCreated will be called later
            manager.associate(
                associationRequest,
                context.mainExecutor,
                object : CompanionDeviceManager.Callback() {
                    // The system asks the user to confirm: its confirmation screen is launched, and
                    // a confirmed association arrives in onAssociationCreated below.
                    override fun onAssociationPending(intentSender: android.content.IntentSender) {
                        // The context may not be an Activity, so the sender is started with
                        // FLAG_ACTIVITY_NEW_TASK as both the mask and the value. A launch failure
                        // is only logged, and the true already returned to the caller is not
                        // revised.
                        Log.w(TAG, "⚠️ onAssociationPending called - launching the confirmation")
                        Log.w(TAG, "This usually means user interaction is required")
                        try {
                            context.startIntentSender(intentSender, null, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NEW_TASK, 0)
                        } catch (e: Exception) {
                            Log.e(TAG, "❌ Failed to launch the association confirmation", e)
                        }
                    }

                    // Callbacks run on the main executor passed above.
                    override fun onAssociationCreated(associationInfo: AssociationInfo) {
                        Log.i(TAG, "✅ onAssociationCreated: ${associationInfo.deviceMacAddress}")
                        Log.i(TAG, "Association ID: ${associationInfo.id}")

                        // Verify association was created
                        val newAssociatedState = isDeviceAssociated(device.address)
                        Log.i(TAG, "Verification: Device now associated = $newAssociatedState")

                        // Auto-start device presence observation (API 33+)
                        if (newAssociatedState) {
                            Log.i(TAG, "🔍 Auto-starting device presence observation...")
                            // startObservingDevicePresence repeats the association check itself
                            // before calling the system.
                            val observationStarted = startObservingDevicePresence(device.address)
                            Log.i(TAG, "Device presence observation started: $observationStarted")
                        }
                    }

                    // Asynchronous failures are only logged. The caller has already received true
                    // and gets no further signal.
                    override fun onFailure(error: CharSequence?) {
                        Log.e(TAG, "❌ onFailure: Direct association failed")
                        Log.e(TAG, "Error: ${error ?: "Unknown error"}")
                        Log.e(TAG, "Possible causes:")
                        Log.e(TAG, "  1. App not in foreground")
                        Log.e(TAG, "  2. Permission denied")
                        Log.e(TAG, "  3. Device not in range")
                    }
                }
            )

            // true means only that the request was submitted. Whether an association results is
            // known only through the callbacks above.
            Log.i(TAG, "✅ Associate() call completed - waiting for callback...")
            Log.d(TAG, "--- CDM Direct Association Initiated ---")
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception in associateDeviceDirectly", e)
            Log.e(TAG, "Exception type: ${e.javaClass.simpleName}")
            Log.e(TAG, "Exception message: ${e.message}")
            false
        }
    }

    /**
     * Starts observing device presence for a CDM-associated device (API 33+).
     *
     * The device must already be CDM-associated; otherwise nothing is started.
     *
     * @param macAddress The MAC address of the device to observe
     * @return true if observation started successfully, false otherwise
     */
    fun startObservingDevicePresence(macAddress: String): Boolean {
        // The version is checked before availability because this observation call needs API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.w(TAG, "Device presence observation requires API 33+")
            return false
        }

        if (!isAvailable()) {
            Log.w(TAG, "CDM not available")
            return false
        }

        val manager = deviceManager!!

        return try {
            // Verify device is associated first
            if (!isDeviceAssociated(macAddress)) {
                Log.w(TAG, "Device $macAddress is not associated, cannot observe")
                return false
            }

            // The String-address overload is used, receiving the address exactly as passed in.
            manager.startObservingDevicePresence(macAddress)
            Log.i(TAG, "✅ Started observing device presence: $macAddress")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start observing device presence for $macAddress", e)
            false
        }
    }

    /**
     * Stops observing device presence for a device (API 33+).
     * Should be called during CDM disassociation.
     *
     * @param macAddress The MAC address of the device to stop observing
     */
    fun stopObservingDevicePresence(macAddress: String) {
        // No association check is made here, so it can run on an address that is about to be, or
        // already is, unassociated. disassociateDevice and removeAllAssociatedDevices call it
        // before removing each association.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.w(TAG, "Device presence observation requires API 33+")
            return
        }

        if (!isAvailable()) {
            Log.w(TAG, "CDM not available")
            return
        }

        val manager = deviceManager!!

        try {
            // Errors are logged only, so callers proceed with disassociation regardless.
            manager.stopObservingDevicePresence(macAddress)
            Log.i(TAG, "✅ Stopped observing device presence: $macAddress")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop observing device presence for $macAddress", e)
        }
    }
}
