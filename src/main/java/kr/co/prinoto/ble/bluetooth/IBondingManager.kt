package kr.co.prinoto.ble.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * Bonding 관리자 인터페이스
 */
interface IBondingManager {
    /**
     * BOND_STATE 브로드캐스트 리시버 등록
     */
    fun registerBondStateReceiver()

    /**
     * BOND_STATE 브로드캐스트 리시버 해제
     */
    fun unregisterBondStateReceiver()

    /**
     * 페어링된 디바이스가 있는지 확인
     * @return 페어링된 디바이스가 있으면 true
     */
    fun hasBondedDevice(): Boolean

    /**
     * 디바이스와 페어링 시작
     * @param device 페어링할 디바이스
     * @return 페어링 요청 성공 여부
     */
    fun bond(device: BluetoothDevice): Boolean

    /**
     * 연결된 디바이스의 페어링 해제
     */
    fun unbond()
}
