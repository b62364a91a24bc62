/*
 * Stateless helpers: a process-name lookup, a system-bar flag setter and a read and write of
 * one-line files such as sysfs values.
 */
package com.megvii.alibaba.door.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

/**
 * Process name, system bar and sysfs helpers.
 */
public class DeviceUtils {

    /**
     * Uses only the given context: it runs before the application instance is set.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or list falls through to the fallback below.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        // Before API 28 with no pid match the result is null, so callers must handle it.
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }

    public static void hideBottomUIMenu(Activity activity) {
        // With the sticky immersive flag, an edge swipe shows the bars only briefly and they hide
        // again on their own.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * First line of a sysfs value file, trimmed; null when it can't be read.
     */
    public static String getPathInputStream(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeSysFileValue(String path, String value) {
        try (FileWriter writer = new FileWriter(path)) {
            // The value is written as given, with no trailing newline, and replaces the file's
            // content.
            writer.write(value);
            return true;
        } catch (Exception e) {
            // A missing path or lack of write permission ends here as false.
            return false;
        }
    }
}
