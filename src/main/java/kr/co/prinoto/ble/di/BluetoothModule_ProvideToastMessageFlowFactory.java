package kr.co.prinoto.ble.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.MutableSharedFlow;

/**
 * Stateless, so it is held as one shared instance through the holder class below.
 */
public final class BluetoothModule_ProvideToastMessageFlowFactory implements Factory<MutableSharedFlow<String>> {
  @Override
  public MutableSharedFlow<String> get() {
    // Nothing is cached here: each call asks the module for a flow again.
    return provideToastMessageFlow();
  }

  public static BluetoothModule_ProvideToastMessageFlowFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutableSharedFlow<String> provideToastMessageFlow() {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideToastMessageFlow());
  }

  private static final class InstanceHolder {
    private static final BluetoothModule_ProvideToastMessageFlowFactory INSTANCE = new BluetoothModule_ProvideToastMessageFlowFactory();
  }
}
