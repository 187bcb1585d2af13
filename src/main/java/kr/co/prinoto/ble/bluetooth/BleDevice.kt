package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * Bluetooth 디바이스 정보를 담는 데이터 클래스
 *
 * @property device Android Bluetooth 디바이스 객체
 * @property name 디바이스 이름
 * @property rssi 신호 강도 (RSSI dBm)
 * @property isPTTag PTTag 기기 여부
 * @property batteryLevel 배터리 레벨 (없으면 null)
 */
data class BleDevice(
    val device: BluetoothDevice,
    val name: String,
    val rssi: Int,
    val isPTTag: Boolean = false,
    val batteryLevel: Int? = null
)
