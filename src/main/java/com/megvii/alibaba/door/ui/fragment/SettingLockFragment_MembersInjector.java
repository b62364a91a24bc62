/*
 * Injects a SettingLockFragment by taking one SettingLockPresenter from the provider on each
 * injectMembers call and passing it to BaseDoorFragment_MembersInjector.injectMPresenter; create
 * is a static factory for the same injector.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.SettingLockPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingLockFragment_MembersInjector implements MembersInjector<SettingLockFragment> {
  private final Provider<SettingLockPresenter> mPresenterProvider;

  public SettingLockFragment_MembersInjector(Provider<SettingLockPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SettingLockFragment> create(
      Provider<SettingLockPresenter> mPresenterProvider) {
    return new SettingLockFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SettingLockFragment instance) {
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
