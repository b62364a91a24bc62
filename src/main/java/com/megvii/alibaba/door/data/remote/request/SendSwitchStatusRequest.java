/*
 * The first constructor stores the boolean as "1" or "0" in status and leaves alarm null. The
 * second sets alarm as given and leaves status null.
 */
package com.megvii.alibaba.door.data.remote.request;

public class SendSwitchStatusRequest {
    private String screen_token;
    private String status;
    private String alarm;

    public SendSwitchStatusRequest(boolean open, String screenToken) {
        status = open?"1":"0";
        screen_token = screenToken;
    }

    public SendSwitchStatusRequest(String alarm, String screen_token) {
        this.alarm = alarm;
        this.screen_token = screen_token;
    }
}
