/*
 * File names depend only on the timestamp, rounded down to a whole interval counted from the
 * epoch.
 */
package com.megvii.alibaba.door.log.record;

import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.megvii.alibaba.door.log.LogConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names app log files koala-app-yyyyMMddHHmm.log, starting a new file every app log interval.
 */
public class AppLogFileNameGenerator implements FileNameGenerator {

    private final long mIntervalMillis;

    public AppLogFileNameGenerator(LogConfig config) {
        // The one-minute floor keeps the modulo below from dividing by zero.
        mIntervalMillis = Math.max(1, config.getAppLogIntervalMin()) * 60L * 1000;
    }

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        // Example: with a 30-minute interval, a log at 47 minutes past a UTC hour rounds down to
        // 30 minutes past it.
        long start = timestamp - timestamp % mIntervalMillis;
        return "koala-app-" + new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date(start)) + ".log";
    }
}
