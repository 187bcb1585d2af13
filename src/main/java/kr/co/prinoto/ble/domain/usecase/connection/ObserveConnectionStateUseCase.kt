/*
 * Exposes the connection repository's state flows unchanged: the connection state as an Int and
 * the connected device's MAC, which may be null.
 */
package kr.co.prinoto.ble.domain.usecase.connection

import kotlinx.coroutines.flow.StateFlow
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import javax.inject.Inject

class ObserveConnectionStateUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke(): StateFlow<Int> = bleConnectionRepository.connectionState

    fun connectedDeviceMac(): StateFlow<String?> =
        bleConnectionRepository.connectedDeviceMac
}
