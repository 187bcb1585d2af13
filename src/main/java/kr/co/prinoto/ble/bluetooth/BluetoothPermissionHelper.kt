package kr.co.prinoto.ble.bluetooth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

/**
 * Bluetooth 권한 확인을 담당하는 Helper 클래스
 *
 * SOLID 원칙 준수:
 * - SRP: Bluetooth 권한 확인만 담당
 * - DIP: IBluetoothPermissionHelper 구현
 *
 * Android 12 (API 31) 이상에서 필요한 권한:
 * - BLUETOOTH_SCAN: 디바이스 스캔
 * - BLUETOOTH_CONNECT: 디바이스 연결
 *
 * Android 12 미만:
 * - ACCESS_FINE_LOCATION: 디바이스 스캔에 필요
 */
class BluetoothPermissionHelper(
    private val context: Context
) : IBluetoothPermissionHelper {

    /**
     * Bluetooth 스캔 권한이 있는지 확인합니다.
     * Android 버전에 따라 필요한 권한이 다릅니다.
     *
     * @return 스캔 권한 여부
     */
    override fun hasBluetoothScanPermission(): Boolean {
        // Android 12 (API 31) moved scanning from the location permission to BLUETOOTH_SCAN, so
        // which permission is checked depends on the SDK level the app is running on.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 이상: BLUETOOTH_SCAN 권한 필요
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11 이하: ACCESS_FINE_LOCATION 권한 필요
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Bluetooth 연결 권한이 있는지 확인합니다.
     * Android 12 이상에서만 필요합니다.
     *
     * @return 연결 권한 여부
     */
    override fun hasBluetoothConnectPermission(): Boolean {
        // Below API 31 this always returns true, so connect-permission guards elsewhere never
        // block on older releases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 이상: BLUETOOTH_CONNECT 권한 필요
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11 이하: 연결 권한은 BLUETOOTH 권한으로 충분
            // BLUETOOTH와 BLUETOOTH_ADMIN은 일반 권한이므로 자동 부여
            true
        }
    }

    /**
     * Bluetooth 사용에 필요한 모든 권한이 있는지 확인합니다.
     *
     * @return 모든 권한 보유 여부
     */
    override fun hasAllBluetoothPermissions(): Boolean {
        // Both checks must pass. Below API 31 the connect check is always true, so this reduces to
        // the location check alone.
        return hasBluetoothScanPermission() && hasBluetoothConnectPermission()
    }
}
