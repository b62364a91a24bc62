/*
 * Catches a thread's uncaught throwable, writes a crash report, and then restarts the app through
 * DoorApplication.finishAllAndReStart. uncaughtException calls writeCrashLog first. writeCrashLog
 * picks the crash directory from the Logger config, or a fallback under external storage, and
 * writes the time, app version, device, thread name and stack trace.
 */
package com.megvii.alibaba.door.core;

import android.os.Build;
import android.os.Environment;

import com.megvii.alibaba.door.log.LogConfig;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.door.util.AppUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception as koala-crash-yyyyMMddHHmmss.log into the crash log directory,
 * where the crash clean and upload managers look, then restarts the app.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final DoorApplication mApplication;

    CrashHandler(DoorApplication application) {
        mApplication = application;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Any failure while writing the log, including a folder that can't be created, is
            // caught below, so the restart still runs.
            writeCrashLog(t, e);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        mApplication.finishAllAndReStart();
    }

    private void writeCrashLog(Thread t, Throwable e) throws Exception {
        LogConfig config = Logger.getLogConfig();
        // When Logger has no config yet, falls back to a koala folder under external storage plus
        // the shared crash subdirectory.
        String dir = config != null ? config.getCrashLogPath()
                : Environment.getExternalStorageDirectory().getAbsolutePath() + "/koala" + LogConfig.CRASH_DIR;
        File root = new File(dir);
        // The mkdirs result is not checked; if the folder can't be made, the PrintWriter
        // constructor throws and uncaughtException catches it.
        if (!root.exists()) root.mkdirs();
        Date now = new Date();
        // The name has second precision, so two crashes in the same second get the same name, and
        // the later PrintWriter truncates the earlier file.
        String name = "koala-crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(now) + ".log";
        PrintWriter writer = new PrintWriter(new File(root, name), "UTF-8");
        try {
            // Reuses now so the file name and the time line agree.
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(now));
            writer.println("app: " + AppUtil.getAppVersion(mApplication) + " (" + AppUtil.getAppCode(mApplication) + ")");
            writer.println("device: " + Build.MODEL + ", rom " + AppUtil.getRomVersion() + ", sdk " + Build.VERSION.SDK_INT);
            writer.println("thread: " + t.getName());
            e.printStackTrace(writer);
        } finally {
            // Closing in finally flushes and releases the file even if writing the trace throws.
            writer.close();
        }
    }
}
