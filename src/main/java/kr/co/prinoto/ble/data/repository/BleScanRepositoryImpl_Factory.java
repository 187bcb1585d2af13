/*
 * Creates BleScanRepositoryImpl objects for Dagger: the stored BleScanner provider is queried on
 * each get(), and newInstance wraps the scanner in a new repository, so every call returns a
 * distinct repository.
 */
package kr.co.prinoto.ble.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.BleScanner;

public final class BleScanRepositoryImpl_Factory implements Factory<BleScanRepositoryImpl> {
  private final Provider<BleScanner> bleScannerProvider;

  public BleScanRepositoryImpl_Factory(Provider<BleScanner> bleScannerProvider) {
    this.bleScannerProvider = bleScannerProvider;
  }

  @Override
  public BleScanRepositoryImpl get() {
    return newInstance(bleScannerProvider.get());
  }

  public static BleScanRepositoryImpl_Factory create(Provider<BleScanner> bleScannerProvider) {
    return new BleScanRepositoryImpl_Factory(bleScannerProvider);
  }

  /**
   * Lets callers that already hold a scanner build the repository without the provider.
   */
  public static BleScanRepositoryImpl newInstance(BleScanner bleScanner) {
    return new BleScanRepositoryImpl(bleScanner);
  }
}
