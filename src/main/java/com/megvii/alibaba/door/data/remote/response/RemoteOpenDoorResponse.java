/*
 * Holds a remote open-door reply: a timestamp, a state read from "state", and a code string read
 * from "wg_code".
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class RemoteOpenDoorResponse {

    /**
     * getOpenDoorStatus() is checked against these; a missing "state" also reads as 0, which
     * equals REMOTE_OPEN_DOOR_NORMAL.
     */
    public static final int REMOTE_OPEN_DOOR_NORMAL = 0;
    public static final int REMOTE_OPEN_DOOR_OPEN = 1;

    /**
     * Has no annotation, so it is read from the JSON key "timestamp".
     */
    private long timestamp;
    @SerializedName("state")
    private int openDoorStatus;
    @SerializedName("wg_code")
    private String wgCode;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOpenDoorStatus() {
        return openDoorStatus;
    }

    public void setOpenDoorStatus(int openDoorStatus) {
        this.openDoorStatus = openDoorStatus;
    }

    public String getWgCode() {
        return wgCode;
    }

    public void setWgCode(String wgCode) {
        this.wgCode = wgCode;
    }
}
