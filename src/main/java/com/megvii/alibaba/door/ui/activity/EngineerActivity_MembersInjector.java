/*
 * Dagger members injector for EngineerActivity: it keeps a presenter provider and, on each
 * injectMembers call, takes an instance from it and passes it to the base activity's injector,
 * which assigns mPresenter.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.EngineerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EngineerActivity_MembersInjector implements MembersInjector<EngineerActivity> {
  private final Provider<EngineerPresenter> mPresenterProvider;

  public EngineerActivity_MembersInjector(Provider<EngineerPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EngineerActivity> create(
      Provider<EngineerPresenter> mPresenterProvider) {
    return new EngineerActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(EngineerActivity instance) {
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
