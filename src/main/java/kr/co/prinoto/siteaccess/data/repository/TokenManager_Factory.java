/*
 * Builds TokenManager objects from SharedPreferences. get() reads the stored provider on every
 * call and passes the value through newInstance to the constructor, so repeated calls give
 * separate token managers.
 */
package kr.co.prinoto.siteaccess.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenManager_Factory implements Factory<TokenManager> {
  private final Provider<SharedPreferences> prefsProvider;

  public TokenManager_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TokenManager get() {
    return newInstance(prefsProvider.get());
  }

  public static TokenManager_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new TokenManager_Factory(prefsProvider);
  }

  public static TokenManager newInstance(SharedPreferences prefs) {
    return new TokenManager(prefs);
  }
}
