/*
 * Builds NotificationRepositoryImpl objects whose only dependency is SharedPreferences. get()
 * fetches the preferences from the stored provider on each call and passes them through
 * newInstance to the constructor. create offers a static way to make the factory itself.
 */
package kr.co.prinoto.siteaccess.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationRepositoryImpl_Factory implements Factory<NotificationRepositoryImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  public NotificationRepositoryImpl_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public NotificationRepositoryImpl get() {
    return newInstance(prefsProvider.get());
  }

  public static NotificationRepositoryImpl_Factory create(
      Provider<SharedPreferences> prefsProvider) {
    return new NotificationRepositoryImpl_Factory(prefsProvider);
  }

  public static NotificationRepositoryImpl newInstance(SharedPreferences prefs) {
    return new NotificationRepositoryImpl(prefs);
  }
}
