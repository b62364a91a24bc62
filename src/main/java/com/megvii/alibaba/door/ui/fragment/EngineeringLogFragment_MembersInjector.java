/*
 * Supplies an EngineeringLogFragment with its presenter. The injector holds a Provider, and each
 * injectMembers call takes one presenter from it and hands it to
 * BaseDoorFragment_MembersInjector.injectMPresenter, which places it on the fragment. create is a
 * static factory that is equivalent to the constructor.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.EngineeringLogPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EngineeringLogFragment_MembersInjector implements MembersInjector<EngineeringLogFragment> {
  private final Provider<EngineeringLogPresenter> mPresenterProvider;

  public EngineeringLogFragment_MembersInjector(Provider<EngineeringLogPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EngineeringLogFragment> create(
      Provider<EngineeringLogPresenter> mPresenterProvider) {
    return new EngineeringLogFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(EngineeringLogFragment instance) {
    // get() runs once per injection, so whether fragments share a presenter depends on the
    // provider's scope.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
