/*
 * Dagger factory that builds SettingBoxSelectPresenter from five providers. Its parameter order is
 * box manager, box helper, Koala helper, account manager, preferences. That order differs from
 * InitPresenter_Factory's, but here it matches this presenter's constructor. create() and get()
 * resolve the providers lazily, and newSettingBoxSelectPresenter() takes ready instances.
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
 * Each provider field is final and set once; the factory holds no other state.
 */
public final class SettingBoxSelectPresenter_Factory implements Factory<SettingBoxSelectPresenter> {
  private final Provider<BoxDataManager> boxDataManagerProvider;
  private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;
  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;
  private final Provider<AccountDataManager> accountDataManagerProvider;
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

  public SettingBoxSelectPresenter_Factory(Provider<BoxDataManager> boxDataManagerProvider, Provider<BoxRetrofitHelper> boxRetrofitHelperProvider, Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider, Provider<AccountDataManager> accountDataManagerProvider, Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
    this.boxDataManagerProvider = boxDataManagerProvider;
    this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
  }

  @Override
  public SettingBoxSelectPresenter get() {
    // Resolves all five providers on every call and returns a new presenter, so each attach can
    // get a fresh selection state.
    return new SettingBoxSelectPresenter(boxDataManagerProvider.get(), boxRetrofitHelperProvider.get(), koalaRetrofitHelperProvider.get(), accountDataManagerProvider.get(), sharePreferenceHelperProvider.get());
  }

  /**
   * Only wraps the providers; the call order must follow the constructor's parameter order.
   */
  public static Factory<SettingBoxSelectPresenter> create(Provider<BoxDataManager> boxDataManagerProvider, Provider<BoxRetrofitHelper> boxRetrofitHelperProvider, Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider, Provider<AccountDataManager> accountDataManagerProvider, Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
    return new SettingBoxSelectPresenter_Factory(boxDataManagerProvider, boxRetrofitHelperProvider, koalaRetrofitHelperProvider, accountDataManagerProvider, sharePreferenceHelperProvider);
  }

  /**
   * Builds the presenter directly from resolved dependencies and bypasses the providers.
   */
  public static SettingBoxSelectPresenter newSettingBoxSelectPresenter(BoxDataManager boxDataManager, BoxRetrofitHelper boxRetrofitHelper, KoalaRetrofitHelper koalaRetrofitHelper, AccountDataManager accountDataManager, SharePreferenceHelper sharePreferenceHelper) {
    return new SettingBoxSelectPresenter(boxDataManager, boxRetrofitHelper, koalaRetrofitHelper, accountDataManager, sharePreferenceHelper);
  }
}
