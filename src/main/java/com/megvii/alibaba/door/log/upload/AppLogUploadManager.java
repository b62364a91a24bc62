/*
 * Points the upload machinery in BaseUploadManager at the app-log directory and hands out one
 * uploader per app-log path.
 */
package com.megvii.alibaba.door.log.upload;

import com.megvii.alibaba.door.log.LogConfig;

public class AppLogUploadManager extends BaseUploadManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getAppLogPath();
    }

    /**
     * If the shared map holds a different subclass under this path, the cast throws, the exception
     * is caught, and a new instance replaces that entry. The config and uploader are applied again
     * on every call.
     */
    public static AppLogUploadManager getInstance(LogConfig log, FileUploader uploader) {
        AppLogUploadManager appLogUploadManager = null;
        try {
             appLogUploadManager = (AppLogUploadManager) sInstance.get(log.getAppLogPath());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (appLogUploadManager == null) {
            appLogUploadManager = new AppLogUploadManager();
            sInstance.put(log.getAppLogPath(), appLogUploadManager);
        }
        appLogUploadManager.setLogConfig(log);
        appLogUploadManager.setFileUploader(uploader);
        return appLogUploadManager;
    }
}
