/*
 * Gives RecognizeActivity its presenter. create wraps a provider, and injectMembers asks it for a
 * RecognizePresenter and passes that, with the activity, to
 * BaseDoorActivity_MembersInjector.injectMPresenter.
 */
package com.megvii.alibaba.door.ui.activity;

import com.megvii.alibaba.door.core.BaseDoorActivity_MembersInjector;
import com.megvii.alibaba.door.presenter.RecognizePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecognizeActivity_MembersInjector implements MembersInjector<RecognizeActivity> {
  private final Provider<RecognizePresenter> mPresenterProvider;

  public RecognizeActivity_MembersInjector(Provider<RecognizePresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<RecognizeActivity> create(
      Provider<RecognizePresenter> mPresenterProvider) {
    return new RecognizeActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(RecognizeActivity instance) {
    // One provider call is made per injected instance; the provider decides whether the presenter
    // is new or shared.
    BaseDoorActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
