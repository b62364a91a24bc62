/*
 * Dagger factory that creates EngineeringDoorInfoPresenter from four providers, one for each
 * constructor argument. create only wraps the providers. The providers are asked for instances
 * only when get runs, and every get builds a new presenter.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EngineeringDoorInfoPresenter_Factory implements Factory<EngineeringDoorInfoPresenter> {
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;

  private final Provider<AccountDataManager> accountDataManagerProvider;

  private final Provider<BoxDataManager> boxDataManagerProvider;

  public EngineeringDoorInfoPresenter_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
  }

  @Override
  public EngineeringDoorInfoPresenter get() {
    // Argument order must match the presenter constructor: preferences, Retrofit helper, account
    // manager, box manager. Note that the constructor parameter order differs from the order of
    // its own field assignments.
    return new EngineeringDoorInfoPresenter(
        sharePreferenceHelperProvider.get(),
        koalaRetrofitHelperProvider.get(),
        accountDataManagerProvider.get(),
        boxDataManagerProvider.get());
  }

  /**
   * Static entry point that wraps the four providers in a new factory without resolving any of
   * them.
   */
  public static Factory<EngineeringDoorInfoPresenter> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    return new EngineeringDoorInfoPresenter_Factory(
        sharePreferenceHelperProvider, koalaRetrofitHelperProvider, accountDataManagerProvider, boxDataManagerProvider);
  }
}
