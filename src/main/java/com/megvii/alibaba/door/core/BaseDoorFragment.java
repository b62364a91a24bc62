/*
 * Base fragment for door screens that keeps its inflated view when the view is re-created, injects
 * and attaches a presenter, and passes lifecycle and show/hide changes to it. The host context is
 * captured once in onAttach on every API level. onCreateView inflates and injects only the first
 * time, and onViewCreated binds views, attaches the presenter and then calls the subclass init.
 * The touch, key and network methods are plain methods, not framework overrides, and by default do
 * nothing or return false.
 */
package com.megvii.alibaba.door.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.megvii.alibaba.door.di.component.DaggerFragmentComponent;
import com.megvii.alibaba.door.di.component.FragmentComponent;
import com.megvii.alibaba.door.di.module.FragmentModule;
import com.megvii.alibaba.door.util.ToastUtil;

import javax.inject.Inject;

public abstract class BaseDoorFragment<T extends BaseDoorPresenter> extends Fragment implements BaseContractView {

    @Inject
    protected T mPresenter;
    private Unbinder mUnBinder;

    protected Activity mActivity;
    protected Context mContext;

    protected View mView;

    /**
     * On API 23 and above, this overload stores the context.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * On API 23 and above, the Context overload's super call also reaches this method, so the SDK
     * check makes sure onAttachToContext runs once.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The host is assumed to be an Activity; getRecognizeActivity later casts it further.
        this.mActivity = (Activity) context;
        mContext = context;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        try {
            // A cached view from an earlier call is removed from its old parent so it can be
            // returned and added again.
            if (mView != null) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) parent.removeView(mView);
            }
            // Inflation and injection run only for the first view; later calls reuse mView, so
            // injection runs once per fragment instance.
            if (mView == null) {
                mView = inflater.inflate(getLayout(), container, false);
                initInject();
            }
        } catch (InflateException e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time a view is created, even a reused one, so views are rebound, the presenter
        // is attached again and init runs again.
        mUnBinder = ButterKnife.bind(this, view);
        if (mPresenter != null) {
            mPresenter.attachView(BaseDoorFragment.this, mContext);
        }
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment transaction's hide or show reaches the presenter's onHidden or onShow through
        // the two overridable hooks below.
        super.onHiddenChanged(hidden);
        if (hidden) {
            onDoorFragmentHidden();
        } else {
            onDoorFragmentShow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) mPresenter.onStart();
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        if (mPresenter != null) mPresenter.onResume();
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();

        if (mPresenter != null) mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.detachView();
        mUnBinder.unbind();
    }

    /**
     * Builds a new component on each call from the application component and this fragment's
     * module.
     */
    protected FragmentComponent getFragmentComponent() {
        return DaggerFragmentComponent.builder()
                .appComponent(DoorApplication.getAppComponent())
                .fragmentModule(getFragmentModule())
                .build();
    }

    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initInject();

    protected abstract void init();

    @Override
    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) ToastUtil.show(msg);
    }

    /**
     * The host must be a BaseDoorActivity, otherwise the cast throws ClassCastException.
     */
    public BaseDoorActivity getRecognizeActivity(){
        return (BaseDoorActivity)mActivity;
    }

    protected FragmentModule getFragmentModule() {
        return new FragmentModule(this);
    }

    protected void onDoorFragmentShow() {
        if (mPresenter != null) {
            mPresenter.onShow();
        }
    }

    protected void onDoorFragmentHidden() {
        if (mPresenter != null) {
            mPresenter.onHidden();
        }
    }

    /**
     * 网络连接
     */
    public void onNetworkConnected() {
    }

    /**
     * 网络断开
     */
    public void onNetworkDisconned() {
    }

    /**
     * 提供子类使用，不作为接口实现
     */

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false by default, meaning not handled; subclasses override this to consume the
        // event.
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
