/*
 * Supplies the crash-log directory, size cap in MB and retention in hours to the cleaning loop in
 * BaseCleanManager, and hands out one cleaner per crash-log path.
 */
package com.megvii.alibaba.door.log.clean;

import com.megvii.alibaba.door.log.LogConfig;

public class CrashLogCleanManager extends BaseCleanManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getCrashLogPath();
    }

    @Override
    public int getFileSizeCap(LogConfig log) {
        return log.getCrashLogSizeCapMB();
    }

    @Override
    public int getFileHistory(LogConfig log) {
        return log.getCrashLogHistoryHour();
    }

    /**
     * Looks the cleaner up by crash-log path in the shared map and registers a new one on a miss.
     * The config is applied again on every call, so a later call replaces the limits of an
     * existing cleaner.
     */
    public static CrashLogCleanManager getInstance(LogConfig log) {
        CrashLogCleanManager crashLogCleanManager = (CrashLogCleanManager) sInstance.get(log.getCrashLogPath());
        if (crashLogCleanManager == null) {
            crashLogCleanManager = new CrashLogCleanManager();
            sInstance.put(log.getCrashLogPath(), crashLogCleanManager);
        }
        crashLogCleanManager.setLogConfig(log);
        return crashLogCleanManager;
    }
}
