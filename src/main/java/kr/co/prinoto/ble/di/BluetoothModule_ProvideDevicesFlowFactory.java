package kr.co.prinoto.ble.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;

import kr.co.prinoto.ble.bluetooth.BleDevice;

/**
 * Takes no inputs, so a single shared factory instance is used.
 */
public final class BluetoothModule_ProvideDevicesFlowFactory implements Factory<MutableStateFlow<List<BleDevice>>> {
  @Override
  public MutableStateFlow<List<BleDevice>> get() {
    // This factory keeps no flow. Whether two callers share one flow depends on what the module
    // returns.
    return provideDevicesFlow();
  }

  public static BluetoothModule_ProvideDevicesFlowFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutableStateFlow<List<BleDevice>> provideDevicesFlow() {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideDevicesFlow());
  }

  private static final class InstanceHolder {
    private static final BluetoothModule_ProvideDevicesFlowFactory INSTANCE = new BluetoothModule_ProvideDevicesFlowFactory();
  }
}
