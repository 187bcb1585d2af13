package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

/**
 * Takes no inputs, so one shared factory instance is handed out from the holder class.
 */
public final class NetworkModule_Companion_ProvideJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideJson();
  }

  public static NetworkModule_Companion_ProvideJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws NullPointerException if the module returns a null Json.
   */
  public static Json provideJson() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideJson());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_Companion_ProvideJsonFactory INSTANCE = new NetworkModule_Companion_ProvideJsonFactory();
  }
}
