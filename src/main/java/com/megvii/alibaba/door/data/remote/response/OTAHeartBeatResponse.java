/*
 * Holds the reply to an OTA heartbeat: channel and version strings for the device and the app,
 * plus an integer upgrade state. Gson fills each field from its snake_case JSON key, and each
 * field has a plain getter and setter. toString prints the four strings in single quotes and the
 * state as a bare number.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class OTAHeartBeatResponse {

    @SerializedName("device_channel")
    private String deviceChannel;
    @SerializedName("app_channel")
    private String appChannel;
    /**
     * Versions are kept as text, so "10" sorts before "9" unless they are parsed before comparing.
     */
    @SerializedName("rom_version")
    private String romVersion;
    @SerializedName("app_version")
    private String appVersion;
    /**
     * The codes for upgrade_state are not defined here; a missing key leaves 0, which looks the
     * same as a sent 0.
     */
    @SerializedName("upgrade_state")
    private int upgradeState;

    public String getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(String deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getUpgradeState() {
        return upgradeState;
    }

    public void setUpgradeState(int upgradeState) {
        this.upgradeState = upgradeState;
    }

    @Override
    public String toString() {
        return "OTAHeartBeatResponse{" +
                "deviceChannel='" + deviceChannel + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", upgradeState=" + upgradeState +
                '}';
    }
}
