/*
 * Creates SettingsViewModel from an application Context and an ApiRepository, both resolved from
 * providers only when get runs.
 */
package kr.co.prinoto.siteaccess.presentation.screens.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.domain.repository.ApiRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Every call yields a new SettingsViewModel. The Context is fetched before the repository,
    // matching the constructor's parameter order.
    return newInstance(contextProvider.get(), apiRepositoryProvider.get());
  }

  /**
   * Same as the public constructor; no dependency is looked up here.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new SettingsViewModel_Factory(contextProvider, apiRepositoryProvider);
  }

  /**
   * Bypasses the providers for callers that already hold both dependencies.
   */
  public static SettingsViewModel newInstance(Context context, ApiRepository apiRepository) {
    return new SettingsViewModel(context, apiRepository);
  }
}
