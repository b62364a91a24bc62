/*
 * Request body that carries a device token and the origin of a door opening. Gson writes them
 * under the keys token and open_from.
 */
package com.megvii.alibaba.door.data.remote.request;

import com.google.gson.annotations.SerializedName;

public class ControlOpenDoorBody {
    public static final int OPEN_FROM_PAD = 0;
    public static final int OPEN_FROM_RELAY = 1;
    public static final int OPEN_FROM_ALL = 2;

    @SerializedName("token")
    private String deviceToken;

    /**
     * Defaults to OPEN_FROM_PAD, so the no-argument and one-argument constructors send 0.
     */
    @SerializedName("open_from")
    private int openFrom = OPEN_FROM_PAD;

    public ControlOpenDoorBody() {
    }

    public ControlOpenDoorBody(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public ControlOpenDoorBody(String deviceToken, int openFrom) {
        this.deviceToken = deviceToken;
        this.openFrom = openFrom;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
