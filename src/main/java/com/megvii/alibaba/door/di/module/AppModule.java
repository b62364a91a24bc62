/*
 * Creates the application's shared helpers and managers once, in the constructor, and exposes them
 * to Dagger through provider methods that return those same field values. Because everything is
 * created eagerly, the constructor's order matters: later managers receive earlier objects as
 * constructor arguments.
 */
package com.megvii.alibaba.door.di.module;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.di.scope.ContextLife;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

    private final DoorApplication mApplication;
    private BoxRetrofitHelper mBoxRetrofitHelper;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private SharePreferenceHelper mSharePreferenceHelper;
    private BoxDataManager mBoxDataManager;
    private AccountDataManager mAccountDataManager;
    private CommandManager mCommandManager;
    private FaceDataManager mFaceDataManager;

    /**
     * The order is fixed. AccountDataManager needs the preference helper, both Retrofit helpers
     * and BoxDataManager; CommandManager needs AccountDataManager; FaceDataManager needs
     * CommandManager. Moving a line above its inputs would pass null fields.
     */
    public AppModule(DoorApplication application) {
        this.mApplication = application;
        mBoxRetrofitHelper = new BoxRetrofitHelper();
        mKoalaRetrofitHelper = new KoalaRetrofitHelper(mApplication);
        mSharePreferenceHelper = new SharePreferenceHelper(mApplication);
        mBoxDataManager = new BoxDataManager();
        mAccountDataManager = new AccountDataManager(mSharePreferenceHelper, mKoalaRetrofitHelper,
                mApplication, mBoxRetrofitHelper, mBoxDataManager);
        mCommandManager = new CommandManager(mApplication, mAccountDataManager, mBoxRetrofitHelper, mKoalaRetrofitHelper);
        mFaceDataManager = new FaceDataManager(mBoxRetrofitHelper, mAccountDataManager, mCommandManager, mBoxDataManager);
    }


    @ContextLife
    @Provides
    @Singleton
    DoorApplication provideDoorApplication() {
        // Returns the instance given to the constructor and annotated with ContextLife. A null
        // application would only fail later, through the factory's null check.
        return mApplication;
    }



    @Provides
    @Singleton
    AccountDataManager provideAccountDataManager() {
        // Returns the constructor-built field, so every caller shares one instance per AppModule,
        // whether or not the component caches it.
        return mAccountDataManager;
    }


    @Provides
    @Singleton
    SharePreferenceHelper provideSharePreferenceHelper() {
        return mSharePreferenceHelper;
    }

    @Provides
    @Singleton
    FaceDataManager provideCaptureDataManager() {
        // Despite its name, this method supplies the FaceDataManager built in the constructor.
        return mFaceDataManager;
    }

    @Provides
    @Singleton
    KoalaRetrofitHelper provideKoalaRetrofitHelper() {
        return mKoalaRetrofitHelper;
    }

    @Provides
    @Singleton
    BoxRetrofitHelper provideBoxRetrofitHelper() {
        return mBoxRetrofitHelper;
    }

    @Provides
    @Singleton
    BoxDataManager provideBoxDataManager() {
        return mBoxDataManager;
    }

    @Provides
    @Singleton
    CommandManager provideCommandManager() {
        return mCommandManager;
    }

}
