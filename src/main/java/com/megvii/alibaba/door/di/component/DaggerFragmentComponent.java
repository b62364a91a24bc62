/*
 * Wires presenters into six fragment types. The Builder takes a FragmentModule and an
 * AppComponent, build() checks that both are set and passes itself to the private constructor, and
 * initialize() stores a memoized Activity provider and the parent component. Each public inject
 * overload forwards to a private helper, which asks a getter for a presenter built from
 * AppComponent services and hands it to BaseDoorFragment_MembersInjector. If an AppComponent
 * service returns null, the error shows up only when a fragment is injected, not when the
 * component is built.
 */
package com.megvii.alibaba.door.di.component;

import android.app.Activity;

import com.megvii.alibaba.door.core.BaseDoorFragment_MembersInjector;
import com.megvii.alibaba.door.di.module.FragmentModule;
import com.megvii.alibaba.door.di.module.FragmentModule_ProvideActivityFactory;
import com.megvii.alibaba.door.presenter.EngineeringAccountPresenter;
import com.megvii.alibaba.door.presenter.EngineeringDoorInfoPresenter;
import com.megvii.alibaba.door.presenter.EngineeringLogPresenter;
import com.megvii.alibaba.door.presenter.EngineeringLogPresenter_Factory;
import com.megvii.alibaba.door.presenter.SettingBoxSelectPresenter;
import com.megvii.alibaba.door.presenter.SettingBoxSelectPresenter_Factory;
import com.megvii.alibaba.door.presenter.SettingLockPresenter;
import com.megvii.alibaba.door.presenter.SettingLockPresenter_Factory;
import com.megvii.alibaba.door.presenter.SettingLoginKoalaPresenter;
import com.megvii.alibaba.door.presenter.SettingLoginKoalaPresenter_Factory;
import com.megvii.alibaba.door.ui.fragment.EngineeringAccountFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;
import com.megvii.alibaba.door.ui.fragment.SettingBoxSelectFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Wrapped in DoubleCheck, so the FragmentModule Activity factory runs at most once per component
   * and every later getActivity call returns that same Activity.
   */
  private Provider<Activity> provideActivityProvider;
  /**
   * Parent component that supplies the shared services. Every presenter getter calls it again on
   * each injection and does not keep the results.
   */
  private AppComponent appComponent;

  /**
   * Reachable only through Builder.build(), which has already checked that both builder fields are
   * non-null.
   */
  private DaggerFragmentComponent(Builder builder) {
    
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Passes five AppComponent services to the presenter factory. Each result goes through
   * Preconditions.checkNotNull, so a null service throws NullPointerException with the quoted
   * message during injection.
   */
  private SettingLoginKoalaPresenter getSettingLoginKoalaPresenter() {
    return SettingLoginKoalaPresenter_Factory.newSettingLoginKoalaPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Uses the same five services as getSettingLoginKoalaPresenter in a different order; the order
   * must follow this factory method's own parameter list.
   */
  private SettingBoxSelectPresenter getSettingBoxSelectPresenter() {
    return SettingBoxSelectPresenter_Factory.newSettingBoxSelectPresenter(Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Needs only four services; unlike the two getters above, it does not pass boxRetrofitHelper().
   */
  private SettingLockPresenter getSettingLockPresenter() {
    return SettingLockPresenter_Factory.newSettingLockPresenter(Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Calls the constructor directly, so each injection builds a fresh presenter. The arguments must
   * stay in constructor order: sharedPreferences, koalaRetrofitHelper, accountDataManager,
   * boxDataManager.
   */
  private EngineeringAccountPresenter getEngineeringAccountPresenter() {
    return new EngineeringAccountPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Takes the same four arguments in the same order as getEngineeringAccountPresenter, and also
   * uses a direct constructor call.
   */
  private EngineeringDoorInfoPresenter getEngineeringDoorInfoPresenter() {
    return new EngineeringDoorInfoPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.koalaRetrofitHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.accountDataManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.boxDataManager(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * This is the only getter that uses commandManager(); it passes just that and
   * sharedPreferences().
   */
  private EngineeringLogPresenter getEngineeringLogPresenter() {
    return EngineeringLogPresenter_Factory.newEngineeringLogPresenter(Preconditions.checkNotNull(appComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.commandManager(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Runs once, from the constructor. By this point build() has rejected a missing module, so the
   * factory captures a non-null builder.fragmentModule.
   */
  private void initialize(final Builder builder) {

    this.provideActivityProvider =
        DoubleCheck.provider(FragmentModule_ProvideActivityFactory.create(builder.fragmentModule));
    this.appComponent = builder.appComponent;
  }

  @Override
  public Activity getActivity() {
    // The first call runs the module's Activity factory; later calls return the value cached by
    // DoubleCheck.
    return provideActivityProvider.get();
  }

  /**
   * Java picks the overload from the argument's static type, so a fragment declared as a more
   * general type would not reach any of these methods.
   */
  @Override
  public void inject(SettingLoginKoalaFragment fragment) {
    injectSettingLoginKoalaFragment(fragment);
  }

  @Override
  public void inject(SettingBoxSelectFragment fragment) {
    injectSettingBoxSelectFragment(fragment);
  }

  @Override
  public void inject(SettingLockFragment fragment) {
    injectSettingLockFragment(fragment);
  }

  @Override
  public void inject(EngineeringAccountFragment engineeringAccountFragment) {
    injectEngineeringAccountFragment(engineeringAccountFragment);
  }

  @Override
  public void inject(EngineeringDoorInfoFragment engineeringDoorInfoFragment) {
    injectEngineeringDoorInfoFragment(engineeringDoorInfoFragment);
  }

  @Override
  public void inject(EngineeringLogFragment engineeringLogFragment) {
    injectEngineeringLogFragment(engineeringLogFragment);
  }

  private SettingLoginKoalaFragment injectSettingLoginKoalaFragment(
      SettingLoginKoalaFragment instance) {
    // Hands the fragment a presenter assembled for this call; nothing here reuses a presenter from
    // an earlier injection.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getSettingLoginKoalaPresenter());
    // The public inject methods return void, so they discard this return value.
    return instance;
  }

  private SettingBoxSelectFragment injectSettingBoxSelectFragment(
      SettingBoxSelectFragment instance) {
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getSettingBoxSelectPresenter());
    return instance;
  }

  private SettingLockFragment injectSettingLockFragment(SettingLockFragment instance) {
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getSettingLockPresenter());
    return instance;
  }

  private EngineeringAccountFragment injectEngineeringAccountFragment(
      EngineeringAccountFragment instance) {
    // Because the getter calls the constructor, injecting the same fragment twice passes it two
    // distinct presenter instances.
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getEngineeringAccountPresenter());
    return instance;
  }

  private EngineeringDoorInfoFragment injectEngineeringDoorInfoFragment(
      EngineeringDoorInfoFragment instance) {
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getEngineeringDoorInfoPresenter());
    return instance;
  }

  private EngineeringLogFragment injectEngineeringLogFragment(EngineeringLogFragment instance) {
    BaseDoorFragment_MembersInjector.injectMPresenter(instance, getEngineeringLogPresenter());
    return instance;
  }

  /**
   * Collects the two required inputs. The setters can be called in any order and more than once,
   * the last value wins, and build() must come last.
   */
  public static final class Builder {
    private FragmentModule fragmentModule;

    private AppComponent appComponent;

    private Builder() {}

    public FragmentComponent build() {
      // fragmentModule is checked first, so when both inputs are missing the error names only
      // FragmentModule.
      if (fragmentModule == null) {
        throw new IllegalStateException(FragmentModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }

    public Builder fragmentModule(FragmentModule fragmentModule) {
      // A null argument is rejected right away with a NullPointerException. That means build()'s
      // IllegalStateException fires only when a setter was never called.
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
