package kr.co.prinoto.ble.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.ble.service.CompanionDeviceHelper;

public final class BluetoothModule_ProvideCompanionDeviceHelperFactory implements Factory<CompanionDeviceHelper> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideCompanionDeviceHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CompanionDeviceHelper get() {
    // Resolves the context on each call and hands it to BluetoothModule. Nothing is cached here.
    return provideCompanionDeviceHelper(contextProvider.get());
  }

  public static BluetoothModule_ProvideCompanionDeviceHelperFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideCompanionDeviceHelperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static CompanionDeviceHelper provideCompanionDeviceHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideCompanionDeviceHelper(context));
  }
}
