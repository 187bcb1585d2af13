/*
 * Supplies GetSavedMacAddressesUseCase instances to Dagger. create or the constructor stores a
 * MacAddressRepository provider, and get() resolves it and builds the use case through
 * newInstance.
 */
package kr.co.prinoto.ble.domain.usecase.mac;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.MacAddressRepository;

public final class GetSavedMacAddressesUseCase_Factory implements Factory<GetSavedMacAddressesUseCase> {
  /**
   * Held unresolved until get().
   */
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public GetSavedMacAddressesUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public GetSavedMacAddressesUseCase get() {
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static GetSavedMacAddressesUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new GetSavedMacAddressesUseCase_Factory(macAddressRepositoryProvider);
  }

  /**
   * Takes a ready repository so the use case can be built without a provider; get() ends here as
   * well.
   */
  public static GetSavedMacAddressesUseCase newInstance(
      MacAddressRepository macAddressRepository) {
    return new GetSavedMacAddressesUseCase(macAddressRepository);
  }
}
