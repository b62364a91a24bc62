/*
 * Declares the singleton application component built from AppModule. Its eight accessor methods
 * expose the long-lived helpers and data managers, so dependent components such as the activity
 * component can obtain them.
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
import com.megvii.alibaba.door.di.scope.ContextLife;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = AppModule.class)
@Singleton
public interface AppComponent {
    /**
     * Because of the ContextLife qualifier, Dagger resolves this accessor only against a
     * DoorApplication binding that carries the same qualifier.
     */
    @ContextLife
    DoorApplication doorApplication();

    SharePreferenceHelper sharedPreferences();

    BoxDataManager boxDataManager();

    KoalaRetrofitHelper koalaRetrofitHelper();

    BoxRetrofitHelper boxRetrofitHelper();

    AccountDataManager accountDataManager();

    CommandManager commandManager();

    FaceDataManager faceDataManager();
}
