/*
 * The boolean is stored as the string "1" for true and "0" for false in alarm.
 */
package com.megvii.alibaba.door.data.remote.request;

public class PostDoorDismantleRequest {
    private String screen_token;
    private String alarm;

    public PostDoorDismantleRequest(boolean open, String screenToken) {
        alarm = open?"1":"0";
        screen_token = screenToken;
    }
}
