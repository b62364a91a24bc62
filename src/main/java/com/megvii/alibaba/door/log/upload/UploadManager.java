/*
 * Contract for a per-directory uploader, plus the FileUploader callback, which sends one file and
 * returns true on success so the worker deletes that file.
 */
package com.megvii.alibaba.door.log.upload;

import com.megvii.alibaba.door.log.LogConfig;

import java.io.File;

public interface UploadManager {

    void setLogConfig(LogConfig log);

    String getFilePath(LogConfig log);

    void start();

    void stop();

    interface FileUploader{
        boolean upload(File file);
    }
}
