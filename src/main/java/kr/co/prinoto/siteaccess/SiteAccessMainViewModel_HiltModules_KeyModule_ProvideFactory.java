package kr.co.prinoto.siteaccess;

import dagger.internal.Factory;

public final class SiteAccessMainViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * The factory holds no state, so every caller gets the same instance, created on first use
   * through the holder class.
   */
  public static SiteAccessMainViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SiteAccessMainViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization makes this one-time creation thread-safe without locking.
   */
  private static final class InstanceHolder {
    private static final SiteAccessMainViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SiteAccessMainViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
