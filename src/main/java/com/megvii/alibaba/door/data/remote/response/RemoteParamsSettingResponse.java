package com.megvii.alibaba.door.data.remote.response;

/**
 * Reply data of api/v2/pad/config. param is JSON text of a map from parameter key to
 * RemoteParamsValue; timestamp is when the server's parameters last changed, in ms.
 */
public class RemoteParamsSettingResponse {

    private String param;
    private long timestamp;

    public String getParam() {
        return param;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
