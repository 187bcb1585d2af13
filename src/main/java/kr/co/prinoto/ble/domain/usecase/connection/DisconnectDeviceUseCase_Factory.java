/*
 * Produces DisconnectDeviceUseCase instances for Dagger by keeping a BleConnectionRepository
 * provider and turning it into a new use case on every get() call.
 */
package kr.co.prinoto.ble.domain.usecase.connection;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;

public final class DisconnectDeviceUseCase_Factory implements Factory<DisconnectDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public DisconnectDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public DisconnectDeviceUseCase get() {
    // The repository is fetched at call time, so the provider's own scoping decides whether
    // successive use cases share one repository.
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static DisconnectDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new DisconnectDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  /**
   * Direct construction path shared with get().
   */
  public static DisconnectDeviceUseCase newInstance(
      BleConnectionRepository bleConnectionRepository) {
    return new DisconnectDeviceUseCase(bleConnectionRepository);
  }
}
