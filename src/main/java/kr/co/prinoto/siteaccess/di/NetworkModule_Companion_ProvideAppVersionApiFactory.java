package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.api.AppVersionApi;

import retrofit2.Retrofit;

/**
 * Wraps NetworkModule.Companion.provideAppVersionApi. Each get() asks the Retrofit provider again
 * and calls the module method again.
 */
public final class NetworkModule_Companion_ProvideAppVersionApiFactory implements Factory<AppVersionApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_Companion_ProvideAppVersionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppVersionApi get() {
    return provideAppVersionApi(retrofitProvider.get());
  }

  public static NetworkModule_Companion_ProvideAppVersionApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_Companion_ProvideAppVersionApiFactory(retrofitProvider);
  }

  /**
   * Rejects a null service with a NullPointerException, so AppVersionApi consumers never receive
   * null.
   */
  public static AppVersionApi provideAppVersionApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideAppVersionApi(retrofit));
  }
}
