/*
 * Points the upload machinery in BaseUploadManager at the crash-log directory and hands out one
 * uploader per crash-log path.
 */
package com.megvii.alibaba.door.log.upload;

import com.megvii.alibaba.door.log.LogConfig;

public class CrashLogUploadManager extends BaseUploadManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getCrashLogPath();
    }

    /**
     * If the shared map holds a different subclass under this path, the cast throws, the exception
     * is caught, and a new instance replaces that entry. The config and uploader are applied again
     * on every call.
     */
    public static CrashLogUploadManager getInstance(LogConfig log, FileUploader uploader) {
        CrashLogUploadManager crashLogUploadManager = null;
        try {
            crashLogUploadManager = (CrashLogUploadManager) sInstance.get(log.getCrashLogPath());
        } catch (Exception e){
            e.printStackTrace();
        }
        if (crashLogUploadManager == null) {
            crashLogUploadManager = new CrashLogUploadManager();
            sInstance.put(log.getCrashLogPath(), crashLogUploadManager);
        }
        crashLogUploadManager.setLogConfig(log);
        crashLogUploadManager.setFileUploader(uploader);
        return crashLogUploadManager;
    }
}
