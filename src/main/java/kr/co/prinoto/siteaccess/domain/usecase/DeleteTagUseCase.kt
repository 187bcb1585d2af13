package kr.co.prinoto.siteaccess.domain.usecase

import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.domain.repository.MacAddressRepository
import kr.co.prinoto.siteaccess.domain.model.Notification
import kr.co.prinoto.siteaccess.domain.model.NotificationType
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository

/**
 * TAG 등록 해제 UseCase
 * - Companion Device 연결 해제
 * - 저장된 MAC 주소 삭제
 * - BLE 연결 해제
 * - Foreground Service 중지
 */
@Singleton
class DeleteTagUseCase @Inject constructor(
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val macAddressRepository: MacAddressRepository,
    private val bleConnectionRepository: BleConnectionRepository,
    private val foregroundServiceController: IForegroundServiceController,
    private val notificationRepository: NotificationRepository
) {
    /**
     * TAG 등록 해제
     * @param macAddress 해제할 TAG의 MAC 주소
     */
    fun execute(macAddress: String) {
        // The notification is added before any teardown, so it is recorded even if a later step
        // throws. Nothing here catches failures, so an exception skips every step after it.
        // disconnect() takes no address, so it is not limited to macAddress.
        notificationRepository.addNotification(
            Notification(
                id = UUID.randomUUID().toString(),
                title = "TAG 등록 해제",
                timestamp = System.currentTimeMillis(),
                type = NotificationType.TAG,
                description = macAddress
            )
        )
        // 1. Companion Device 연결 해제
        companionDeviceRepository.disassociateDevice(macAddress)

        // 2. MAC 주소 삭제
        macAddressRepository.deleteMacAddress(macAddress)

        // 3. BLE 연결 해제
        bleConnectionRepository.disconnect()

        // 4. Foreground Service 중지
        foregroundServiceController.stopService()
    }
}
