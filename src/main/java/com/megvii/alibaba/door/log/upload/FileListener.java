package com.megvii.alibaba.door.log.upload;

import java.io.File;

/**
 * Callbacks for upload, creation, deletion and error events on log files.
 */
public interface FileListener {

    /**
     * 上传成功
     * @param file 文件
     */
    void onUploadSuccess(File file);

    /**
     * 创建日志文件回调
     * @param file 文件
     */
    void onCreateNewFile(File file);

    /**
     * 删除过期文件回调
     * @param file
     */
    void onDeleteSuccess(File file);

    /**
     * 错误回调
     * @param errorMsg
     */
    void onError(String errorMsg);
}
