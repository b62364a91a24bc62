/*
 * Shows toasts from any thread by posting Toast.makeText to a Handler on the main looper. The
 * string overloads use DoorApplication.getInstance() as the context, with a long or short
 * duration, and toast(Context) shows the setting-saved message. A null context or message is
 * dropped in post without a toast.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.DoorApplication;

/**
 * Toasts on the application context, posted to the main thread.
 */
public class ToastUtil {

    public static void show(String msg) {
        post(DoorApplication.getInstance(), msg, Toast.LENGTH_LONG);
    }

    public static void show(@StringRes int resId) {
        DoorApplication app = DoorApplication.getInstance();
        // The null check must come before getString, because post's own check would run too late
        // to prevent a NullPointerException here.
        if (app != null) post(app, app.getString(resId), Toast.LENGTH_LONG);
    }

    public static void shortShow(String msg) {
        post(DoorApplication.getInstance(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * The "saved" toast shown after a setting is changed.
     */
    public static void toast(Context context) {
        if (context != null) post(context, context.getString(R.string.setting_save_success), Toast.LENGTH_SHORT);
    }

    private static void post(final Context context, final String msg, final int duration) {
        if (context == null || msg == null) return;
        // A new main-looper Handler is made on each call, and the toast is always deferred, even
        // when called on the main thread; it shows after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
