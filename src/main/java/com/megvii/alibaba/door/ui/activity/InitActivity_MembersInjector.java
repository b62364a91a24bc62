/*
 * Gives InitActivity its presenter. create wraps a provider, and injectMembers asks it for an
 * InitPresenter and passes that, with the activity, to
 * BaseDoorActivity_MembersInjector.injectMPresenter.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.InitPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InitActivity_MembersInjector implements MembersInjector<InitActivity> {
  private final Provider<InitPresenter> mPresenterProvider;

  public InitActivity_MembersInjector(Provider<InitPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<InitActivity> create(Provider<InitPresenter> mPresenterProvider) {
    return new InitActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(InitActivity instance) {
    // One provider call is made per injected instance.
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
