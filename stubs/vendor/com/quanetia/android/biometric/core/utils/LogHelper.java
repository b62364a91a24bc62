// Stand-in for the Quanetia biometric core SDK's LogHelper (vendor jar, absent here): logs to logcat.
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "Quanetia";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
