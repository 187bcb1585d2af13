/*
 * Supplies TryAutoConnectUseCase instances to Dagger from five providers: the BLE connection
 * repository, the companion device repository, the Android BluetoothAdapter, a Bluetooth
 * permission helper and a foreground service controller. The constructor and create only store the
 * providers, and nothing is resolved until get(), which pulls one value from each provider and
 * passes them to newInstance. newInstance is the only place the use case constructor is called, so
 * the five arguments must stay in the same order in get, newInstance and the constructor.
 */
package kr.co.prinoto.ble.domain.usecase.connection;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;

public final class TryAutoConnectUseCase_Factory implements Factory<TryAutoConnectUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  /**
   * The adapter comes through a provider like the other dependencies, so it is looked up only when
   * a use case is built.
   */
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  public TryAutoConnectUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
  }

  @Override
  public TryAutoConnectUseCase get() {
    // Arguments are evaluated left to right, so the five providers are queried in declaration
    // order, connection repository first and foreground service controller last, once each per
    // call.
    return newInstance(bleConnectionRepositoryProvider.get(), companionDeviceRepositoryProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), foregroundServiceControllerProvider.get());
  }

  /**
   * Static shorthand for the constructor, taking the providers in the same five-slot order.
   */
  public static TryAutoConnectUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider) {
    return new TryAutoConnectUseCase_Factory(bleConnectionRepositoryProvider, companionDeviceRepositoryProvider, bluetoothAdapterProvider, permissionHelperProvider, foregroundServiceControllerProvider);
  }

  public static TryAutoConnectUseCase newInstance(BleConnectionRepository bleConnectionRepository,
      CompanionDeviceRepository companionDeviceRepository, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper,
      IForegroundServiceController foregroundServiceController) {
    return new TryAutoConnectUseCase(bleConnectionRepository, companionDeviceRepository, bluetoothAdapter, permissionHelper, foregroundServiceController);
  }
}
