/*
 * Makes the module's KoalaRetrofitHelper available as a Dagger Factory. Each get() calls
 * provideKoalaRetrofitHelper, and a null result becomes a NullPointerException carrying the quoted
 * message.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideKoalaRetrofitHelperFactory
    implements Factory<KoalaRetrofitHelper> {
  private final AppModule module;

  public AppModule_ProvideKoalaRetrofitHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public KoalaRetrofitHelper get() {
    return Preconditions.checkNotNull(
        module.provideKoalaRetrofitHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Wraps the module without touching it; the provider first runs when get() is called.
   */
  public static Factory<KoalaRetrofitHelper> create(AppModule module) {
    return new AppModule_ProvideKoalaRetrofitHelperFactory(module);
  }

  /** Proxies {@link AppModule#provideKoalaRetrofitHelper()}. */
  public static KoalaRetrofitHelper proxyProvideKoalaRetrofitHelper(AppModule instance) {
    // This path bypasses the null check that get() applies.
    return instance.provideKoalaRetrofitHelper();
  }
}
