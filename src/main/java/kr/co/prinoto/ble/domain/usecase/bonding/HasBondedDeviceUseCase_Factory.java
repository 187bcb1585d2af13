/*
 * Supplies HasBondedDeviceUseCase instances to Dagger: create wraps a repository provider, get
 * resolves it, and newInstance does the construction that both paths share.
 */
package kr.co.prinoto.ble.domain.usecase.bonding;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;

public final class HasBondedDeviceUseCase_Factory implements Factory<HasBondedDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public HasBondedDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public HasBondedDeviceUseCase get() {
    // The provider is asked on every call, not once when the factory is built, so each get()
    // returns a new use case holding whatever repository the provider gives at that moment.
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static HasBondedDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new HasBondedDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  public static HasBondedDeviceUseCase newInstance(BleConnectionRepository bleConnectionRepository) {
    return new HasBondedDeviceUseCase(bleConnectionRepository);
  }
}
