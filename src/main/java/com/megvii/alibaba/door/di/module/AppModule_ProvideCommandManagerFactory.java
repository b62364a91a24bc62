/*
 * Turns the module's CommandManager provider into a Dagger Factory. Every get() calls
 * provideCommandManager and throws NullPointerException with the quoted message on null.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.manager.CommandManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCommandManagerFactory
    implements Factory<CommandManager> {
  private final AppModule module;

  public AppModule_ProvideCommandManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CommandManager get() {
    return Preconditions.checkNotNull(
        module.provideCommandManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Just captures the module; the provider runs only on get().
   */
  public static Factory<CommandManager> create(AppModule module) {
    return new AppModule_ProvideCommandManagerFactory(module);
  }

  /** Proxies {@link AppModule#provideCommandManager()}. */
  public static CommandManager proxyProvideCommandManager(AppModule instance) {
    // Direct call with no null check, unlike get().
    return instance.provideCommandManager();
  }
}
