package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.api.TagApi;

import retrofit2.Retrofit;

/**
 * Wraps NetworkModule.Companion.provideTagApi. Each get() asks the Retrofit provider again before
 * calling the module method.
 */
public final class NetworkModule_Companion_ProvideTagApiFactory implements Factory<TagApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_Companion_ProvideTagApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TagApi get() {
    return provideTagApi(retrofitProvider.get());
  }

  public static NetworkModule_Companion_ProvideTagApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_Companion_ProvideTagApiFactory(retrofitProvider);
  }

  /**
   * A null TagApi from the module method is turned into a NullPointerException here.
   */
  public static TagApi provideTagApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideTagApi(retrofit));
  }
}
