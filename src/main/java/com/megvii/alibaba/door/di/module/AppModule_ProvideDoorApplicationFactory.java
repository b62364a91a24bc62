/*
 * Presents AppModule.provideDoorApplication as a Dagger Factory. get() returns the module's
 * application on each call and throws NullPointerException if the module was built with a null
 * application.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.core.DoorApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDoorApplicationFactory implements Factory<DoorApplication> {
  private final AppModule module;

  public AppModule_ProvideDoorApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DoorApplication get() {
    return Preconditions.checkNotNull(
        module.provideDoorApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Holds the module for later get() calls and does no work itself.
   */
  public static Factory<DoorApplication> create(AppModule module) {
    return new AppModule_ProvideDoorApplicationFactory(module);
  }

  /** Proxies {@link AppModule#provideDoorApplication()}. */
  public static DoorApplication proxyProvideDoorApplication(AppModule instance) {
    // Returns the module's value directly and has no null check.
    return instance.provideDoorApplication();
  }
}
