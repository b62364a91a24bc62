/*
 * Supplies the fragment's presenter: it holds a provider, and each injectMembers call takes one
 * value from it and stores it in the fragment through the base fragment's injector, filling
 * mPresenter.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.SettingLoginKoalaPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingLoginKoalaFragment_MembersInjector implements MembersInjector<SettingLoginKoalaFragment> {
  private final Provider<SettingLoginKoalaPresenter> mPresenterProvider;

  public SettingLoginKoalaFragment_MembersInjector(
      Provider<SettingLoginKoalaPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SettingLoginKoalaFragment> create(
      Provider<SettingLoginKoalaPresenter> mPresenterProvider) {
    return new SettingLoginKoalaFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SettingLoginKoalaFragment instance) {
    // A fresh provider.get() is made on every call; whether it returns a new presenter depends on
    // how the provider is scoped.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
