/*
 * Dagger factory for KoalaRetrofitHelper. get() builds a new helper on every call, using the
 * Context from contextProvider, and create() wraps a provider in this factory. Nothing is cached
 * here.
 */
package com.megvii.alibaba.door.data.remote;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KoalaRetrofitHelper_Factory implements Factory<KoalaRetrofitHelper> {
  private final Provider<Context> contextProvider;

  public KoalaRetrofitHelper_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public KoalaRetrofitHelper get() {  
    return new KoalaRetrofitHelper(contextProvider.get());
  }

  public static Factory<KoalaRetrofitHelper> create(Provider<Context> contextProvider) {  
    return new KoalaRetrofitHelper_Factory(contextProvider);
  }
}
