package kr.co.prinoto.ble.di;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import kr.co.prinoto.ble.bluetooth.BleDevice;
import kr.co.prinoto.ble.bluetooth.BondingManager;
import kr.co.prinoto.ble.bluetooth.GattAuthenticator;
import kr.co.prinoto.ble.bluetooth.GattConnectionManager;
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;
import kr.co.prinoto.ble.service.CompanionDeviceHelper;

/**
 * The widest factory here, with eleven providers. Several of them supply objects that other
 * factories in this package build (BondingManager, GattAuthenticator, CompanionDeviceHelper), so
 * one get() may build those too, depending on how their providers are bound.
 */
public final class BluetoothModule_ProvideGattConnectionManagerFactory implements Factory<GattConnectionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<BondingManager> bondingManagerProvider;

  private final Provider<GattAuthenticator> authenticatorProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  private final Provider<CompanionDeviceHelper> companionDeviceHelperProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  /**
   * The manager receives the mutable flow itself, not a snapshot of the device list. Updates it
   * makes are therefore visible to whoever holds the same flow.
   */
  private final Provider<MutableStateFlow<List<BleDevice>>> devicesProvider;

  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Only stores the eleven providers. Calling none of them here keeps factory creation free of
   * Bluetooth or context work.
   */
  public BluetoothModule_ProvideGattConnectionManagerFactory(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<GattAuthenticator> authenticatorProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MutableStateFlow<List<BleDevice>>> devicesProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.bondingManagerProvider = bondingManagerProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
    this.companionDeviceHelperProvider = companionDeviceHelperProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.devicesProvider = devicesProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public GattConnectionManager get() {
    // Resolves all eleven providers left to right on every call and passes them by position. This
    // argument list must keep the same order as provideGattConnectionManager's parameters.
    return provideGattConnectionManager(contextProvider.get(), bluetoothManagerProvider.get(), permissionHelperProvider.get(), bondingManagerProvider.get(), authenticatorProvider.get(), foregroundServiceControllerProvider.get(), companionDeviceHelperProvider.get(), companionDeviceRepositoryProvider.get(), devicesProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  /**
   * Mirrors the constructor's parameter order and returns a new factory on each call.
   */
  public static BluetoothModule_ProvideGattConnectionManagerFactory create(
      Provider<Context> contextProvider, Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<GattAuthenticator> authenticatorProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MutableStateFlow<List<BleDevice>>> devicesProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideGattConnectionManagerFactory(contextProvider, bluetoothManagerProvider, permissionHelperProvider, bondingManagerProvider, authenticatorProvider, foregroundServiceControllerProvider, companionDeviceHelperProvider, companionDeviceRepositoryProvider, devicesProvider, toastMessageProvider, scopeProvider);
  }

  /**
   * Static entry point that takes ready values. Whether devicesFlow and toastMessageFlow are the
   * same objects other classes see depends on what the caller passes in. Throws
   * NullPointerException if the module returns null.
   */
  public static GattConnectionManager provideGattConnectionManager(Context context,
      BluetoothManager bluetoothManager, IBluetoothPermissionHelper permissionHelper,
      BondingManager bondingManager, GattAuthenticator authenticator,
      IForegroundServiceController foregroundServiceController,
      CompanionDeviceHelper companionDeviceHelper,
      CompanionDeviceRepository companionDeviceRepository,
      MutableStateFlow<List<BleDevice>> devicesFlow, MutableSharedFlow<String> toastMessageFlow,
      CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideGattConnectionManager(context, bluetoothManager, permissionHelper, bondingManager, authenticator, foregroundServiceController, companionDeviceHelper, companionDeviceRepository, devicesFlow, toastMessageFlow, scope));
  }
}
