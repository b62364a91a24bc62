package com.megvii.alibaba.door.data.remote.request;

/**
 * Field names serve directly as JSON keys. params is JSON text of the local parameter map, and
 * created_at the time of its last change in ms.
 */
public class RemoteParamsSettingRequestBody {
    private String device_token;
    private String params;
    private long created_at;

    public RemoteParamsSettingRequestBody(String device_token, String params, long created_at) {
        this.device_token = device_token;
        this.params = params;
        this.created_at = created_at;
    }
}
