/*
 * Fills the mPresenter field of a BaseDoorActivity: injectMembers takes a new value from the
 * stored Provider on every call and passes it to the static injectMPresenter. That method writes
 * the protected field directly, which works because both classes are in the same package.
 */
package com.megvii.alibaba.door.core;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDoorActivity_MembersInjector<T extends BaseDoorPresenter>
        implements MembersInjector<BaseDoorActivity<T>> {
  private final Provider<T> mPresenterProvider;

  public BaseDoorActivity_MembersInjector(Provider<T> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static <T extends BaseDoorPresenter> MembersInjector<BaseDoorActivity<T>> create(
      Provider<T> mPresenterProvider) {
    return new BaseDoorActivity_MembersInjector<T>(mPresenterProvider);
  }

  @Override
  public void injectMembers(BaseDoorActivity<T> instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static <T extends BaseDoorPresenter> void injectMPresenter(
      BaseDoorActivity<T> instance, T mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
