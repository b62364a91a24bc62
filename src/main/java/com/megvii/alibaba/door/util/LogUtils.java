/*
 * Wraps XLog with tag constants for the door's subsystems and catches any exception the logger
 * throws, so a logging failure does not reach the caller. d writes only after Logger.init is set.
 * e and logException write at debug level and skip throwables that are null or carry no message.
 */
package com.megvii.alibaba.door.util;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.megvii.alibaba.door.log.Logger;

public class LogUtils  {
    public static final String TAG_RECOGNIZE = "TAG_RECOGNIZE";
    public static final String TAG_CAMERA ="TAG_CAMERA";
    public static final String TAG_CLEAR_CACHE = "TAG_CLEAR_CACHE";
    public static final String TAG_SYNC_GROUP = "TAG_SYNC_GROUP";
    public static final String TAG_SYNC_BOX = "TAG_SYNC_BOX";
    public static final String TAG_CHECK_ACCESS = "TAG_CHECK_ACCESS";
    public static final String TAG_OTA = "TAG_OTA";

    /**
     * Reorders the arguments into logException's tag, throwable, message order.
     */
    public static void e(String tag, String message, Throwable throwable) {
        logException(tag,throwable, message);
    }
    public static void logException(String com, Throwable e, String opt) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            try {
                XLog.tag(com).d(opt, e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void d(String tag, String message) {
        try {
            if (Logger.init) {
                XLog.tag(tag).d(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
