/*
 * Start-up screen that sets a custom density, goes full screen, and shows a progress bar until one
 * of the goto methods is called. Each goto hides the bar, starts its screen and finishes this one.
 * Those screens are the settings screen, RecognizeActivity via startActivityNeedLogin with true,
 * or the settings screen opened on SettingLockFragment. showError also hides the bar but leaves
 * the screen open.
 */
package com.megvii.alibaba.door.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.presenter.InitPresenter;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.util.ActivityUtil;

public class InitActivity extends BaseDoorActivity<InitPresenter> {
    @Override
    protected void init() {
        ActivityUtil.setCustomDensity(this, DoorApplication.getInstance());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showProgressBar();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_init;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        dismissProgressBar();
    }

    public void gotoLoginPage() {
        dismissProgressBar();
        SettingActivity.startActivity(this);
        finish();
    }

    public void gotoRecognizePage() {
        dismissProgressBar();
        RecognizeActivity.startActivityNeedLogin(this, true);
        finish();
    }

    public void gotoSettingLockPage() {
        dismissProgressBar();
        SettingActivity.startActivity(this, SettingLockFragment.class.getName());
        finish();
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, InitActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so this screen becomes its
        // only activity and the back stack restarts here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
