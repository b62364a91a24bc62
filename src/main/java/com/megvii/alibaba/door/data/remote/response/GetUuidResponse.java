/*
 * Holds one uuid string read from the JSON key "uuid", with no setter.
 */
package com.megvii.alibaba.door.data.remote.response;

public class GetUuidResponse {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
