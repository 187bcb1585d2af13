package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * BLE 장치 발견 이벤트를 수신하기 위한 리스너 인터페이스
 */
fun interface OnDeviceFoundListener {
    /**
     * BLE 장치가 발견되었을 때 호출됩니다.
     * @param device 발견된 BLE 디바이스
     */
    fun onDeviceFound(device: BluetoothDevice)
}
