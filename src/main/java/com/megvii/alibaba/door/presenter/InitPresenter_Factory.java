/*
 * Dagger factory that builds InitPresenter from five providers. Callers can go through create()
 * and get(), or pass ready instances to newInitPresenter(). Both paths call the same
 * package-private constructor with the arguments in its order: preferences, Koala helper, account
 * manager, box manager, box helper.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds only providers, not dependencies, so nothing is resolved until get() is called.
 */
public final class InitPresenter_Factory implements Factory<InitPresenter> {
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;
  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;
  private final Provider<AccountDataManager> accountDataManagerProvider;
  private final Provider<BoxDataManager> boxDataManagerProvider;
  private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;

  public InitPresenter_Factory(Provider<SharePreferenceHelper> sharePreferenceHelperProvider,Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider, Provider<AccountDataManager> accountDataManagerProvider, Provider<BoxDataManager> boxDataManagerProvider, Provider<BoxRetrofitHelper> boxRetrofitHelperProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
    this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
  }

  @Override
  public InitPresenter get() {
    // Each call asks every provider again and returns a new presenter; any reuse of instances
    // depends on the providers, not on this method.
    return new InitPresenter(sharePreferenceHelperProvider.get(),koalaRetrofitHelperProvider.get(), accountDataManagerProvider.get(), boxDataManagerProvider.get(), boxRetrofitHelperProvider.get());
  }

  /**
   * Wraps the five providers in a new factory. The parameter order must match the constructor's,
   * or get() would pass the wrong provider to each field.
   */
  public static Factory<InitPresenter> create(Provider<SharePreferenceHelper> sharePreferenceHelperProvider,Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider, Provider<AccountDataManager> accountDataManagerProvider, Provider<BoxDataManager> boxDataManagerProvider, Provider<BoxRetrofitHelper> boxRetrofitHelperProvider) {
    return new InitPresenter_Factory(sharePreferenceHelperProvider,koalaRetrofitHelperProvider, accountDataManagerProvider, boxDataManagerProvider, boxRetrofitHelperProvider);
  }

  /**
   * Builds the presenter straight from given instances without any providers, for callers that
   * already hold the dependencies.
   */
  public static InitPresenter newInitPresenter(SharePreferenceHelper sharePreferenceHelper,KoalaRetrofitHelper koalaRetrofitHelper, AccountDataManager accountDataManager, BoxDataManager boxDataManager, BoxRetrofitHelper boxRetrofitHelper) {
    return new InitPresenter(sharePreferenceHelper, koalaRetrofitHelper, accountDataManager, boxDataManager, boxRetrofitHelper);
  }
}
