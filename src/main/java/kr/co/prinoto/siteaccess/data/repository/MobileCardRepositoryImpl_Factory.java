/*
 * Produces MobileCardRepositoryImpl objects from a Context provider and a SharedPreferences
 * provider. get() resolves both on every call, Context first, and passes them to newInstance,
 * which calls the constructor, so each call yields a new repository.
 */
package kr.co.prinoto.siteaccess.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileCardRepositoryImpl_Factory implements Factory<MobileCardRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public MobileCardRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MobileCardRepositoryImpl get() {
    // Nothing is cached in this factory. Whether repositories share a Context or preferences
    // object depends only on what the two providers return.
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static MobileCardRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new MobileCardRepositoryImpl_Factory(contextProvider, prefsProvider);
  }

  public static MobileCardRepositoryImpl newInstance(Context context, SharedPreferences prefs) {
    return new MobileCardRepositoryImpl(context, prefs);
  }
}
