/*
 * Supplies CompanionDeviceRepositoryImpl objects through Dagger's Factory interface. The three
 * providers, for the companion device helper, the Bluetooth adapter and the permission helper, are
 * left untouched until get() runs. Then each is asked for one value, and the results go through
 * newInstance into the repository constructor in that same order. Every get() therefore builds a
 * new repository, and create and newInstance are static entry points for getting the factory or
 * the repository without going through injection.
 */
package kr.co.prinoto.ble.data.repository;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;
import kr.co.prinoto.ble.service.CompanionDeviceHelper;

public final class CompanionDeviceRepositoryImpl_Factory implements Factory<CompanionDeviceRepositoryImpl> {
  private final Provider<CompanionDeviceHelper> companionDeviceHelperProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  public CompanionDeviceRepositoryImpl_Factory(
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider) {
    this.companionDeviceHelperProvider = companionDeviceHelperProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
  }

  @Override
  public CompanionDeviceRepositoryImpl get() {
    // A failure from any provider here propagates out of get() before the repository is
    // constructed.
    return newInstance(companionDeviceHelperProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get());
  }

  public static CompanionDeviceRepositoryImpl_Factory create(
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider) {
    return new CompanionDeviceRepositoryImpl_Factory(companionDeviceHelperProvider, bluetoothAdapterProvider, permissionHelperProvider);
  }

  public static CompanionDeviceRepositoryImpl newInstance(
      CompanionDeviceHelper companionDeviceHelper, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper) {
    return new CompanionDeviceRepositoryImpl(companionDeviceHelper, bluetoothAdapter, permissionHelper);
  }
}
