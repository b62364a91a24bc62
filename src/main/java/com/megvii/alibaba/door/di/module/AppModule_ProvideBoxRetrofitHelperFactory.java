/*
 * Exposes the module's BoxRetrofitHelper as a Dagger Factory. Each get() calls
 * provideBoxRetrofitHelper again and fails with NullPointerException if it returns null.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBoxRetrofitHelperFactory
    implements Factory<BoxRetrofitHelper> {
  private final AppModule module;

  public AppModule_ProvideBoxRetrofitHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BoxRetrofitHelper get() {
    return Preconditions.checkNotNull(
        module.provideBoxRetrofitHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the module; the provider method first runs when get() is called.
   */
  public static Factory<BoxRetrofitHelper> create(AppModule module) {
    return new AppModule_ProvideBoxRetrofitHelperFactory(module);
  }

  /** Proxies {@link AppModule#provideBoxRetrofitHelper()}. */
  public static BoxRetrofitHelper proxyProvideBoxRetrofitHelper(AppModule instance) {
    // This path returns the module's value unchecked, unlike get().
    return instance.provideBoxRetrofitHelper();
  }
}
