/*
 * A stateless factory that returns a new BoxRetrofitHelper on every get(); create() hands out the
 * single shared factory.
 */
package com.megvii.alibaba.door.data.remote;

import dagger.internal.Factory;

public final class BoxRetrofitHelper_Factory implements Factory<BoxRetrofitHelper> {
  private static final BoxRetrofitHelper_Factory INSTANCE = new BoxRetrofitHelper_Factory();

  @Override
  public BoxRetrofitHelper get() {
    return new BoxRetrofitHelper();
  }

  public static Factory<BoxRetrofitHelper> create() {
    return INSTANCE;
  }
}
