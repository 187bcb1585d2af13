package kr.co.prinoto.ble.domain.usecase.companion

import android.os.Build
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import javax.inject.Inject

/**
 * CompanionDevice 연결 해제 UseCase
 */
class DisassociateCompanionDeviceUseCase @Inject constructor(
    private val companionDeviceRepository: CompanionDeviceRepository
) {

    /**
     * CompanionDevice 에서 연결 해제
     *
     * @param macAddress 연결 해제할 디바이스 MAC 주소
     */
    operator fun invoke(macAddress: String) {
        // Below Android O, or when companion support is unavailable, this silently does nothing.
        // The caller gets no signal either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            companionDeviceRepository.isAvailable()) {
            companionDeviceRepository.disassociateDevice(macAddress)
        }
    }
}
