/*
 * Dagger factory that builds SettingLoginKoalaPresenter from five providers. It asks each provider
 * for an instance on every get, so each call builds a new presenter, and the providers alone
 * decide whether the injected helpers and managers are shared.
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
 * Holds one provider per constructor parameter, kept in the same order as the presenter's
 * constructor takes them.
 */
public final class SettingLoginKoalaPresenter_Factory implements Factory<SettingLoginKoalaPresenter> {
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;

  private final Provider<BoxDataManager> boxDataManagerProvider;

  private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;

  private final Provider<AccountDataManager> accountDataManagerProvider;

  public SettingLoginKoalaPresenter_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<BoxDataManager> boxDataManagerProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
    this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
  }

  @Override
  public SettingLoginKoalaPresenter get() {
    // No caching here: each call resolves all five providers and builds a fresh presenter.
    return new SettingLoginKoalaPresenter(
        sharePreferenceHelperProvider.get(),
        koalaRetrofitHelperProvider.get(),
        boxDataManagerProvider.get(),
        boxRetrofitHelperProvider.get(),
        accountDataManagerProvider.get());
  }

  /**
   * Static entry point that only wraps the providers; nothing is resolved until get is called.
   */
  public static Factory<SettingLoginKoalaPresenter> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<BoxDataManager> boxDataManagerProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<AccountDataManager> accountDataManagerProvider) {
    return new SettingLoginKoalaPresenter_Factory(
        sharePreferenceHelperProvider,
        koalaRetrofitHelperProvider,
        boxDataManagerProvider,
        boxRetrofitHelperProvider,
        accountDataManagerProvider);
  }

  /**
   * Builds a presenter directly from ready instances without any provider; the argument order must
   * match the package-private constructor, which this class can reach because it shares the
   * package.
   */
  public static SettingLoginKoalaPresenter newSettingLoginKoalaPresenter(
      SharePreferenceHelper sharePreferenceHelper,
      KoalaRetrofitHelper koalaRetrofitHelper,
      BoxDataManager boxDataManager,
      BoxRetrofitHelper boxRetrofitHelper,
      AccountDataManager accountDataManager) {
    return new SettingLoginKoalaPresenter(
        sharePreferenceHelper,
        koalaRetrofitHelper,
        boxDataManager,
        boxRetrofitHelper,
        accountDataManager);
  }
}
