/*
 * The constructor sets all three fields and the class has no other methods, so the values stay as
 * given until serialised.
 */
package com.megvii.alibaba.door.data.remote.request;

/**
 * Field names serve directly as JSON keys.
 */
public class UploadLogStatusBody {
    private String device_token;
    private int type;
    private long history_id;

    public UploadLogStatusBody(String device_token, int type, long history_id) {
        this.device_token = device_token;
        this.type = type;
        this.history_id = history_id;
    }
}
