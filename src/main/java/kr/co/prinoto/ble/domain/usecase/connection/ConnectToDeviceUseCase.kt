package kr.co.prinoto.ble.domain.usecase.connection

import android.bluetooth.BluetoothDevice
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import javax.inject.Inject

/**
 * 스캔을 중지하고 기기에 연결하는 UseCase
 */
class ConnectToDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository,
    private val bleScanRepository: BleScanRepository
) {

    /**
     * 기기에 연결
     *
     * @param device 연결할 기기
     * @param isAutoReconnect 자동 재연결 여부 (기본값 false)
     */
    operator fun invoke(device: BluetoothDevice, isAutoReconnect: Boolean = false) {
        // Any running scan is stopped before the connection request, so this use case never leaves
        // its own scan running during a connect.
        bleScanRepository.stopScan()

        bleConnectionRepository.connectToDevice(device, isAutoReconnect)
    }
}
