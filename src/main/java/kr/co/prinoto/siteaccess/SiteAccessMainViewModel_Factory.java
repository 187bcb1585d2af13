/*
 * Builds SiteAccessMainViewModel objects for dependency injection. The constructor or create
 * stores five providers. Each get() asks every provider for a value, in the order of the view
 * model's constructor parameters, and hands the values to newInstance, which calls that
 * constructor. The factory keeps no state besides the providers, so every get() produces a
 * separate view model.
 */
package kr.co.prinoto.siteaccess;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.BleScanRepository;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;
import kr.co.prinoto.ble.domain.repository.MacAddressRepository;

public final class SiteAccessMainViewModel_Factory implements Factory<SiteAccessMainViewModel> {
  /**
   * Providers are stored instead of resolved values, so the repositories and adapter are looked up
   * at each get() and not when the factory is built.
   */
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public SiteAccessMainViewModel_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public SiteAccessMainViewModel get() {
    // The five provider calls run left to right in the constructor's parameter order. All five
    // types differ, so a misordered argument fails to compile rather than silently swapping
    // dependencies.
    return newInstance(bleConnectionRepositoryProvider.get(), bleScanRepositoryProvider.get(), companionDeviceRepositoryProvider.get(), bluetoothAdapterProvider.get(), macAddressRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor. It lets injection wiring build the factory without
   * instantiating any dependency.
   */
  public static SiteAccessMainViewModel_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new SiteAccessMainViewModel_Factory(bleConnectionRepositoryProvider, bleScanRepositoryProvider, companionDeviceRepositoryProvider, bluetoothAdapterProvider, macAddressRepositoryProvider);
  }

  /**
   * Skips the providers entirely. Callers that already hold the five values can build the view
   * model directly with the same constructor that get() ends up using.
   */
  public static SiteAccessMainViewModel newInstance(
      BleConnectionRepository bleConnectionRepository, BleScanRepository bleScanRepository,
      CompanionDeviceRepository companionDeviceRepository, BluetoothAdapter bluetoothAdapter,
      MacAddressRepository macAddressRepository) {
    return new SiteAccessMainViewModel(bleConnectionRepository, bleScanRepository, companionDeviceRepository, bluetoothAdapter, macAddressRepository);
  }
}
