/*
 * Dagger members injector for EngineerChangePwdActivity: it holds a Provider for the
 * password-change presenter and hands the activity's presenter field to the base-activity
 * injector.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.PwdChangePwsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EngineerChangePwdActivity_MembersInjector
    implements MembersInjector<EngineerChangePwdActivity> {
  private final Provider<PwdChangePwsPresenter> mPresenterProvider;

  public EngineerChangePwdActivity_MembersInjector(
      Provider<PwdChangePwsPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EngineerChangePwdActivity> create(
      Provider<PwdChangePwsPresenter> mPresenterProvider) {
    return new EngineerChangePwdActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(EngineerChangePwdActivity instance) {
    // A fresh provider get happens on each injection, and the presenter field itself is set by the
    // BaseDoorActivity injector.
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
