/*
 * Mutable holder that bundles an update task state, the OTA heartbeat response and a download
 * task, each filled through its own setter. Until set, the state is -1 and both references are
 * null, so readers have to handle partly filled events.
 */
package com.megvii.alibaba.door.data.event;

import com.megvii.alibaba.door.data.local.download.DownloadTask;
import com.megvii.alibaba.door.data.remote.response.OTAHeartBeatResponse;

public class UpdateEvent {

    /**
     * Stays -1 until setUpdateTaskState is called, which tells an unset state apart from any value
     * that was set.
     */
    private int updateTaskState = -1;

    private OTAHeartBeatResponse otaHeartBeatResponse;

    //下载Task
    private DownloadTask downloadTask;

    public UpdateEvent() {
    }

    public OTAHeartBeatResponse getOtaHeartBeatResponse() {
        return otaHeartBeatResponse;
    }

    public void setOtaHeartBeatResponse(OTAHeartBeatResponse otaHeartBeatResponse) {
        this.otaHeartBeatResponse = otaHeartBeatResponse;
    }

    public int getUpdateTaskState() {
        return updateTaskState;
    }

    public void setUpdateTaskState(int updateTaskState) {
        this.updateTaskState = updateTaskState;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation; non-null ones use their own
        // toString.
        return "UpdateEvent{" +
                "updateTaskState=" + updateTaskState +
                ", otaHeartBeatResponse=" + otaHeartBeatResponse +
                ", downloadTask=" + downloadTask +
                '}';
    }
}
