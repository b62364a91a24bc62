/*
 * Supplies SharePreferenceHelper instances for dependency injection by passing the context from
 * the held provider to the helper's constructor.
 */
package com.megvii.alibaba.door.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharePreferenceHelper_Factory implements Factory<SharePreferenceHelper> {
  private final Provider<Context> contextProvider;

  public SharePreferenceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharePreferenceHelper get() {
    // Each call asks the provider for a context again and builds a new helper; this method caches
    // nothing.
    return new SharePreferenceHelper(contextProvider.get());
  }

  /**
   * Static way to build the factory, equivalent to calling its constructor with the same provider.
   */
  public static Factory<SharePreferenceHelper> create(Provider<Context> contextProvider) {
    return new SharePreferenceHelper_Factory(contextProvider);
  }
}
