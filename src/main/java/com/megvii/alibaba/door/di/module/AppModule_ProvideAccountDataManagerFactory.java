/*
 * Adapts AppModule.provideAccountDataManager to Dagger's Factory interface. get() asks the module
 * on every call and throws NullPointerException with the quoted message if the module returns
 * null.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.manager.AccountDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAccountDataManagerFactory
    implements Factory<AccountDataManager> {
  private final AppModule module;

  public AppModule_ProvideAccountDataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AccountDataManager get() {
    return Preconditions.checkNotNull(
        module.provideAccountDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the module without calling it; no work happens until get().
   */
  public static Factory<AccountDataManager> create(AppModule module) {
    return new AppModule_ProvideAccountDataManagerFactory(module);
  }

  /** Proxies {@link AppModule#provideAccountDataManager()}. */
  public static AccountDataManager proxyProvideAccountDataManager(AppModule instance) {
    // Unlike get(), this static path skips the null check and returns whatever the module returns.
    return instance.provideAccountDataManager();
  }
}
