/*
 * Supplies the presenter to an EngineeringDoorInfoFragment. create wraps a presenter Provider, and
 * each injectMembers call takes one presenter from it and passes it, with the fragment, to the
 * base-fragment injector that sets the field.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.EngineeringDoorInfoPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EngineeringDoorInfoFragment_MembersInjector implements MembersInjector<EngineeringDoorInfoFragment> {
  private final Provider<EngineeringDoorInfoPresenter> mPresenterProvider;

  public EngineeringDoorInfoFragment_MembersInjector(Provider<EngineeringDoorInfoPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EngineeringDoorInfoFragment> create(Provider<EngineeringDoorInfoPresenter> mPresenterProvider) {
    return new EngineeringDoorInfoFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(EngineeringDoorInfoFragment instance) {
    // Provider.get is called on every injection, so the provider's scope decides whether fragments
    // share one presenter.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
