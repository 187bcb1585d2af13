package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.api.QrApi;

import retrofit2.Retrofit;

/**
 * Wraps NetworkModule.Companion.provideQrApi. Each get() asks the Retrofit provider again before
 * calling the module method.
 */
public final class NetworkModule_Companion_ProvideQrApiFactory implements Factory<QrApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_Companion_ProvideQrApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QrApi get() {
    return provideQrApi(retrofitProvider.get());
  }

  public static NetworkModule_Companion_ProvideQrApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_Companion_ProvideQrApiFactory(retrofitProvider);
  }

  /**
   * A null QrApi from the module method is turned into a NullPointerException here.
   */
  public static QrApi provideQrApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideQrApi(retrofit));
  }
}
