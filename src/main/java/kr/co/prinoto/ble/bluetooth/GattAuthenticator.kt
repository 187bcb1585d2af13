/*
 * Sends UTF-8 string payloads to a BLE GATT characteristic and manages one cancellable
 * authentication timeout. writeCharacteristic first checks the connect permission and a non-null
 * gatt. It then picks a write type from the characteristic's property bits, calls the platform
 * write API that matches the running SDK level, and reduces that call's result to a Boolean.
 * startAuthTimeout and cancelAuthTimeout share authTimeoutJob, so at most one timeout started here
 * is pending at a time. propertiesToString turns a property bitmask into a readable label.
 */
package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GattAuthenticator(
    private val permissionHelper: IBluetoothPermissionHelper,
    private val scope: CoroutineScope
) : IGattAuthenticator {

    companion object {
        private const val TAG = "GattAuthenticator"
    }

    // 인증 타임아웃 처리용 코루틴 잡
    private var authTimeoutJob: Job? = null

    /**
     * BLE 특성에 데이터 쓰기 (하위 호환성 지원)
     *
     * @param gatt BLE GATT 클라이언트
     * @param characteristic 쓸 특성
     * @param data 쓸 데이터
     * @return 성공 여부
     */
    fun writeCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic,
        data: String
    ): Boolean {
        Log.i(TAG, "📤 writeCharacteristic called")
        Log.d(TAG, "  Characteristic UUID: ${characteristic.uuid}")
        Log.d(TAG, "  Data to write: \"$data\"")
        Log.d(TAG, "  Data bytes: ${data.toByteArray(Charsets.UTF_8).contentToString()}")
        Log.d(TAG, "  Characteristic properties: ${characteristic.properties}")

        // Returns false before touching the GATT when BLUETOOTH_CONNECT is missing, so no write
        // request is issued.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted in writeCharacteristic")
            return false
        }

        val gattLocal = gatt ?: run {
            Log.e(TAG, "❌ BluetoothGatt is null")
            return false
        }

        // Determine write type based on characteristic properties
        // 프로토콜: 무응답 쓰기 (WRITE_TYPE_NO_RESPONSE) 사용
        val supportsWriteNoResponse = (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
        val supportsWrite = (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0

        // 무응답 쓰기 우선, 없으면 일반 쓰기 사용
        val writeType = when {
            // When both bits are set, no-response wins. For example, properties 0x0C
            // (WRITE_NO_RESPONSE 0x04 plus WRITE 0x08) yields WRITE_TYPE_NO_RESPONSE, while 0x08
            // alone yields WRITE_TYPE_DEFAULT.
            supportsWriteNoResponse -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            supportsWrite -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else -> {
                Log.e(TAG, "❌ Characteristic does not support WRITE or WRITE_NO_RESPONSE")
                return false
            }
        }

        Log.i(TAG, "📝 Using write type: ${if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            "WRITE_TYPE_NO_RESPONSE (without response) - Protocol"
        } else {
            "WRITE_TYPE_DEFAULT (with response) - Fallback"
        }} (supportsWriteNoResponse=$supportsWriteNoResponse)")

        // API 33+ uses new writeCharacteristic signature
        val result: Any = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            Log.d(TAG, "Using API 33+ writeCharacteristic method")
            val bytesToWrite = data.toByteArray(Charsets.UTF_8)
            // The bytes and write type go in as arguments here, so this path leaves the
            // characteristic object's value and writeType unchanged.
            gattLocal.writeCharacteristic(characteristic, bytesToWrite, writeType)
        } else { // Android 12 이하
            Log.d(TAG, "Using legacy writeCharacteristic method")

            // characteristic의 writeType을 명시적으로 설정
            characteristic.writeType = writeType

            val bytesToWrite = data.toByteArray(Charsets.UTF_8)
            // The legacy call takes its payload and write type from the characteristic object
            // itself, so both must be set on it before the call.
            characteristic.value = bytesToWrite
            gattLocal.writeCharacteristic(characteristic)
        }

        // API 33+는 상태 코드(Int), 레거시는 Boolean을 반환
        val isSuccess = result == BluetoothGatt.GATT_SUCCESS || result == true

        // Success only means the platform accepted the request; the outcome of the write itself is
        // reported later through the GATT callback.
        if (isSuccess) {
            Log.i(TAG, "✅ Write characteristic request sent successfully")
        } else {
            Log.e(TAG, "❌ Write characteristic request failed: $result")
        }

        return isSuccess
    }

    /**
     * 인증 타임아웃 시작
     *
     * @param timeoutMs 타임아웃 시간 (밀리초)
     * @param onTimeout 타임아웃 시 실행할 콜백
     */
    override fun startAuthTimeout(timeoutMs: Long, onTimeout: () -> Unit) {
        // Cancelling first stops an earlier timer from still firing after a restart, which would
        // otherwise run a stale onTimeout as well.
        authTimeoutJob?.cancel()

        authTimeoutJob = scope.launch {
            // delay is cancellable, so a cancel arriving before timeoutMs elapses means onTimeout
            // never runs; when it does run, it runs in the supplied scope.
            delay(timeoutMs)
            Log.w(TAG, "⏰ Authentication timeout - executing callback")
            onTimeout()
        }

        Log.d(TAG, "Authentication timeout started (${timeoutMs}ms)")
    }

    /**
     * 인증 타임아웃 취소
     */
    override fun cancelAuthTimeout() {
        if (authTimeoutJob != null) {
            Log.d(TAG, "Cancelling authentication timeout")
            authTimeoutJob?.cancel()
            // Clearing the reference makes repeated cancel calls skip the log. A job that already
            // fired is still referenced, so cancelling it afterwards logs but has no effect.
            authTimeoutJob = null
        }
    }

    /**
     * Properties 비트마스크를 읽기 쉬운 문자열로 변환
     */
    fun propertiesToString(properties: Int): String {
        val props = mutableListOf<String>()
        if (properties and BluetoothGattCharacteristic.PROPERTY_READ != 0) props.add("READ")
        if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) props.add("WRITE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) props.add("WRITE_NO_RESPONSE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0) props.add("SIGNED_WRITE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) props.add("NOTIFY")
        if (properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) props.add("INDICATE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_BROADCAST != 0) props.add("BROADCAST")
        if (properties and BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS != 0) props.add("EXTENDED_PROPS")
        // Each set bit adds its name in a fixed order. For example, 0x12 (READ 0x02 plus NOTIFY
        // 0x10) gives "READ, NOTIFY", and 0 gives "NONE".
        return if (props.isEmpty()) "NONE" else props.joinToString(", ")
    }
}
