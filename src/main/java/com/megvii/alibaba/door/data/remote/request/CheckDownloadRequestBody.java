/*
 * Plain holder for a download-check request. The constructor fills all five fields, and each field
 * has a getter and a setter. There is no SerializedName, so Gson uses the field names as JSON
 * keys, and renaming a field such as file_type changes the key the server receives.
 */
package com.megvii.alibaba.door.data.remote.request;

public class CheckDownloadRequestBody {
    private String device_token;
    private String device_channel;
    private String app_channel;
    /**
     * Primitive int, so Gson always writes it, as 0 if it was never set.
     */
    private int file_type;
    private String version;

    public CheckDownloadRequestBody(String device_token, String device_channel, String app_channel, int file_type, String version) {
        this.device_token = device_token;
        this.device_channel = device_channel;
        this.app_channel = app_channel;
        this.file_type = file_type;
        this.version = version;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_channel() {
        return device_channel;
    }

    public void setDevice_channel(String device_channel) {
        this.device_channel = device_channel;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
