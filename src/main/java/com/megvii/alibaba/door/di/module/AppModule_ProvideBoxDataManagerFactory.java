/*
 * Lets Dagger obtain the module's BoxDataManager through Factory.get(), which calls
 * provideBoxDataManager each time and rejects a null result with NullPointerException.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.manager.BoxDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBoxDataManagerFactory implements Factory<BoxDataManager> {
  private final AppModule module;

  public AppModule_ProvideBoxDataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BoxDataManager get() {
    return Preconditions.checkNotNull(
        module.provideBoxDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Creates a factory bound to the given module; the module is not called here.
   */
  public static Factory<BoxDataManager> create(AppModule module) {
    return new AppModule_ProvideBoxDataManagerFactory(module);
  }

  /** Proxies {@link AppModule#provideBoxDataManager()}. */
  public static BoxDataManager proxyProvideBoxDataManager(AppModule instance) {
    // Calls the module directly and has no null check.
    return instance.provideBoxDataManager();
  }
}
