/*
 * Holds a log-upload reply: a timestamp and a state read from "state", which callers compare with
 * the two constants.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class UploadPadLogResponse {
    /*当前正常*/
    public static final int REMOTE_LOG_UPLOAD_STATUS_NORMAL = 0;
    /*下载本地日志,然后上传*/
    public static final int REMOTE_LOG_UPLOAD_STATUS_DOWNLOAD = 1;

    private long timestamp;
    /**
     * A missing "state" reads as 0, which equals REMOTE_LOG_UPLOAD_STATUS_NORMAL.
     */
    @SerializedName("state")
    private int uploadStatus;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public String toString() {
        // Prints both numbers without quotes.
        return "UploadPadLogResponse{" +
                "timestamp=" + timestamp +
                ", uploadStatus=" + uploadStatus +
                '}';
    }
}
