package kr.co.prinoto.siteaccess.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This SharedPreferences source is separate from the mobile-card one. Each get() reads the Context
 * provider and calls NotificationModule.Companion again.
 */
public final class NotificationModule_Companion_ProvideNotificationPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public NotificationModule_Companion_ProvideNotificationPreferencesFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideNotificationPreferences(contextProvider.get());
  }

  public static NotificationModule_Companion_ProvideNotificationPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new NotificationModule_Companion_ProvideNotificationPreferencesFactory(contextProvider);
  }

  /**
   * A null result from the module method is turned into a NullPointerException rather than passed
   * on to consumers.
   */
  public static SharedPreferences provideNotificationPreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(NotificationModule.Companion.provideNotificationPreferences(context));
  }
}
