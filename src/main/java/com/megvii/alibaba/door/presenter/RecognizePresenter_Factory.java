/*
 * Dagger factory for RecognizePresenter, built from seven dependencies: preferences, Koala helper,
 * box manager, command manager, account manager, face data manager and box helper. create() wraps
 * providers for later resolution, get() resolves them into a new presenter, and
 * newRecognizePresenter() takes resolved instances directly. All three paths pass the dependencies
 * in the same fixed order, which is the order RecognizePresenter's constructor is called with
 * here.
 */
package com.megvii.alibaba.door.presenter;

import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * No state besides the seven providers, which are set once in the constructor and never change.
 */
public final class RecognizePresenter_Factory implements Factory<RecognizePresenter> {
    private final Provider<SharePreferenceHelper> sharePreferenceHelperProvider;
    private final Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider;
    private final Provider<BoxDataManager> boxDataManagerProvider;
    private final Provider<CommandManager> commandManagerProvider;
    private final Provider<AccountDataManager> accountDataManagerProvider;
    private final Provider<FaceDataManager> faceDataManagerProvider;
    private final Provider<BoxRetrofitHelper> boxRetrofitHelperProvider;

    /**
     * Stores each provider unresolved. Swapping two providers of the same type would compile, but
     * it would hand the wrong one to the presenter, so the order is significant.
     */
    public RecognizePresenter_Factory(
            Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
            Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
            Provider<BoxDataManager> boxDataManagerProvider,
            Provider<CommandManager> commandManagerProvider,
            Provider<AccountDataManager> accountDataManagerProvider,
            Provider<FaceDataManager> faceDataManagerProvider,
            Provider<BoxRetrofitHelper> boxRetrofitHelperProvider) {
        this.sharePreferenceHelperProvider = sharePreferenceHelperProvider;
        this.koalaRetrofitHelperProvider = koalaRetrofitHelperProvider;
        this.boxDataManagerProvider = boxDataManagerProvider;
        this.commandManagerProvider = commandManagerProvider;
        this.accountDataManagerProvider = accountDataManagerProvider;
        this.faceDataManagerProvider = faceDataManagerProvider;
        this.boxRetrofitHelperProvider = boxRetrofitHelperProvider;
    }

    @Override
    public RecognizePresenter get() {
        // Every provider's get() is called on each invocation, and a new RecognizePresenter is
        // returned each time; sharing any instance is up to the providers.
        return new RecognizePresenter(
                sharePreferenceHelperProvider.get(),
                koalaRetrofitHelperProvider.get(),
                boxDataManagerProvider.get(),
                commandManagerProvider.get(),
                accountDataManagerProvider.get(),
                faceDataManagerProvider.get(),
                boxRetrofitHelperProvider.get());
    }

    /**
     * Static entry point that only bundles the providers into a new factory. Nothing is resolved
     * until get() runs.
     */
    public static Factory<RecognizePresenter> create(
            Provider<SharePreferenceHelper> sharePreferenceHelperProvider,
            Provider<KoalaRetrofitHelper> koalaRetrofitHelperProvider,
            Provider<BoxDataManager> boxDataManagerProvider,
            Provider<CommandManager> commandManagerProvider,
            Provider<AccountDataManager> accountDataManagerProvider,
            Provider<FaceDataManager> faceDataManagerProvider,
            Provider<BoxRetrofitHelper> boxRetrofitHelperProvider) {
        return new RecognizePresenter_Factory(
                sharePreferenceHelperProvider,
                koalaRetrofitHelperProvider,
                boxDataManagerProvider,
                commandManagerProvider,
                accountDataManagerProvider,
                faceDataManagerProvider,
                boxRetrofitHelperProvider);
    }

    /**
     * Builds the presenter from already-resolved instances and skips the providers entirely. The
     * arguments stay in the same order as in get().
     */
    public static RecognizePresenter newRecognizePresenter(
            SharePreferenceHelper sharePreferenceHelper,
            KoalaRetrofitHelper koalaRetrofitHelper,
            BoxDataManager boxDataManager,
            CommandManager commandManager,
            AccountDataManager accountDataManager,
            FaceDataManager faceDataManager,
            BoxRetrofitHelper boxRetrofitHelper) {
        return new RecognizePresenter(
                sharePreferenceHelper,
                koalaRetrofitHelper,
                boxDataManager,
                commandManager,
                accountDataManager,
                faceDataManager,
                boxRetrofitHelper);
    }
}
