/*
 * Dagger module that hands out the activity given to its constructor; the @ActivityScope on the
 * provider makes a scoped component keep and reuse that one instance.
 */
package com.megvii.alibaba.door.di.module;

import android.app.Activity;

import com.megvii.alibaba.door.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the activity an ActivityComponent is built for.
 */
@Module
public class ActivityModule {

    private final Activity mActivity;

    public ActivityModule(Activity activity) {
        this.mActivity = activity;
    }

    @Provides
    @ActivityScope
    Activity provideActivity() {
        return mActivity;
    }
}
