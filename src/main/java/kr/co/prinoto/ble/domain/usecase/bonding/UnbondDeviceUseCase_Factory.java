/*
 * Produces UnbondDeviceUseCase instances for Dagger. A factory made by create or the constructor
 * keeps a BleConnectionRepository provider and turns it into a use case on each get().
 */
package kr.co.prinoto.ble.domain.usecase.bonding;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;

public final class UnbondDeviceUseCase_Factory implements Factory<UnbondDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public UnbondDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public UnbondDeviceUseCase get() {
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static UnbondDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new UnbondDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  /**
   * Takes a ready repository and skips the provider, so callers that already hold one can build
   * the use case directly; get() routes through here too.
   */
  public static UnbondDeviceUseCase newInstance(BleConnectionRepository bleConnectionRepository) {
    return new UnbondDeviceUseCase(bleConnectionRepository);
  }
}
