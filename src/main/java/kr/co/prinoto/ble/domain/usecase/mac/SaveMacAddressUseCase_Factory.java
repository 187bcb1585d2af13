/*
 * Produces SaveMacAddressUseCase instances for Dagger, holding a MacAddressRepository provider and
 * turning it into a new use case on each get() call.
 */
package kr.co.prinoto.ble.domain.usecase.mac;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.MacAddressRepository;

public final class SaveMacAddressUseCase_Factory implements Factory<SaveMacAddressUseCase> {
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public SaveMacAddressUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public SaveMacAddressUseCase get() {
    // Nothing is cached, so repeated calls each query the provider and return separate use cases.
    return newInstance(macAddressRepositoryProvider.get());
  }

  /**
   * Equivalent to the public constructor.
   */
  public static SaveMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new SaveMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  public static SaveMacAddressUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new SaveMacAddressUseCase(macAddressRepository);
  }
}
