/*
 * Dagger factory that shares one stateless instance from create() and builds a new presenter on
 * each get().
 */
package com.megvii.alibaba.door.presenter;

import dagger.internal.Factory;

public final class PwdChangePwsPresenter_Factory implements Factory<PwdChangePwsPresenter> {
  private static final PwdChangePwsPresenter_Factory INSTANCE = new PwdChangePwsPresenter_Factory();

  @Override
  public PwdChangePwsPresenter get() {
    return new PwdChangePwsPresenter();
  }

  public static Factory<PwdChangePwsPresenter> create() {
    return INSTANCE;
  }
}
