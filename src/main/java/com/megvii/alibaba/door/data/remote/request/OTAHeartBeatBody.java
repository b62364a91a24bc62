/*
 * Holds a heartbeat report: a device token, device and app channels, ROM and app versions, a state
 * code and an optional description. The three constructors build on one another. The six-argument
 * one leaves desc and network_switcher null, the seven-argument one adds desc, and the
 * eight-argument one also fills network_switcher from its word parameter. Gson uses the field
 * names as JSON keys.
 */
package com.megvii.alibaba.door.data.remote.request;

public class OTAHeartBeatBody {
    private String device_token;
    private String device_channel;
    private String app_channel;
    private String rom_version;
    private String app_version;
    /**
     * Has no getter or setter. Only the eight-argument constructor sets it, although toString
     * prints it.
     */
    private String network_switcher;
    /**
     * Every constructor requires it, so it always holds a value the caller chose.
     */
    private int state;
    private String desc;

    public OTAHeartBeatBody(String device_token, String device_channel, String app_channel, String rom_version, String app_version, int state) {
        this.device_token = device_token;
        this.device_channel = device_channel;
        this.app_channel = app_channel;
        this.rom_version = rom_version;
        this.app_version = app_version;
        this.state = state;
    }

    public OTAHeartBeatBody(String device_token, String device_channel, String app_channel, String rom_version, String app_version, int state, String desc) {
        this.device_token = device_token;
        this.device_channel = device_channel;
        this.app_channel = app_channel;
        this.rom_version = rom_version;
        this.app_version = app_version;
        this.state = state;
        this.desc = desc;
    }

    /**
     * The final word argument is stored in network_switcher.
     */
    public OTAHeartBeatBody(String device_token, String device_channel, String app_channel, String rom_version, String app_version, int state, String desc, String word) {
        this.device_token = device_token;
        this.device_channel = device_channel;
        this.app_channel = app_channel;
        this.rom_version = rom_version;
        this.app_version = app_version;
        this.state = state;
        this.desc = desc;
        this.network_switcher = word;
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

    public String getRom_version() {
        return rom_version;
    }

    public void setRom_version(String rom_version) {
        this.rom_version = rom_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Prints every field, with nulls as the text null. For example, an object from the
     * six-argument constructor shows network_switcher='null' and desc='null'.
     */
    @Override
    public String toString() {
        return "OTAHeartBeatBody{" +
                "device_token='" + device_token + '\'' +
                ", device_channel='" + device_channel + '\'' +
                ", app_channel='" + app_channel + '\'' +
                ", rom_version='" + rom_version + '\'' +
                ", app_version='" + app_version + '\'' +
                ", network_switcher='" + network_switcher + '\'' +
                ", state=" + state +
                ", desc='" + desc + '\'' +
                '}';
    }
}
