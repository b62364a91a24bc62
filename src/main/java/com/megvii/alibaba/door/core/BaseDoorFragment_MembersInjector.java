/*
 * Fills the mPresenter field of a BaseDoorFragment: injectMembers takes a new value from the
 * stored Provider on every call and passes it to the static injectMPresenter. That method writes
 * the protected field directly, which works because both classes are in the same package.
 */
package com.megvii.alibaba.door.core;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDoorFragment_MembersInjector<T extends BaseDoorPresenter>
        implements MembersInjector<BaseDoorFragment<T>> {
  private final Provider<T> mPresenterProvider;

  public BaseDoorFragment_MembersInjector(Provider<T> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static <T extends BaseDoorPresenter> MembersInjector<BaseDoorFragment<T>> create(
      Provider<T> mPresenterProvider) {
    return new BaseDoorFragment_MembersInjector<T>(mPresenterProvider);
  }

  @Override
  public void injectMembers(BaseDoorFragment<T> instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  public static <T extends BaseDoorPresenter> void injectMPresenter(
      BaseDoorFragment<T> instance, T mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
