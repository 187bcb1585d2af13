package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.api.VehicleApi;

import retrofit2.Retrofit;

/**
 * Wraps NetworkModule.Companion.provideVehicleApi. Each get() asks the Retrofit provider again
 * before calling the module method.
 */
public final class NetworkModule_Companion_ProvideVehicleApiFactory implements Factory<VehicleApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_Companion_ProvideVehicleApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VehicleApi get() {
    return provideVehicleApi(retrofitProvider.get());
  }

  public static NetworkModule_Companion_ProvideVehicleApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_Companion_ProvideVehicleApiFactory(retrofitProvider);
  }

  /**
   * A null VehicleApi from the module method is turned into a NullPointerException here.
   */
  public static VehicleApi provideVehicleApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideVehicleApi(retrofit));
  }
}
