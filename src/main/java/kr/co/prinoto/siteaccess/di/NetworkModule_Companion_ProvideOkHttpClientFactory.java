package kr.co.prinoto.siteaccess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.data.remote.interceptor.AuthInterceptor;
import kr.co.prinoto.siteaccess.data.remote.interceptor.TokenAuthenticator;
import kr.co.prinoto.siteaccess.data.remote.interceptor.UserAgentInterceptor;

import okhttp3.OkHttpClient;

/**
 * Assembles the OkHttpClient from the user-agent interceptor, the auth interceptor and the token
 * authenticator. The factory caches nothing: each get() resolves all three and calls the module
 * method again.
 */
public final class NetworkModule_Companion_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  public NetworkModule_Companion_ProvideOkHttpClientFactory(
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Dependencies are fetched in the order user agent, auth, authenticator. A failure in one
    // stops the rest from being resolved.
    return provideOkHttpClient(userAgentInterceptorProvider.get(), authInterceptorProvider.get(), tokenAuthenticatorProvider.get());
  }

  public static NetworkModule_Companion_ProvideOkHttpClientFactory create(
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    return new NetworkModule_Companion_ProvideOkHttpClientFactory(userAgentInterceptorProvider, authInterceptorProvider, tokenAuthenticatorProvider);
  }

  /**
   * A null client from the module method becomes a NullPointerException here rather than a later
   * failure at request time.
   */
  public static OkHttpClient provideOkHttpClient(UserAgentInterceptor userAgentInterceptor,
      AuthInterceptor authInterceptor, TokenAuthenticator tokenAuthenticator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideOkHttpClient(userAgentInterceptor, authInterceptor, tokenAuthenticator));
  }
}
