/*
 * Supplies FireDialogActivity with its presenter. Each injectMembers call asks the provider for a
 * FireDialogPresenter and hands it, with the activity, to
 * BaseDoorActivity_MembersInjector.injectMPresenter.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.FireDialogPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FireDialogActivity_MembersInjector implements MembersInjector<FireDialogActivity> {
  private final Provider<FireDialogPresenter> mPresenterProvider;

  public FireDialogActivity_MembersInjector(Provider<FireDialogPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<FireDialogActivity> create(
      Provider<FireDialogPresenter> mPresenterProvider) {
    return new FireDialogActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(FireDialogActivity instance) {
    // One provider call is made per injected instance; whether the presenter is new or shared is
    // up to the provider.
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
