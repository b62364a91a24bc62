/*
 * A dependency-injection factory that builds a SettingLockPresenter from four providers. Each
 * get() call asks every provider for its dependency at that moment and creates a new presenter, so
 * the presenter is not cached here. create wraps the providers in a factory, and
 * newSettingLockPresenter builds one directly from instances already in hand.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingLockPresenter_Factory implements Factory<SettingLockPresenter> {

    /**
     * Each provider is read only inside get(), never in the constructor.
     */
    private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;

    private final Provider<BoxDataManager> boxDataManagerProvider;

    private final Provider<AccountDataManager> accountDataManagerProvider;

    private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;

    public SettingLockPresenter_Factory(Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
                                        Provider<BoxDataManager> boxDataManagerProvider,
                                        Provider<AccountDataManager> accountDataManagerProvider,
                                        Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
        this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
        this.boxDataManagerProvider = boxDataManagerProvider;
        this.accountDataManagerProvider = accountDataManagerProvider;
        this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
    }

    /**
     * Arguments go in the constructor's order: Koala helper, box manager, account manager,
     * preference helper.
     */
    @Override
    public SettingLockPresenter get() {
        return new SettingLockPresenter(koalaRetrofitHelperProvider.get(), boxDataManagerProvider.get(), accountDataManagerProvider.get(), sharePreferenceHelperProvider.get());
    }

    /**
     * Returns the same factory as the constructor; callers holding providers use this to obtain
     * one.
     */
    public static Factory<SettingLockPresenter> create(Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
                                                       Provider<BoxDataManager> boxDataManagerProvider,
                                                       Provider<AccountDataManager> accountDataManagerProvider,
                                                       Provider<SharePreferenceHelper> sharePreferenceHelperProvider) {
        return new SettingLockPresenter_Factory(koalaRetrofitHelperProvider, boxDataManagerProvider, accountDataManagerProvider, sharePreferenceHelperProvider);
    }

    /**
     * Proxies {@link SettingLockPresenter#SettingLockPresenter} which is @Inject-annotated.
     */
    public static SettingLockPresenter newSettingLockPresenter(KoalaRetrofitHelper koalaRetrofitHelper, BoxDataManager boxDataManager, AccountDataManager accountDataManager, SharePreferenceHelper sharePreferenceHelper) {
        // Skips the providers entirely and passes the given instances straight to the injected
        // constructor.
        return new SettingLockPresenter(koalaRetrofitHelper, boxDataManager, accountDataManager, sharePreferenceHelper);
    }
}
