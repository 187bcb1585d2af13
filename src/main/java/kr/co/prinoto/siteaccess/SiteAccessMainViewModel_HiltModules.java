/*
 * Registers SiteAccessMainViewModel with Hilt's view model lookup. BindsModule, installed in the
 * view model component, puts the instance into a map keyed by its class. KeyModule, installed in
 * the activity-retained component, adds the same class key to a separate key set.
 */
package kr.co.prinoto.siteaccess;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SiteAccessMainViewModel_HiltModules {
  private SiteAccessMainViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SiteAccessMainViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SiteAccessMainViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SiteAccessMainViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the set matters; the true value itself carries no other
      // meaning.
      return true;
    }
  }
}
