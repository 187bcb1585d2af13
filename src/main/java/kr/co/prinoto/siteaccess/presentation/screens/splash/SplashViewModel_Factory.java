/*
 * Builds SplashViewModel from a single ApiRepository provider, which is read only when get is
 * called. Each get therefore yields a new view model.
 */
package kr.co.prinoto.siteaccess.presentation.screens.splash;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.domain.repository.ApiRepository;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  public SplashViewModel_Factory(Provider<ApiRepository> apiRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    return newInstance(apiRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<ApiRepository> apiRepositoryProvider) {
    return new SplashViewModel_Factory(apiRepositoryProvider);
  }

  /**
   * Direct constructor call for callers that already have a repository.
   */
  public static SplashViewModel newInstance(ApiRepository apiRepository) {
    return new SplashViewModel(apiRepository);
  }
}
