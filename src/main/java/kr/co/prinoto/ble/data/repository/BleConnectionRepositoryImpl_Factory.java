/*
 * Builds a BleConnectionRepositoryImpl from six injected providers, using Dagger's Factory
 * interface so a repository is made only when one is asked for. The constructor and the static
 * create only store the providers, and nothing is resolved until get() runs. Each get() takes one
 * value from every provider and passes them to newInstance, which calls the repository constructor
 * directly. So each call yields a new repository, while whether the context, managers, adapter,
 * toast flow and scope are shared depends on how those providers are scoped.
 */
package kr.co.prinoto.ble.data.repository;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;

import kr.co.prinoto.ble.bluetooth.BondingManager;
import kr.co.prinoto.ble.bluetooth.GattConnectionManager;

public final class BleConnectionRepositoryImpl_Factory implements Factory<BleConnectionRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<GattConnectionManager> gattConnectionManagerProvider;

  private final Provider<BondingManager> bondingManagerProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  /**
   * Supplies the mutable shared flow of strings that the repository receives as _toastMessage; if
   * this provider returns one instance every time, every repository built here receives that same
   * flow.
   */
  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BleConnectionRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<GattConnectionManager> gattConnectionManagerProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.gattConnectionManagerProvider = gattConnectionManagerProvider;
    this.bondingManagerProvider = bondingManagerProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public BleConnectionRepositoryImpl get() {
    // Providers are read in constructor-parameter order, one get() each, on every call.
    return newInstance(contextProvider.get(), gattConnectionManagerProvider.get(), bondingManagerProvider.get(), bluetoothAdapterProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  public static BleConnectionRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<GattConnectionManager> gattConnectionManagerProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BleConnectionRepositoryImpl_Factory(contextProvider, gattConnectionManagerProvider, bondingManagerProvider, bluetoothAdapterProvider, toastMessageProvider, scopeProvider);
  }

  public static BleConnectionRepositoryImpl newInstance(Context context,
      GattConnectionManager gattConnectionManager, BondingManager bondingManager,
      BluetoothAdapter bluetoothAdapter, MutableSharedFlow<String> _toastMessage,
      CoroutineScope scope) {
    return new BleConnectionRepositoryImpl(context, gattConnectionManager, bondingManager, bluetoothAdapter, _toastMessage, scope);
  }
}
