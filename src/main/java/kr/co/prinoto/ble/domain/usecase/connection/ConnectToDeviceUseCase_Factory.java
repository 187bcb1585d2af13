/*
 * Supplies ConnectToDeviceUseCase instances to Dagger from two providers, one for the BLE
 * connection repository and one for the scan repository. get() resolves both and passes them
 * through newInstance, the single place the use case constructor is called, so the argument order
 * there must match the constructor's.
 */
package kr.co.prinoto.ble.domain.usecase.connection;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.BleScanRepository;

public final class ConnectToDeviceUseCase_Factory implements Factory<ConnectToDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  public ConnectToDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
  }

  @Override
  public ConnectToDeviceUseCase get() {
    // Java evaluates arguments left to right, so the connection repository is resolved before the
    // scan repository on each call, and each provider is queried once per call.
    return newInstance(bleConnectionRepositoryProvider.get(), bleScanRepositoryProvider.get());
  }

  public static ConnectToDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    return new ConnectToDeviceUseCase_Factory(bleConnectionRepositoryProvider, bleScanRepositoryProvider);
  }

  /**
   * Takes already resolved repositories, letting callers skip the providers.
   */
  public static ConnectToDeviceUseCase newInstance(
      BleConnectionRepository bleConnectionRepository, BleScanRepository bleScanRepository) {
    return new ConnectToDeviceUseCase(bleConnectionRepository, bleScanRepository);
  }
}
