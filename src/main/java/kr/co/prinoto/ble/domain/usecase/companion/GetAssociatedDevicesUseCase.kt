package kr.co.prinoto.ble.domain.usecase.companion

import android.os.Build
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import javax.inject.Inject

/**
 * CompanionDevice 연결된 디바이스 조회 UseCase
 */
class GetAssociatedDevicesUseCase @Inject constructor(
    private val companionDeviceRepository: CompanionDeviceRepository
) {

    /**
     * 연결된 모든 CompanionDevice 디바이스 목록 조회
     *
     * @return 연결된 디바이스의 MAC 주소 목록
     */
    operator fun invoke(): List<String> {
        // Unsupported platforms get an empty list, which looks the same as having no associations.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            companionDeviceRepository.isAvailable()) {
            companionDeviceRepository.getAssociatedDevices()
        } else {
            emptyList()
        }
    }

    /**
     * 특정 디바이스가 CompanionDevice로 연결되어 있는지 확인
     *
     * @param macAddress 확인할 디바이스 MAC 주소
     * @return 연결 여부
     */
    fun isDeviceAssociated(macAddress: String): Boolean {
        // Same guard as invoke(). Unsupported platforms report false rather than throwing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            companionDeviceRepository.isAvailable()) {
            companionDeviceRepository.isDeviceAssociated(macAddress)
        } else {
            false
        }
    }
}
