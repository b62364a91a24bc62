/*
 * Declares the activity-scoped Dagger component. It depends on AppComponent for shared objects and
 * on ActivityModule for the Activity, and has one inject method per screen class.
 */
package com.megvii.alibaba.door.di.component;

import android.app.Activity;

import com.megvii.alibaba.door.di.module.ActivityModule;
import com.megvii.alibaba.door.di.scope.ActivityScope;
import com.megvii.alibaba.door.ui.activity.DownloadActivityDialog;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.ui.activity.EngineerChangePwdActivity;
import com.megvii.alibaba.door.ui.activity.FireDialogActivity;
import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.RecordHostSettingActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class,
        modules = ActivityModule.class)
public interface ActivityComponent {
    /**
     * Exposes the Activity bound by ActivityModule.
     */
    Activity getActivity();

    /**
     * Dagger picks the inject overload by the argument's declared type, so each new screen class
     * needs its own overload here.
     */
    void inject(InitActivity activity);

    void inject(RecognizeActivity recognizeActivity);

    void inject(EngineerActivity engineerActivity);

    void inject(DownloadActivityDialog dialog);

    void inject(FireDialogActivity fireDialogActivity);

    void inject(EngineerChangePwdActivity changePwdActivity);

    void inject(RecordHostSettingActivity recordHostSettingActivity);
}
