/*
 * Supplies the module's SharePreferenceHelper through Dagger's Factory interface. get() calls
 * provideSharePreferenceHelper every time and throws NullPointerException with the quoted message
 * if the module returns null.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSharePreferenceHelperFactory
    implements Factory<SharePreferenceHelper> {
  private final AppModule module;

  public AppModule_ProvideSharePreferenceHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharePreferenceHelper get() {
    return Preconditions.checkNotNull(
        module.provideSharePreferenceHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Captures the module only; no provider call happens until get().
   */
  public static Factory<SharePreferenceHelper> create(AppModule module) {
    return new AppModule_ProvideSharePreferenceHelperFactory(module);
  }

  /** Proxies {@link AppModule#provideSharePreferenceHelper()}. */
  public static SharePreferenceHelper proxyProvideSharePreferenceHelper(AppModule instance) {
    // Returns the module's helper without the null check that get() performs.
    return instance.provideSharePreferenceHelper();
  }
}
