package kr.co.prinoto.ble.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;

import kr.co.prinoto.ble.bluetooth.BleScanner;
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;

/**
 * Holds providers rather than values, so each dependency is fetched only when get() runs, not when
 * the factory is built.
 */
public final class BluetoothModule_ProvideBleScannerFactory implements Factory<BleScanner> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BluetoothModule_ProvideBleScannerFactory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public BleScanner get() {
    // Each call pulls a value from every provider, in the order the module method takes them, and
    // asks BluetoothModule for another scanner.
    return provideBleScanner(contextProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  public static BluetoothModule_ProvideBleScannerFactory create(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideBleScannerFactory(contextProvider, bluetoothAdapterProvider, permissionHelperProvider, toastMessageProvider, scopeProvider);
  }

  /**
   * Static, so a scanner can be built from ready values without a factory. Throws
   * NullPointerException if the module returns null.
   */
  public static BleScanner provideBleScanner(Context context, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper, MutableSharedFlow<String> toastMessageFlow,
      CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBleScanner(context, bluetoothAdapter, permissionHelper, toastMessageFlow, scope));
  }
}
