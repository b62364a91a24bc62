/*
 * A Dagger factory for AccountDataManager. It holds one provider for each constructor dependency,
 * and each get() call pulls a value from every provider and builds a new manager from them.
 * Whether those values are shared or new depends on the providers passed to create(), not on this
 * class.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountDataManager_Factory
    implements Factory<AccountDataManager> {
  /**
   * The five providers are kept unresolved, so no dependency is built until get() is called.
   */
  private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;
  private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;
  private final Provider<Context> contextProvider;
  private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;
  private final Provider<BoxDataManager> boxDataManagerProvider;

  public AccountDataManager_Factory(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<Context> contextProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
    this.contextProvider = contextProvider;
    this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
    this.boxDataManagerProvider = boxDataManagerProvider;
  }

  @Override
  public AccountDataManager get() {
    // The provider values are passed in the AccountDataManager constructor's parameter order:
    // preferences, Koala helper, context, Box helper, then the BoxDataManager. A reordered
    // signature there must be matched here.
    return new AccountDataManager(
        sharePreferenceHelperProvider.get(),
        koalaRetrofitHelperProvider.get(),
        contextProvider.get(),
        boxRetrofitHelperProvider.get(),
        boxDataManagerProvider.get());
  }

  /**
   * This static entry point only wraps the five providers in a new factory; it builds nothing yet.
   */
  public static Factory<AccountDataManager> create(
      Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
      Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
      Provider<Context> contextProvider,
      Provider<BoxRetrofitHelper> boxRetrofitHelperProvider,
      Provider<BoxDataManager> boxDataManagerProvider) {
    return new AccountDataManager_Factory(
        sharePreferenceHelperProvider,
        koalaRetrofitHelperProvider,
        contextProvider,
        boxRetrofitHelperProvider,
        boxDataManagerProvider);
  }
}
