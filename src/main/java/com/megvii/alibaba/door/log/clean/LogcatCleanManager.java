/*
 * Supplies the logcat directory, size cap in MB and retention in hours to the cleaning loop in
 * BaseCleanManager, and hands out one cleaner per logcat path.
 */
package com.megvii.alibaba.door.log.clean;

import com.megvii.alibaba.door.log.LogConfig;

public class LogcatCleanManager extends BaseCleanManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getLogcatPath();
    }

    @Override
    public int getFileSizeCap(LogConfig log) {
        return log.getLogcatSizeCapMB();
    }

    @Override
    public int getFileHistory(LogConfig log) {
        return log.getLogcatHistoryHour();
    }

    /**
     * Looks the cleaner up by logcat path in the shared map and registers a new one on a miss. The
     * config is applied again on every call, so a later call replaces the limits of an existing
     * cleaner.
     */
    public static LogcatCleanManager getInstance(LogConfig log) {
        LogcatCleanManager logcatCleanManager = (LogcatCleanManager) sInstance.get(log.getLogcatPath());
        if (logcatCleanManager == null) {
            logcatCleanManager = new LogcatCleanManager();
            sInstance.put(log.getLogcatPath(), logcatCleanManager);
        }
        logcatCleanManager.setLogConfig(log);
        return logcatCleanManager;
    }
}
