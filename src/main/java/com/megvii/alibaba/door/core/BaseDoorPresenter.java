package com.megvii.alibaba.door.core;

import android.content.Context;

/**
 * Base presenter: holds the attached view and its context between attachView and detachView.
 * The lifecycle hooks are empty, for subclasses to override.
 */
public class BaseDoorPresenter<T extends BaseContractView> implements BasePresenter<T> {

    protected T mView;
    protected Context mContext;

    @Override
    public void attachView(T view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void detachView() {
        mView = null;
        mContext = null;
    }

    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    public void onShow() {
    }

    public void onHidden() {
    }
}
