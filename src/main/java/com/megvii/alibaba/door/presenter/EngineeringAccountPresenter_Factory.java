/*
 * Dagger factory for EngineeringAccountPresenter that holds one provider per constructor
 * dependency. Each get resolves all four providers again and builds a separate presenter, so any
 * sharing of the managers is decided by the providers. The arguments are passed in the
 * constructor's parameter order: preferences helper, Retrofit helper, account manager, box
 * manager. Swapping two providers of different types would not compile.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EngineeringAccountPresenter_Factory implements Factory<EngineeringAccountPresenter> {
  
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;
  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;
  
  private final Provider<AccountDataManager> accountDataManagerProvider;
  
  private final Provider<BoxDataManager> boxDataManagerProvider;

  public EngineeringAccountPresenter_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {  
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
  }

  /**
   * Providers are resolved at call time rather than in the constructor, so a factory created early
   * still yields dependencies in their current scope.
   */
  @Override
  public EngineeringAccountPresenter get() {    return new EngineeringAccountPresenter(
        sharePreferenceHelperProvider.get(), 
        koalaRetrofitHelperProvider.get(), 
        accountDataManagerProvider.get(), 
        boxDataManagerProvider.get());
  }

  /**
   * Wraps the four providers in a new factory each time; unlike the no-dependency factories, no
   * shared instance is cached.
   */
  public static Factory<EngineeringAccountPresenter> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {    return new EngineeringAccountPresenter_Factory(
        sharePreferenceHelperProvider, 
        koalaRetrofitHelperProvider, 
        accountDataManagerProvider, 
        boxDataManagerProvider);
  }
}
