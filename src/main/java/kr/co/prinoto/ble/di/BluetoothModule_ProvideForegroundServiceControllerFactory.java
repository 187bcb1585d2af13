package kr.co.prinoto.ble.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;

public final class BluetoothModule_ProvideForegroundServiceControllerFactory implements Factory<IForegroundServiceController> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideForegroundServiceControllerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IForegroundServiceController get() {
    // The context is fetched per call, so the controller receives whatever the provider supplies
    // at that moment.
    return provideForegroundServiceController(contextProvider.get());
  }

  public static BluetoothModule_ProvideForegroundServiceControllerFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideForegroundServiceControllerFactory(contextProvider);
  }

  /**
   * Wraps the module call in a null check that throws NullPointerException on null.
   */
  public static IForegroundServiceController provideForegroundServiceController(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideForegroundServiceController(context));
  }
}
