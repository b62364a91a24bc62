/*
 * Implements AppComponent by wrapping each AppModule provider factory in a DoubleCheck provider.
 * Each accessor creates its object on its first call and returns that same instance for the life
 * of this component. The Builder requires an AppModule; initialize then builds all eight
 * providers, and each accessor just reads its provider.
 */
package com.megvii.alibaba.door.di.component;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.di.module.AppModule;
import com.megvii.alibaba.door.di.module.AppModule_ProvideAccountDataManagerFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideBoxDataManagerFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideBoxRetrofitHelperFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideCaptureDataManagerFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideCommandManagerFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideDoorApplicationFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideKoalaRetrofitHelperFactory;
import com.megvii.alibaba.door.di.module.AppModule_ProvideSharePreferenceHelperFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    /**
     * All eight provider fields are set only in initialize and never reassigned, so each holds one
     * cached instance per DaggerAppComponent.
     */
    private Provider<DoorApplication> provideDoorApplicationProvider;

    private Provider<SharePreferenceHelper> provideSharePreferenceHelperProvider;

    private Provider<BoxDataManager> provideBoxDataManagerProvider;

    private Provider<KoalaRetrofitHelper> provideKoalaRetrofitHelperProvider;

    private Provider<BoxRetrofitHelper> provideBoxRetrofitHelperProvider;

    private Provider<AccountDataManager> provideAccountDataManagerProvider;

    private Provider<CommandManager> provideCommandManagerProvider;

    /**
     * Backs faceDataManager() and wraps AppModule_ProvideCaptureDataManagerFactory, so the face
     * manager's provision is defined by that factory.
     */
    private Provider<FaceDataManager> provideCaptureDataManagerProvider;

    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each factory receives only builder.appModule, and none reads another provider, so the order
     * of these assignments does not matter. Creation waits until the first get on each provider.
     */
    private void initialize(final Builder builder) {
        this.provideDoorApplicationProvider = DoubleCheck.provider(AppModule_ProvideDoorApplicationFactory.create(builder.appModule));
        this.provideSharePreferenceHelperProvider = DoubleCheck.provider(AppModule_ProvideSharePreferenceHelperFactory.create(builder.appModule));
        this.provideBoxDataManagerProvider = DoubleCheck.provider(AppModule_ProvideBoxDataManagerFactory.create(builder.appModule));
        this.provideKoalaRetrofitHelperProvider = DoubleCheck.provider(AppModule_ProvideKoalaRetrofitHelperFactory.create(builder.appModule));
        this.provideBoxRetrofitHelperProvider = DoubleCheck.provider(AppModule_ProvideBoxRetrofitHelperFactory.create(builder.appModule));
        this.provideAccountDataManagerProvider = DoubleCheck.provider(AppModule_ProvideAccountDataManagerFactory.create(builder.appModule));
        this.provideCommandManagerProvider = DoubleCheck.provider(AppModule_ProvideCommandManagerFactory.create(builder.appModule));
        this.provideCaptureDataManagerProvider = DoubleCheck.provider(AppModule_ProvideCaptureDataManagerFactory.create(builder.appModule));
    }

    /**
     * DoubleCheck synchronizes the first get, so concurrent first calls from different threads
     * still receive a single DoorApplication.
     */
    @Override
    public DoorApplication doorApplication() {
        return provideDoorApplicationProvider.get();
    }

    @Override
    public SharePreferenceHelper sharedPreferences() {
        return provideSharePreferenceHelperProvider.get();
    }

    @Override
    public BoxDataManager boxDataManager() {
        // Repeated calls return the same BoxDataManager, so every consumer of this component
        // shares one instance.
        return provideBoxDataManagerProvider.get();
    }

    @Override
    public KoalaRetrofitHelper koalaRetrofitHelper() {
        return provideKoalaRetrofitHelperProvider.get();
    }

    @Override
    public BoxRetrofitHelper boxRetrofitHelper() {
        return provideBoxRetrofitHelperProvider.get();
    }

    @Override
    public AccountDataManager accountDataManager() {
        return provideAccountDataManagerProvider.get();
    }

    @Override
    public CommandManager commandManager() {
        return provideCommandManagerProvider.get();
    }

    @Override
    public FaceDataManager faceDataManager() {
        return provideCaptureDataManagerProvider.get();
    }

    /**
     * Only AppModule is required. The private constructor means instances come from
     * DaggerAppComponent.builder().
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Throws IllegalStateException when appModule was never set. A null passed to appModule
         * fails earlier, with a NullPointerException from checkNotNull.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        /**
         * Returns this builder so setup can be chained as builder().appModule(module).build().
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
