package kr.co.prinoto.siteaccess.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SharedPreferences through MobileCardModule.Companion. The Context is taken from its
 * provider on each get().
 */
public final class MobileCardModule_Companion_ProvideMcardPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public MobileCardModule_Companion_ProvideMcardPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideMcardPreferences(contextProvider.get());
  }

  public static MobileCardModule_Companion_ProvideMcardPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new MobileCardModule_Companion_ProvideMcardPreferencesFactory(contextProvider);
  }

  /**
   * A null from the module method throws NullPointerException here instead of reaching a consumer.
   */
  public static SharedPreferences provideMcardPreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(MobileCardModule.Companion.provideMcardPreferences(context));
  }
}
