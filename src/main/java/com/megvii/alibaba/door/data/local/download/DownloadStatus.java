/*
 * Integer codes for a download task's states; COMPLETED, ERROR and CANCEL are the final ones the
 * manager's listener removes from its queue.
 */
package com.megvii.alibaba.door.data.local.download;

public interface DownloadStatus {


    /**
     * 初始化，未开始下载
     */
    int DOWNLOAD_STATUS_INIT = -1;

    /**
     * 准备下载
     */
    int DOWNLOAD_STATUS_PREPARE = 0;

    /**
     * 下载中
     */
    int DOWNLOAD_STATUS_DOWNLOADING = 1;

    /**
     * 下载取消
     */
    int DOWNLOAD_STATUS_CANCEL = 2;

    /**
     * 下载出错
     */
    int DOWNLOAD_STATUS_ERROR = 3;

    /**
     * 已完成
     */
    int DOWNLOAD_STATUS_COMPLETED = 4;

    /**
     * 下载暂停
     */
    int DOWNLOAD_STATUS_PAUSE = 5;


}
