/*
 * Supplies ApiRepositoryImpl instances from eight providers: six remote API interfaces, a
 * TokenManager and SharedPreferences. get() resolves every provider once per call and passes the
 * values to newInstance in the repository's constructor order, so each call produces a new
 * repository. create wraps the constructor. newInstance lets callers that already hold all eight
 * values build the repository without providers.
 */
package kr.co.prinoto.siteaccess.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.api.AppVersionApi;
import kr.co.prinoto.siteaccess.data.remote.api.AuthApi;
import kr.co.prinoto.siteaccess.data.remote.api.QrApi;
import kr.co.prinoto.siteaccess.data.remote.api.TagApi;
import kr.co.prinoto.siteaccess.data.remote.api.UserApi;
import kr.co.prinoto.siteaccess.data.remote.api.VehicleApi;

public final class ApiRepositoryImpl_Factory implements Factory<ApiRepositoryImpl> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TagApi> tagApiProvider;

  private final Provider<VehicleApi> vehicleApiProvider;

  private final Provider<QrApi> qrApiProvider;

  private final Provider<AppVersionApi> appVersionApiProvider;

  /**
   * The token manager arrives through its own provider. When TokenManager_Factory in this package
   * supplies it, SharedPreferences reaches the repository twice: directly through prefsProvider
   * and again inside the TokenManager.
   */
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public ApiRepositoryImpl_Factory(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TagApi> tagApiProvider,
      Provider<VehicleApi> vehicleApiProvider, Provider<QrApi> qrApiProvider,
      Provider<AppVersionApi> appVersionApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
    this.tagApiProvider = tagApiProvider;
    this.vehicleApiProvider = vehicleApiProvider;
    this.qrApiProvider = qrApiProvider;
    this.appVersionApiProvider = appVersionApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ApiRepositoryImpl get() {
    // All eight parameter types are distinct, so a misordered argument here fails to compile
    // instead of silently passing one API where another is expected. Any provider that throws
    // aborts construction before the repository exists.
    return newInstance(authApiProvider.get(), userApiProvider.get(), tagApiProvider.get(), vehicleApiProvider.get(), qrApiProvider.get(), appVersionApiProvider.get(), tokenManagerProvider.get(), prefsProvider.get());
  }

  public static ApiRepositoryImpl_Factory create(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TagApi> tagApiProvider,
      Provider<VehicleApi> vehicleApiProvider, Provider<QrApi> qrApiProvider,
      Provider<AppVersionApi> appVersionApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new ApiRepositoryImpl_Factory(authApiProvider, userApiProvider, tagApiProvider, vehicleApiProvider, qrApiProvider, appVersionApiProvider, tokenManagerProvider, prefsProvider);
  }

  public static ApiRepositoryImpl newInstance(AuthApi authApi, UserApi userApi, TagApi tagApi,
      VehicleApi vehicleApi, QrApi qrApi, AppVersionApi appVersionApi, TokenManager tokenManager,
      SharedPreferences prefs) {
    return new ApiRepositoryImpl(authApi, userApi, tagApi, vehicleApi, qrApi, appVersionApi, tokenManager, prefs);
  }
}
