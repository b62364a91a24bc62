/*
 * Contract for presenters: attach to a view and context, follow lifecycle callbacks, detach.
 */
package com.megvii.alibaba.door.core;

import android.content.Context;

interface BasePresenter<T extends BaseContractView> {

    void attachView(T v, Context context);

    void detachView();

    void onResume();

    void onStop();

    void onPause();
}
