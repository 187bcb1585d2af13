/*
 * Builds DeleteMacAddressUseCase instances for Dagger by keeping a MacAddressRepository provider
 * and making a new use case from it whenever get() is called.
 */
package kr.co.prinoto.ble.domain.usecase.mac;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.MacAddressRepository;

public final class DeleteMacAddressUseCase_Factory implements Factory<DeleteMacAddressUseCase> {
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public DeleteMacAddressUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public DeleteMacAddressUseCase get() {
    // The repository is resolved here, at request time, rather than when the factory is created,
    // and each call returns a distinct use case.
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static DeleteMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new DeleteMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  public static DeleteMacAddressUseCase newInstance(
      MacAddressRepository macAddressRepository) {
    return new DeleteMacAddressUseCase(macAddressRepository);
  }
}
