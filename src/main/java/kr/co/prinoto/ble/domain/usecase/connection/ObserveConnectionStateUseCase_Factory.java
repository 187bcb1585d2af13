/*
 * Supplies ObserveConnectionStateUseCase instances to Dagger. create or the constructor stores a
 * BleConnectionRepository provider, get() resolves it, and newInstance builds the use case.
 */
package kr.co.prinoto.ble.domain.usecase.connection;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;

public final class ObserveConnectionStateUseCase_Factory implements Factory<ObserveConnectionStateUseCase> {
  /**
   * Kept as a provider so resolution is deferred until a use case is actually requested.
   */
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public ObserveConnectionStateUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public ObserveConnectionStateUseCase get() {
    // Each call constructs a new use case; nothing is cached in this factory.
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static ObserveConnectionStateUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new ObserveConnectionStateUseCase_Factory(bleConnectionRepositoryProvider);
  }

  public static ObserveConnectionStateUseCase newInstance(
      BleConnectionRepository bleConnectionRepository) {
    return new ObserveConnectionStateUseCase(bleConnectionRepository);
  }
}
