/*
 * Callback taking the DownloadTask whose status changed; DownloadManager registers one per task.
 */
package com.megvii.alibaba.door.data.local.download;

/**
 * 下载监听器，用于监听下载任务的状态，若状态的变化主动通知
 */
public interface DownloadStatusChangeListener {
    void downloadStatusChanged(DownloadTask downloadTask);
}
