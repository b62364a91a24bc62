/*
 * A Dagger members injector for the engineering account fragment. On each injectMembers call it
 * takes a presenter from the provider given at construction and passes it, with the fragment, to
 * the base fragment's injector method.
 */
package com.megvii.alibaba.door.ui.fragment;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.presenter.EngineeringAccountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EngineeringAccountFragment_MembersInjector implements MembersInjector<EngineeringAccountFragment> {
  private final Provider<EngineeringAccountPresenter> mPresenterProvider;

  public EngineeringAccountFragment_MembersInjector(Provider<EngineeringAccountPresenter> mPresenterProvider) {  
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<EngineeringAccountFragment> create(Provider<EngineeringAccountPresenter> mPresenterProvider) {  
      return new EngineeringAccountFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(EngineeringAccountFragment instance) {  
    // get() is called on every injection, so whether fragments share one presenter or each get a
    // new one depends on the provider's binding.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
