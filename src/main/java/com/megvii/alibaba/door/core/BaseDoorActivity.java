/*
 * Base activity for door screens that ties view binding, Dagger injection and a presenter to the
 * activity lifecycle, and turns certain hardware key codes into door commands. onCreate sets the
 * layout, binds views, lets the subclass inject, adds a progress overlay, attaches the presenter
 * and only then calls the subclass init. Later lifecycle callbacks are passed on to the presenter
 * when one was injected. One main-thread handler carries two delayed messages: one hides the
 * system bars about two seconds after each resume, and one raises the dismantle alarm unless a
 * matching key-down cancels it first.
 */
package com.megvii.alibaba.door.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.di.component.ActivityComponent;
import com.megvii.alibaba.door.di.component.DaggerActivityComponent;
import com.megvii.alibaba.door.di.module.ActivityModule;
import com.megvii.alibaba.door.ui.view.ProgressBarView;
import com.megvii.alibaba.door.util.DeviceUtils;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.ToastUtil;

import javax.inject.Inject;

public abstract class BaseDoorActivity<T extends BaseDoorPresenter> extends Activity implements
        BaseContractView {

    private static final String TAG = BaseDoorActivity.class.getSimpleName();
    /**
     * 防撬
     */
    protected static final int MSG_DISMANTLE = 1;
    /**
     * 隐藏系统栏
     */
    protected static final int MSG_HIDE_SYSTEM_BAR = 2;

    private Unbinder mUnBinder;
    /**
     * Set only by injection (see BaseDoorActivity_MembersInjector); every lifecycle forward checks
     * it for null, so a subclass can run without a presenter.
     */
    @Inject
    protected T mPresenter;
    protected ProgressBarView mProgressBarView;
    protected Activity mContext;
    /**
     * Created in onCreate before init and onResume, which post to it; every message goes to
     * handleMsg, and the handler ignores the value it returns.
     */
    protected Handler mBaseHandler;

    /**
     * 防撬alarm响应时间：(ms)
     */
    protected static long DELAY_MILLI_DISMANTLE_ALARM = 2 * 1000;
    /**
     * 隐藏底栏的延迟时间：(ms)
     */
    protected static final long DELAY_MILLI_HIDE_SYSTEM_BAR = 2000;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a subclass can adjust the window before any content
        // exists.
        onSetContentViewBefore();
        setContentView(getLayout());
        initHandler();

        // Binding must follow setContentView, because ButterKnife looks up views in the inflated
        // layout.
        mUnBinder = ButterKnife.bind(this);
        this.mContext = this;

        // Injection must come before the presenter check below; in the other order mPresenter
        // would still be null and attachView would be skipped.
        initInject();
        buildProgressBar();
        // If hiding the bottom bar fails, the error is printed and startup continues.
        try {
            DeviceUtils.hideBottomUIMenu(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPresenter != null) {
            mPresenter.attachView(this, mContext);
        }

        // Subclass init sees bound views, an attached presenter and the progress overlay.
        init();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initHandler() {
        mBaseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
    }

    protected void onSetContentViewBefore() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null) mPresenter.onStart();
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();

        if (mPresenter != null) mPresenter.onResume();

        // Each resume schedules one system-bar hide after DELAY_MILLI_HIDE_SYSTEM_BAR (2000 ms);
        // onPause drops it if it has not fired yet.
        mBaseHandler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_BAR, DELAY_MILLI_HIDE_SYSTEM_BAR);
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) mPresenter.onPause();

        mBaseHandler.removeMessages(MSG_HIDE_SYSTEM_BAR);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null) mPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.detachView();
        mUnBinder.unbind();
    }

    @LayoutRes
    protected abstract int getLayout();

    /**
     * Builds a new component on each call from the application component and this activity's
     * module, so objects scoped to the component are not shared between calls.
     */
    protected ActivityComponent getActivityComponent() {
        return DaggerActivityComponent.builder()
                .appComponent(DoorApplication.getAppComponent())
                .activityModule(getActivityModule())
                .build();
    }

    protected ActivityModule getActivityModule() {
        return new ActivityModule(this);
    }

    protected abstract void init();

    protected abstract void initInject();

    /**
     * Adds one ProgressBarView on top of the window's content frame; the null check stops a second
     * one from being added, and if the content view is not a ViewGroup the overlay is created but
     * never attached.
     */
    private void buildProgressBar() {
        if (mProgressBarView == null) {
            mProgressBarView = new ProgressBarView(this);
            View root = findViewById(android.R.id.content);
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(mProgressBarView);
            }
        }
    }

    @Override
    public void showError(String msg) {
        // Null or empty messages are dropped instead of showing an empty toast.
        if (!TextUtils.isEmpty(msg)) ToastUtil.show(msg);
    }

    public void showProgressBar() {
        // Does nothing when the overlay is already visible.
        if (mProgressBarView.isShown()) return;
        mProgressBarView.show();
    }

    public void dismissProgressBar() {
        mProgressBarView.hide();
    }

    /**
     * Codes 213 and 215 are the dismantle signal's down and up. An up schedules MSG_DISMANTLE
     * after DELAY_MILLI_DISMANTLE_ALARM (2000 ms). A down removes a pending one and posts
     * postDismantleMessage(false, false). Example: up at 0 ms and down at 1500 ms cancels the
     * alarm; a down at 2500 ms comes after handleMsg has already posted (true, false). Codes 2003
     * and 2005 call the command manager directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 213: {
                // 防撬alarm down
                LogUtils.d("BaseDoor", "dismantle down");
                if (mBaseHandler != null)
                    mBaseHandler.removeMessages(MSG_DISMANTLE);
                final CommandManager mCommandManager = DoorApplication.getAppComponent().commandManager();
                if (mCommandManager != null) mCommandManager.postDismantleMessage(false, false);
                return true;
            }
            case 215: {
                // 防撬alarm up，延迟后触发报警
                LogUtils.d("BaseDoor", "dismantle up");
                if (mBaseHandler != null)
                    mBaseHandler.sendEmptyMessageDelayed(MSG_DISMANTLE, DELAY_MILLI_DISMANTLE_ALARM);
                // Not consumed: after scheduling, 215 still reaches super.onKeyDown.
                break;
            }
            case 2003: {
                try {
                    LogUtils.d("OnkeyDown", "open door, keyCode=" + keyCode);
                    CommandManager commandManager = DoorApplication.getAppComponent().commandManager();
                    // Any exception, including one from a missing command manager, is printed and
                    // the key is still consumed.
                    commandManager.handlePush2OpenDoor();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
            case 2005: {
                try {
                    LogUtils.d("OnkeyDown", "open door, keyCode=" + keyCode);
                    CommandManager commandManager = DoorApplication.getAppComponent().commandManager();
                    commandManager.updateDetValue(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only for MSG_DISMANTLE; the hide message and unknown codes return false.
     * Subclasses may override it to handle more codes.
     */
    protected boolean handleMsg(Message message) {
        switch (message.what) {
            case MSG_HIDE_SYSTEM_BAR:
                HwitManager.HwitSetHideSystemBar(DoorApplication.getInstance());
                HwitManager.HwitSetDisableSlideShowSysBar(1);
                break;
            case MSG_DISMANTLE:
                final CommandManager mCommandManager = DoorApplication.getAppComponent().commandManager();
                if (mCommandManager != null) mCommandManager.postDismantleMessage(true, false);
                return true;
            default:
                break;
        }
        return false;
    }
}
