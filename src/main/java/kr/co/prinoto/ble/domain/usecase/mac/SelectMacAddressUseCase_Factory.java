/*
 * Supplies SelectMacAddressUseCase instances to Dagger. The factory stores a MacAddressRepository
 * provider, get() resolves it on demand, and newInstance performs the construction.
 */
package kr.co.prinoto.ble.domain.usecase.mac;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.MacAddressRepository;

public final class SelectMacAddressUseCase_Factory implements Factory<SelectMacAddressUseCase> {
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public SelectMacAddressUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public SelectMacAddressUseCase get() {
    // The lookup happens per call, so the repository each use case receives depends on the
    // provider's own scoping.
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static SelectMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new SelectMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already have a repository.
   */
  public static SelectMacAddressUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new SelectMacAddressUseCase(macAddressRepository);
  }
}
