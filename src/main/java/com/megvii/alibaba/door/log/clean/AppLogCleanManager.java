/*
 * Supplies the app-log directory, size cap in MB and retention in hours to the cleaning loop in
 * BaseCleanManager, and hands out one cleaner per app-log path.
 */
package com.megvii.alibaba.door.log.clean;

import com.megvii.alibaba.door.log.LogConfig;

public class AppLogCleanManager extends BaseCleanManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getAppLogPath();
    }

    @Override
    public int getFileSizeCap(LogConfig log) {
        return log.getAppLogSizeCapMB();
    }

    @Override
    public int getFileHistory(LogConfig log) {
        return log.getAppLogHistoryHour();
    }

    /**
     * Looks the cleaner up by app-log path in the shared map and registers a new one on a miss.
     * The config is applied again on every call, so a later call replaces the limits of an
     * existing cleaner.
     */
    public static AppLogCleanManager getInstance(LogConfig log) {
        AppLogCleanManager appLogCleanManager = (AppLogCleanManager) sInstance.get(log.getAppLogPath());
        if (appLogCleanManager == null) {
            appLogCleanManager = new AppLogCleanManager();
            sInstance.put(log.getAppLogPath(), appLogCleanManager);
        }
        appLogCleanManager.setLogConfig(log);
        return appLogCleanManager;
    }
}
