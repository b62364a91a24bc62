package com.megvii.alibaba.door.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Package, process and soft keyboard helpers.
 */
public class SystemUtil {

    /**
     * The package name, which is also the main process name.
     */
    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(processName)) return true;
        }
        return false;
    }

    /**
     * Hides the keyboard opened for the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view != null) hide(activity, view);
    }

    /**
     * Hides the keyboard for the whole window, whichever view opened it.
     */
    public static void hideSoftInputFromWindow(Activity activity) {
        if (activity == null) return;
        hide(activity, activity.getWindow().getDecorView());
    }

    private static void hide(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
