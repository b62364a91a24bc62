/*
 * Wraps AppModule.provideCaptureDataManager, which yields a FaceDataManager, in Dagger's Factory
 * interface. get() calls it on every request and turns a null result into a NullPointerException.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.manager.FaceDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCaptureDataManagerFactory
    implements Factory<FaceDataManager> {
  private final AppModule module;

  public AppModule_ProvideCaptureDataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FaceDataManager get() {
    return Preconditions.checkNotNull(
        module.provideCaptureDataManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Binds the factory to one module instance without calling the provider.
   */
  public static Factory<FaceDataManager> create(AppModule module) {
    return new AppModule_ProvideCaptureDataManagerFactory(module);
  }

  /** Proxies {@link AppModule#provideCaptureDataManager()}. */
  public static FaceDataManager proxyProvideCaptureDataManager(AppModule instance) {
    // Goes straight to the module and has no null check.
    return instance.provideCaptureDataManager();
  }
}
