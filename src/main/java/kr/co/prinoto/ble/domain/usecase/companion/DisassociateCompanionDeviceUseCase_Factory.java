/*
 * Builds DisassociateCompanionDeviceUseCase instances for Dagger by holding a
 * CompanionDeviceRepository provider and making a fresh use case from it whenever get() is called.
 */
package kr.co.prinoto.ble.domain.usecase.companion;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;

public final class DisassociateCompanionDeviceUseCase_Factory implements Factory<DisassociateCompanionDeviceUseCase> {
  /**
   * Stored unresolved; the repository is looked up only inside get(), so building the factory does
   * not require the repository to exist yet.
   */
  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  public DisassociateCompanionDeviceUseCase_Factory(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
  }

  @Override
  public DisassociateCompanionDeviceUseCase get() {
    return newInstance(companionDeviceRepositoryProvider.get());
  }

  public static DisassociateCompanionDeviceUseCase_Factory create(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    return new DisassociateCompanionDeviceUseCase_Factory(companionDeviceRepositoryProvider);
  }

  /**
   * Shared construction path; get() and direct callers both end here.
   */
  public static DisassociateCompanionDeviceUseCase newInstance(
      CompanionDeviceRepository companionDeviceRepository) {
    return new DisassociateCompanionDeviceUseCase(companionDeviceRepository);
  }
}
