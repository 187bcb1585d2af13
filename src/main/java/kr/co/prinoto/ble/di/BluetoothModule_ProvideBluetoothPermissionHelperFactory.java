package kr.co.prinoto.ble.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper;

/**
 * Depends on the context alone, which stays unresolved until get().
 */
public final class BluetoothModule_ProvideBluetoothPermissionHelperFactory implements Factory<IBluetoothPermissionHelper> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideBluetoothPermissionHelperFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IBluetoothPermissionHelper get() {
    // The context is resolved on every call, not captured at construction.
    return provideBluetoothPermissionHelper(contextProvider.get());
  }

  public static BluetoothModule_ProvideBluetoothPermissionHelperFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideBluetoothPermissionHelperFactory(contextProvider);
  }

  /**
   * A null from the module fails here with NullPointerException rather than reaching the injection
   * site.
   */
  public static IBluetoothPermissionHelper provideBluetoothPermissionHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBluetoothPermissionHelper(context));
  }
}
