/*
 * Supplies RecordHostSettingActivity's presenter. injectMembers asks the provider for a presenter
 * on each call and hands it to the base activity's injector.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.RecordHostSettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordHostSettingActivity_MembersInjector implements MembersInjector<RecordHostSettingActivity> {
  private final Provider<RecordHostSettingPresenter> mPresenterProvider;

  public RecordHostSettingActivity_MembersInjector(
      Provider<RecordHostSettingPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<RecordHostSettingActivity> create(
      Provider<RecordHostSettingPresenter> mPresenterProvider) {
    return new RecordHostSettingActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(RecordHostSettingActivity instance) {
    // The presenter field is declared in BaseDoorActivity, so the base class's injector helper
    // assigns it.
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
