/*
 * Produces MacAddressRepositoryImpl objects for Dagger by fetching a SharedPreferences from the
 * stored provider on each get() and passing it through newInstance, so each call gives a new
 * repository.
 */
package kr.co.prinoto.ble.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MacAddressRepositoryImpl_Factory implements Factory<MacAddressRepositoryImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  public MacAddressRepositoryImpl_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MacAddressRepositoryImpl get() {
    return newInstance(prefsProvider.get());
  }

  public static MacAddressRepositoryImpl_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new MacAddressRepositoryImpl_Factory(prefsProvider);
  }

  /**
   * Direct construction path for callers already holding the preferences.
   */
  public static MacAddressRepositoryImpl newInstance(SharedPreferences prefs) {
    return new MacAddressRepositoryImpl(prefs);
  }
}
