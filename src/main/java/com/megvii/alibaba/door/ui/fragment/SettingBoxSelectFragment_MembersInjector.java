/*
 * Supplies a SettingBoxSelectFragment with its presenter. The injector holds a Provider, and each
 * injectMembers call takes one presenter from it and hands it to
 * BaseDoorFragment_MembersInjector.injectMPresenter, which places it on the fragment. create is a
 * static factory that is equivalent to the constructor.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.SettingBoxSelectPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingBoxSelectFragment_MembersInjector implements MembersInjector<SettingBoxSelectFragment> {
  private final Provider<SettingBoxSelectPresenter> mPresenterProvider;

  public SettingBoxSelectFragment_MembersInjector(
      Provider<SettingBoxSelectPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SettingBoxSelectFragment> create(
      Provider<SettingBoxSelectPresenter> mPresenterProvider) {
    return new SettingBoxSelectFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SettingBoxSelectFragment instance) {
    // get() runs on every injection, so whether a presenter is shared depends on the provider's
    // scope.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
