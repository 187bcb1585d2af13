package kr.co.prinoto.siteaccess.presentation.screens.tagdetail;

import dagger.internal.Factory;

public final class TagDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TagDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TagDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays creating the one stateless instance until create() first runs, and the JVM
   * initializes it only once.
   */
  private static final class InstanceHolder {
    private static final TagDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TagDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
