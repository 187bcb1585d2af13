package kr.co.prinoto.ble.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import kr.co.prinoto.ble.bluetooth.GattAuthenticator;
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;

/**
 * Needs only the permission helper and a coroutine scope. Both stay unresolved until get().
 */
public final class BluetoothModule_ProvideGattAuthenticatorFactory implements Factory<GattAuthenticator> {
  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BluetoothModule_ProvideGattAuthenticatorFactory(
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.permissionHelperProvider = permissionHelperProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public GattAuthenticator get() {
    // Helper first, scope second, matching the module method. A new authenticator is requested on
    // each call.
    return provideGattAuthenticator(permissionHelperProvider.get(), scopeProvider.get());
  }

  public static BluetoothModule_ProvideGattAuthenticatorFactory create(
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideGattAuthenticatorFactory(permissionHelperProvider, scopeProvider);
  }

  /**
   * Callable without a factory. A null from the module is turned into a NullPointerException.
   */
  public static GattAuthenticator provideGattAuthenticator(
      IBluetoothPermissionHelper permissionHelper, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideGattAuthenticator(permissionHelper, scope));
  }
}
