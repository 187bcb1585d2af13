package kr.co.prinoto.ble.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

import kr.co.prinoto.ble.bluetooth.BondingManager;
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;

/**
 * Like the scanner factory but without a coroutine scope. The four providers are stored
 * unresolved.
 */
public final class BluetoothModule_ProvideBondingManagerFactory implements Factory<BondingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  /**
   * Only stores providers. None is called here, so creating the factory has no side effects.
   */
  public BluetoothModule_ProvideBondingManagerFactory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.toastMessageProvider = toastMessageProvider;
  }

  @Override
  public BondingManager get() {
    // Every call resolves all four providers and asks BluetoothModule for another manager. This
    // class keeps no instance between calls.
    return provideBondingManager(contextProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), toastMessageProvider.get());
  }

  public static BluetoothModule_ProvideBondingManagerFactory create(
      Provider<Context> contextProvider, Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider) {
    return new BluetoothModule_ProvideBondingManagerFactory(contextProvider, bluetoothAdapterProvider, permissionHelperProvider, toastMessageProvider);
  }

  /**
   * Usable directly with ready values. A null from the module becomes a NullPointerException here.
   */
  public static BondingManager provideBondingManager(Context context,
      BluetoothAdapter bluetoothAdapter, IBluetoothPermissionHelper permissionHelper,
      MutableSharedFlow<String> toastMessageFlow) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBondingManager(context, bluetoothAdapter, permissionHelper, toastMessageFlow));
  }
}
