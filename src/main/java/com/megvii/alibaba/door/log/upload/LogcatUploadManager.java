/*
 * Points the upload machinery in BaseUploadManager at the logcat directory and hands out one
 * uploader per logcat path.
 */
package com.megvii.alibaba.door.log.upload;

import com.megvii.alibaba.door.log.LogConfig;

public class LogcatUploadManager extends BaseUploadManager {

    @Override
    public String getFilePath(LogConfig log) {
        return log.getLogcatPath();
    }

    /**
     * If the shared map holds a different subclass under this path, the cast throws, the exception
     * is caught, and a new instance replaces that entry. The config and uploader are applied again
     * on every call.
     */
    public static LogcatUploadManager getInstance(LogConfig log, FileUploader uploader) {
        LogcatUploadManager logcatUploadManager = null;
        try {
            logcatUploadManager = (LogcatUploadManager) sInstance.get(log.getLogcatPath());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (logcatUploadManager == null) {
            logcatUploadManager = new LogcatUploadManager();
            sInstance.put(log.getLogcatPath(), logcatUploadManager);
        }
        logcatUploadManager.setLogConfig(log);
        logcatUploadManager.setFileUploader(uploader);
        return logcatUploadManager;
    }
}
