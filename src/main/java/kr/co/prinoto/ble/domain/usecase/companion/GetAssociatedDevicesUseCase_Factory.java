/*
 * Supplies GetAssociatedDevicesUseCase instances to Dagger. create or the constructor stores a
 * CompanionDeviceRepository provider, and get() resolves it and passes the result through
 * newInstance.
 */
package kr.co.prinoto.ble.domain.usecase.companion;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;

public final class GetAssociatedDevicesUseCase_Factory implements Factory<GetAssociatedDevicesUseCase> {
  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  public GetAssociatedDevicesUseCase_Factory(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
  }

  @Override
  public GetAssociatedDevicesUseCase get() {
    // No instance is cached here, so two get() calls give two distinct use cases, each with its
    // own provider lookup.
    return newInstance(companionDeviceRepositoryProvider.get());
  }

  /**
   * Static shorthand equal to calling the public constructor with the same provider.
   */
  public static GetAssociatedDevicesUseCase_Factory create(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    return new GetAssociatedDevicesUseCase_Factory(companionDeviceRepositoryProvider);
  }

  public static GetAssociatedDevicesUseCase newInstance(
      CompanionDeviceRepository companionDeviceRepository) {
    return new GetAssociatedDevicesUseCase(companionDeviceRepository);
  }
}
