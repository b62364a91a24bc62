/*
 * Keeps a table of remotely editable device settings. Each setting is one RemoteParamsValue built
 * from a type tag, a range string, a boolean flag, two further values and the value passed in;
 * some also carry a list of labelled options. Each setter builds a fresh entry for its single key
 * and puts it into paramsValueMap. The matching getter looks up the same key, checks the tag, and
 * turns the stored text back into a String, int or float. A null map, a missing key, a wrong tag
 * or unparsable text makes a getter return one of the DEFAULT_* values instead. The whole map can
 * also be read or replaced through getParamsValueMap and setParamsValueMap, so entries may arrive
 * without going through the setters.
 */
package com.megvii.alibaba.door.data.bean;

import com.megvii.alibaba.door.core.AbstractFaceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * All accessors share one HashMap with no locking, so callers that touch an instance from several
 * threads must coordinate among themselves.
 */
public class RemoteSettingParams {

    /**
     * Returned by every int getter when the entry is missing, has another tag or does not parse.
     * Since "-1" also parses, a stored -1 cannot be told apart from a missing entry.
     */
    public static final int DEFAULT_INT_VALUE = -1;
    /**
     * Float counterpart, -1.0f, returned by getIsp, getThresholdBlur and getThresholdLiveness on
     * the same failures.
     */
    public static final float DEFAULT_FLOAT_VALUE = (float) -1;
    /**
     * Fallback for the String getters when there is no map, no entry, or an entry whose tag is not
     * 3.
     */
    public static final String DEFAULT_STRING_NON_VALUE = "";
    // Door_Call_Engineer
    private static final String DOOR_ENGINEER_PASSWORD = "door_engineer_password";
    /**
     * Keys are private constants, one per setting. A setter and its getter must name the same
     * constant, and these strings are the keys seen by anyone reading getParamsValueMap.
     */
    private static final String DOOR_ENGINEER_OPEN_DOOR_PASSWORD = "door_engineer_open_door_password";
    // Door_Upload_Picture_Record
    private static final String DOOR_UPLOAD_RECORD_HOST_ADDRESS = "door_upload_record_host_address";
    private static final String DOOR_UPLOAD_RECORD_WITH_PICTURE_ENABLE = "door_upload_record_with_picture_enable";
    // Door_Info
    private static final String DOOR_INFO_LOCK_POSITION = "door_info_lock_position";
    private static final String DOOR_INFO_OPEN_DOOR_SIGNAL_TIME = "door_info_open_door_signal_time";
    private static final String DOOR_INFO_FIRE_ENABLE = "door_info_fire_enable";
    private static final String DOOR_INFO_FIRE_OPEN_DOOR_TIME = "door_info_fire_open_door_time";
    private static final String DOOR_INFO_OPEN_DOOR_TONE = "door_info_open_door_tone";
    private static final String DOOR_INFO_SHOW_POP_ENABLE = "door_info_show_pop_enable";
    private static final String DOOR_INFO_PRINCIPAL_NAME = "door_info_principal_name";
    private static final String DOOR_INFO_PRINCIPAL_PHONE = "door_info_principal_phone";
    private static final String DOOR_INFO_LED_THRESHOLD = "door_info_led_threshold";
    private static final String DOOR_INFO_STANDBY_ENABLE = "door_info_standby_enable";
    private static final String DOOR_INFO_STANDBY_TIME = "door_info_standby_time";
    private static final String DOOR_INFO_RETRY_RECOGNIZE = "door_info_retry_recognize";
    private static final String DOOR_INFO_ISP = "door_info_isp";
    private static final String DOOR_INFO_OPEN_DOOR_METHOD = "door_info_open_door_method";

    // Account_Info
    private static final String ACCOUNT_INFO_HOST_ADDRESS = "account_info_host_address";
    private static final String ACCOUNT_INFO_ACCOUNT = "account_info_account";
    private static final String ACCOUNT_INFO_KOALA_MODE = "account_info_koala_mode";
    private static final String ACCOUNT_INFO_GROUP_SIZE = "account_info_group_size";
    private static final String ACCOUNT_INFO_NETWORK_STATUS = "account_info_network_status";
    // Face_Argument
    private static final String FACE_ARGUMENT_THRESHOLD_FACE_MIN = "face_argument_threshold_face_min";
    private static final String FACE_ARGUMENT_THRESHOLD_YAW = "face_argument_threshold_yaw";
    private static final String FACE_ARGUMENT_THRESHOLD_PITCH = "face_argument_threshold_pitch";
    private static final String FACE_ARGUMENT_THRESHOLD_ROLL = "face_argument_threshold_roll";
    private static final String FACE_ARGUMENT_MAX_BRIGHTNESS = "face_argument_max_brightness";
    private static final String FACE_ARGUMENT_MIN_BRIGHTNESS = "face_argument_min_brightness";
    private static final String FACE_ARGUMENT_STD_BRIGHTNESS = "face_argument_std_brightness";
    private static final String FACE_ARGUMENT_THRESHOLD_BLUR = "face_argument_threshold_blur";
    private static final String FACE_ARGUMENT_THRESHOLD_SEARCH = "face_argument_threshold_search";
    private static final String FACE_ARGUMENT_THRESHOLD_LIVENESS_ENABLE = "face_argument_threshold_liveness_enable";
    private static final String FACE_ARGUMENT_THRESHOLD_LIVING = "face_argument_threshold_living";
    private static final String FACE_ARGUMENT_NON_LIVING_TONE = "face_argument_non_living_tone";
    private static final String FACE_ARGUMENT_LIVE_MODE = "face_argument_live_mode";
    private static final String FACE_ARGUMENT_RECOGNIZE_SETTING = "face_argument_recognize_setting";
    // Door_Info
    private static final String DOOR_INFO_IP_ADDRESS = "door_info_ip_address";
    /**
     * The IP, MAC, build time, sync time, app version, ROM version and token keys in this group
     * are written by setters with no matching getter here. They are reachable only through
     * getParamsValueMap.
     */
    private static final String DOOR_INFO_MAC_ADDRESS = "door_info_mac_address";
    private static final String DOOR_INFO_BUILD_PACKAGE_TIME = "door_info_build_package_time";
    private static final String DOOR_INFO_SYNC_GROUP_TIME = "door_info_sync_group_time";
    private static final String DOOR_INFO_APP_VERSION = "door_info_app_version";
    private static final String DOOR_INFO_ROM_VERSION = "door_info_rom_version";
    private static final String DOOR_INFO_DEBUG_ENABLE = "door_info_debug_enable";
    private static final String DOOR_INFO_TOKEN = "door_info_token";
    /**
     * Single store for every setting. A HashMap holds one entry per key, so calling a setter again
     * replaces the earlier entry together with its options. setParamsValueMap can swap this map
     * out, even for null, which is why each getter tests for null first.
     */
    private Map<String, RemoteParamsValue> paramsValueMap = new HashMap<>();

    /**
     * Returns the stored text only when the entry carries tag 3, the tag every String setter here
     * uses. An entry under this key with any other tag, such as one loaded through
     * setParamsValueMap with tag 11, yields the fallback instead of its value.
     */
    public String getLockPosition() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_LOCK_POSITION);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * Stores the position under tag 3 with flag true and the literal range "1-40", the same text
     * buildRange(1, 40) would give. This method does not compare the argument's length with that
     * range before storing it.
     */
    public void setLockPosition(String lockPosition) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , "1-40"  // 1 - 40 string字符长度
                , true
                , ""
                , ""
                , lockPosition);
        paramsValueMap.put(DOOR_INFO_LOCK_POSITION, remoteParamsValue);
    }

    /**
     * Same lookup and tag 3 check as getLockPosition, for the principal name key.
     */
    public String getPrincipalName() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_PRINCIPAL_NAME);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * Uses range "0-40" and flag false, where the lock position uses "1-40" and true, so an empty
     * name falls inside the range.
     */
    public void setPrincipalName(String principalName) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , "0-40"  // 0 - 40 string字符长度
                , false
                , ""
                , ""
                , principalName);
        paramsValueMap.put(DOOR_INFO_PRINCIPAL_NAME, remoteParamsValue);
    }

    /**
     * The phone number is returned as plain text and never parsed, so leading zeros or a plus sign
     * come back exactly as stored.
     */
    public String getPrincipalPhone() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_PRINCIPAL_PHONE);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * Stored like the principal name: tag 3, range "0-40", flag false, and empty text for both
     * further values.
     */
    public void setPrincipalPhone(String principalPhone) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , "0-40"  // 0 - 40 string字符长度
                , false
                , ""
                , ""
                , principalPhone);
        paramsValueMap.put(DOOR_INFO_PRINCIPAL_PHONE, remoteParamsValue);
    }

    /**
     * Int getters share one pattern: the tag must be 11, then Integer.valueOf parses the text and
     * the result is unboxed. "400" gives 400, while "400.0", " 400" or null text raise
     * NumberFormatException and give -1.
     */
    public int getOpenDoorSignalTime() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_OPEN_DOOR_SIGNAL_TIME);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        // The tag check comes before parsing, so an entry of another kind under this key, such as
        // a tag 13 float "1.5", returns -1 without being parsed.
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * buildRange(100, 10000) yields "100-10000", and 400 is passed for both further values. A
     * value outside the range, such as 50, is still put into the map, since nothing here compares
     * it.
     */
    public void setOpenDoorSignalTime(int openDoorSignalTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(100, 10000)
                , true
                , 400
                , 400
                , openDoorSignalTime);
        paramsValueMap.put(DOOR_INFO_OPEN_DOOR_SIGNAL_TIME, remoteParamsValue);
    }

    /**
     * Returns an int, not a boolean. The entry must carry tag 10, the tag the boolean setters use,
     * and its text must parse as an integer. Numeric text such as "1" or "0" comes back as that
     * number, and any other text gives -1.
     */
    public int isFireEnable() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_FIRE_ENABLE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 10) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Boolean settings use tag 10 with range "0-1". The flag itself is passed as the value, and
     * false is passed for both further values.
     */
    public void setFireEnable(boolean isFireEnable) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(10
                , buildRange(0, 1)
                , true
                , false
                , false
                , isFireEnable);
        paramsValueMap.put(DOOR_INFO_FIRE_ENABLE, remoteParamsValue);
    }

    /**
     * Parses the tag 11 entry. A number too large for an int, such as "3000000000", fails to parse
     * and returns -1 rather than wrapping.
     */
    public int getFireOpenDoorTime() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_FIRE_OPEN_DOOR_TIME);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-99999" with 200 for both further values. Unlike the signal time, 0 lies inside this
     * range.
     */
    public void setFireOpenDoorTime(int fireOpenDoorTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 99999)
                , true
                , 200
                , 200
                , fireOpenDoorTime);
        paramsValueMap.put(DOOR_INFO_FIRE_OPEN_DOOR_TIME, remoteParamsValue);
    }

    /**
     * Returns the chosen option's number, 0 to 3, not its label. The labels live only in the
     * entry's option list.
     */
    public int getOpenDoorTone() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_OPEN_DOOR_TONE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Builds an enumerated int setting: range "0-3", 1 for both further values, and one
     * ParamsOption per allowed number, each pairing a label key with the value a getter returns.
     */
    public void setOpenDoorTone(int openDoorTone) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 3)
                , true
                , 1
                , 1
                , openDoorTone);
        // Options are created in ascending order, 0 to 3, matching the range bounds. Adding or
        // dropping one means changing the buildRange call as well, or the range and the option
        // list disagree.
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_TONE_0", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_TONE_1", 1);
        RemoteParamsValue.ParamsOption option2 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_TONE_2", 2);
        RemoteParamsValue.ParamsOption option3 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_TONE_3", 3);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        remoteParamsValue.addOptions(option2);
        remoteParamsValue.addOptions(option3);
        paramsValueMap.put(DOOR_INFO_OPEN_DOOR_TONE, remoteParamsValue);
    }

    /**
     * Same tag 10 check and integer parse as isFireEnable: the parsed number, or -1 for a missing,
     * mistagged or non-numeric entry.
     */
    public int isShowPopEnable() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_SHOW_POP_ENABLE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 10) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Like the fire flag, but true is passed for both further values.
     */
    public void setShowPopEnable(boolean isShowPopEnable) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(10
                , buildRange(0, 1)
                , true
                , true
                , true
                , isShowPopEnable);
        paramsValueMap.put(DOOR_INFO_SHOW_POP_ENABLE, remoteParamsValue);
    }

    /**
     * Parses the LED threshold entry. When written by setLedThreshold, its range is "0-255".
     */
    public int getLedThreshold() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_LED_THRESHOLD);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * buildRange(0, 255) covers the span of an unsigned byte, and 75 is passed for both further
     * values.
     */
    public void setLedThreshold(int ledThreshold) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 255)
                , true
                , 75
                , 75
                , ledThreshold);
        paramsValueMap.put(DOOR_INFO_LED_THRESHOLD, remoteParamsValue);
    }

    /**
     * Reads the standby switch with the same tag 10 rule as the other flags.
     */
    public int isStandbyEnable() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_STANDBY_ENABLE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 10) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Writes the standby switch only. The standby time is a separate entry and stays in the map
     * whether this flag is on or off.
     */
    public void setStandbyEnable(boolean isStandbyEnable) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(10
                , buildRange(0, 1)
                , true
                , true
                , true
                , isStandbyEnable);
        paramsValueMap.put(DOOR_INFO_STANDBY_ENABLE, remoteParamsValue);
    }

    /**
     * Returns the stored number as is. No unit conversion or range clamp happens here.
     */
    public int getStandbyTime() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_STANDBY_TIME);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "1-60" excludes 0, and 30 is passed for both further values.
     */
    public void setStandbyTime(int standbyTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(1, 60)
                , true
                , 30
                , 30
                , standbyTime);
        paramsValueMap.put(DOOR_INFO_STANDBY_TIME, remoteParamsValue);
    }

    /**
     * Reads DOOR_INFO_RETRY_RECOGNIZE, whose name differs from this method's. A rename on either
     * side must keep the getter and setRetryRecognizeTime on the same key.
     */
    public int getRetryRecognizeTime() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_RETRY_RECOGNIZE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "1-10" with 2 for both further values.
     */
    public void setRetryRecognizeTime(int retryRecognizeTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(1, 10)
                , true
                , 2
                , 2
                , retryRecognizeTime);
        paramsValueMap.put(DOOR_INFO_RETRY_RECOGNIZE, remoteParamsValue);
    }

    /**
     * Float getters require tag 13 and use Float.valueOf. It accepts "1", "1.0" or "1e0" and
     * ignores surrounding whitespace, unlike Integer.valueOf. Text such as "abc" gives -1.0f.
     */
    public float getIsp() {
        if (paramsValueMap == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_ISP);
        if (remoteParamsValue == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        if (remoteParamsValue.getType() != 13) {
            return DEFAULT_FLOAT_VALUE;
        }
        try {
            return Float.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_FLOAT_VALUE;
        }
    }

    /**
     * Float bounds go through the float overload of buildRange, so (float) 0.5 and (float) 1.5
     * give "0.5-1.5". (float) 1.0 is passed for both further values.
     */
    public void setIsp(float isp) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(13
                , buildRange((float) 0.5, (float) 1.5)
                , true
                , (float) 1.0
                , (float) 1.0
                , isp);
        paramsValueMap.put(DOOR_INFO_ISP, remoteParamsValue);
    }

    /**
     * Returns one of the numbers 0 to 4 listed by setOpenDoorMethod's options, or -1 when nothing
     * usable is stored.
     */
    public int getOpenDoorMethod() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_INFO_OPEN_DOOR_METHOD);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }


    /**
     * The parameter is named type, but it is the stored value; the entry's tag stays 11. Five
     * options cover 0 through 4, matching buildRange(0, 4) = "0-4", and 0 is passed for both
     * further values.
     */
    public void setOpenDoorMethod(int type) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 4)
                , true
                , 0
                , 0
                , type);
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_RELAY_ONLY", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_WIEGAND_26_ONLY", 1);
        RemoteParamsValue.ParamsOption option2 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_WIEGAND_34_ONLY", 2);
        RemoteParamsValue.ParamsOption option3 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_WIEGAND_26_RELAY", 3);
        RemoteParamsValue.ParamsOption option4 = new RemoteParamsValue.ParamsOption("KSP_TEXT_OPEN_DOOR_WIEGAND_34_RELAY", 4);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        remoteParamsValue.addOptions(option2);
        remoteParamsValue.addOptions(option3);
        remoteParamsValue.addOptions(option4);
        paramsValueMap.put(DOOR_INFO_OPEN_DOOR_METHOD, remoteParamsValue);
    }

    /**
     * Parses the minimum face threshold entry, tag 11.
     */
    public int getThresholdFaceMin() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_FACE_MIN);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "40-200" starts above zero, so an argument of 0 lies outside it but is still put into
     * the map. 70 is passed for both further values.
     */
    public void setThresholdFaceMin(int thresholdFaceMin) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(40, 200)
                , true
                , 70
                , 70
                , thresholdFaceMin);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_FACE_MIN, remoteParamsValue);
    }

    /**
     * Parses the yaw threshold entry, tag 11.
     */
    public int getThresholdYaw() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_YAW);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Yaw, pitch and roll setters share range "0-40" and 30 for both further values. Editing one
     * of them alone makes the three limits differ.
     */
    public void setThresholdYaw(int thresholdYaw) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 40)
                , true
                , 30
                , 30
                , thresholdYaw);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_YAW, remoteParamsValue);
    }

    /**
     * Parses the pitch threshold entry, tag 11.
     */
    public int getThresholdPitch() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_PITCH);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Same range and values as setThresholdYaw, stored under the pitch key.
     */
    public void setThresholdPitch(int thresholdPitch) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 40)
                , true
                , 30
                , 30
                , thresholdPitch);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_PITCH, remoteParamsValue);
    }

    /**
     * Parses the roll threshold entry, tag 11.
     */
    public int getThresholdRoll() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_ROLL);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Same range and values as setThresholdYaw, stored under the roll key.
     */
    public void setThresholdRoll(int thresholdRoll) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 40)
                , true
                , 30
                , 30
                , thresholdRoll);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_ROLL, remoteParamsValue);
    }

    /**
     * Parses the maximum brightness entry, tag 11.
     */
    public int getMaxBrightness() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_MAX_BRIGHTNESS);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-255" with 210 for both further values.
     */
    public void setMaxBrightness(int maxBrightness) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 255)
                , true
                , 210
                , 210
                , maxBrightness);
        paramsValueMap.put(FACE_ARGUMENT_MAX_BRIGHTNESS, remoteParamsValue);
    }

    /**
     * Parses the minimum brightness entry, tag 11.
     */
    public int getMinBrightness() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_MIN_BRIGHTNESS);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Shares the "0-255" range with the maximum and passes 70 and then 75 as the further values.
     * Nothing here checks the minimum against the maximum entry; each is stored on its own.
     */
    public void setMinBrightness(int minBrightness) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 255)
                , true
                , 70
                , 75
                , minBrightness);
        paramsValueMap.put(FACE_ARGUMENT_MIN_BRIGHTNESS, remoteParamsValue);
    }

    /**
     * Parses the brightness deviation entry, tag 11.
     */
    public int getStdBrightness() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_STD_BRIGHTNESS);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-100", narrower than the 0 to 255 used by the other brightness settings, with 80 for
     * both further values.
     */
    public void setStdBrightness(int stdBrightness) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 100)
                , true
                , 80
                , 80
                , stdBrightness);
        paramsValueMap.put(FACE_ARGUMENT_STD_BRIGHTNESS, remoteParamsValue);
    }


    /**
     * Parses the blur threshold as a float under tag 13.
     */
    public float getThresholdBlur() {
        if (paramsValueMap == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_BLUR);
        if (remoteParamsValue == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        if (remoteParamsValue.getType() != 13) {
            return DEFAULT_FLOAT_VALUE;
        }
        try {
            return Float.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_FLOAT_VALUE;
        }
    }

    /**
     * buildRange((float) 0.01, (float) 1.0) prints "0.01-1.0". Float.toString gives the shortest
     * text that maps back to the same float, so 0.01f prints as 0.01.
     */
    public void setThresholdBlur(float thresholdBlur) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(13
                , buildRange((float) 0.01, (float) 1.0)
                , true
                , (float) 0.5
                , (float) 0.5
                , thresholdBlur);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_BLUR, remoteParamsValue);
    }


    /**
     * Parses the search threshold as an int. It is an int entry, unlike the float blur and
     * liveness thresholds.
     */
    public int getThresholdSearch() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_SEARCH);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-100" with 80 for both further values.
     */
    public void setThresholdSearch(int search) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 100)
                , true
                , 80
                , 80
                , search);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_SEARCH, remoteParamsValue);
    }

    // ------------------ living detect params ---------------------

    public int isLivenessEnable() {
        // Liveness switch, read with the same tag 10 rule and integer parse as isFireEnable.
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_LIVENESS_ENABLE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 10) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }


    /**
     * Stored under FACE_ARGUMENT_THRESHOLD_LIVENESS_ENABLE with range "0-1" and false for both
     * further values.
     */
    public void setLivenessEnable(boolean isLiveness) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(10
                , buildRange(0, 1)
                , true
                , false
                , false
                , isLiveness);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_LIVENESS_ENABLE, remoteParamsValue);
    }

    /**
     * Reads FACE_ARGUMENT_THRESHOLD_LIVING, the key setThresholdLiveness writes, and parses it as
     * a float under tag 13.
     */
    public float getThresholdLiveness() {
        if (paramsValueMap == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_THRESHOLD_LIVING);
        if (remoteParamsValue == null) {
            return DEFAULT_FLOAT_VALUE;
        }
        if (remoteParamsValue.getType() != 13) {
            return DEFAULT_FLOAT_VALUE;
        }
        try {
            return Float.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_FLOAT_VALUE;
        }
    }

    /**
     * (float) 0 and (float) 1 go through the float overload, so the range prints as "0.0-1.0", not
     * "0-1" as the int overload would give.
     */
    public void setThresholdLiveness(float thresholdLiveness) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(13
                , buildRange((float) 0, (float) 1)
                , true
                , (float) 0.5
                , (float) 0.5
                , thresholdLiveness);
        paramsValueMap.put(FACE_ARGUMENT_THRESHOLD_LIVING, remoteParamsValue);
    }

    /**
     * Returns the chosen option's number, 0 to 3, or -1.
     */
    public int getNonLivingTone() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_NON_LIVING_TONE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }


    /**
     * Same 0 to 3 option layout as the open-door tone, but under its own key and label keys, and
     * with 0 instead of 1 for both further values.
     */
    public void setNonLivingTone(int tone) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 3)
                , true
                , 0
                , 0
                , tone);
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_TONE_0", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_TONE_1", 1);
        RemoteParamsValue.ParamsOption option2 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_TONE_2", 2);
        RemoteParamsValue.ParamsOption option3 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_TONE_3", 3);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        remoteParamsValue.addOptions(option2);
        remoteParamsValue.addOptions(option3);
        paramsValueMap.put(FACE_ARGUMENT_NON_LIVING_TONE, remoteParamsValue);
    }

    /**
     * Read under FACE_ARGUMENT_LIVE_MODE, the key setLivenessMode writes further down.
     */
    public int getLivenessMode() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_LIVE_MODE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Sits among the face getters but is written by setGroupRecognizeType further down. It returns
     * 0, 1 or -1.
     */
    public int getGroupRecognizeType() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(FACE_ARGUMENT_RECOGNIZE_SETTING);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * The upper bound comes from AbstractFaceConfig.sFaceMode at call time: 1 gives range "0-2",
     * any other value gives "0-1". An entry already stored keeps its range if sFaceMode changes
     * later, so call this again after such a change.
     */
    public void setLivenessMode(int mode) {
        // face mode 1 allows the third liveness method
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, AbstractFaceConfig.sFaceMode == 1 ? 2 : 1)
                , true
                , 1
                , 1
                , mode);
        // All three options are added whichever range was chosen, so with range "0-1" the option
        // list still includes value 2.
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_METHOD_01", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_METHOD_02", 1);
        RemoteParamsValue.ParamsOption option2 = new RemoteParamsValue.ParamsOption("KSP_TEXT_NONLIVING_METHOD_03", 2);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        remoteParamsValue.addOptions(option2);
        paramsValueMap.put(FACE_ARGUMENT_LIVE_MODE, remoteParamsValue);
    }


    /**
     * Returns the stored password text unchanged. Nothing in this method hashes or compares it.
     */
    public String getEngineerPwd() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_ENGINEER_PASSWORD);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * buildRange(6, 12) is the int overload and gives "6-12", which the trailing comment marks as
     * a length in characters. Both further values are the same fixed literal.
     */
    public void setEngineerPwd(String engineerPwd) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(6, 12) // 6 - 12 string字符长度
                , true
                , "PWD_DEFAULT"
                , "PWD_DEFAULT"
                , engineerPwd);
        paramsValueMap.put(DOOR_ENGINEER_PASSWORD, remoteParamsValue);
    }

    /**
     * Same tag 3 lookup as getEngineerPwd, but for the door-opening password key.
     */
    public String getPwdOpenDoorPwd() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_ENGINEER_OPEN_DOOR_PASSWORD);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * Same range, flag and further values as the engineer password, under its own key, so the two
     * entries can hold different text.
     */
    public void setPwdOpenDoorPwd(String pwd) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(6, 12) // 6 - 12 string字符长度
                , true
                , "PWD_DEFAULT"
                , "PWD_DEFAULT"
                , pwd);
        paramsValueMap.put(DOOR_ENGINEER_OPEN_DOOR_PASSWORD, remoteParamsValue);
    }

    /**
     * Returns the upload host text stored under DOOR_UPLOAD_RECORD_HOST_ADDRESS, or the empty
     * fallback.
     */
    public String getRecordHostPost() {
        if (paramsValueMap == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_UPLOAD_RECORD_HOST_ADDRESS);
        if (remoteParamsValue == null) {
            return DEFAULT_STRING_NON_VALUE;
        }
        if (remoteParamsValue.getType() != 3) {
            return DEFAULT_STRING_NON_VALUE;
        }
        return remoteParamsValue.getValue();
    }

    /**
     * Reads ACCOUNT_INFO_KOALA_MODE, the key setMode writes, so it returns 0, 1 or -1. The two
     * method names do not match, and both must keep using that key.
     */
    public int getFacePassMode() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(ACCOUNT_INFO_KOALA_MODE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 11) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-100", flag false and empty text for both further values, so an empty host falls
     * inside the range.
     */
    public void setRecordHostPost(String hostPost) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , ""
                , ""
                , hostPost);
        paramsValueMap.put(DOOR_UPLOAD_RECORD_HOST_ADDRESS, remoteParamsValue);
    }

    /**
     * Reads the upload-with-picture switch under the tag 10 rule. Same results as the other flag
     * getters.
     */
    public int isRecordWithPictureEnable() {
        if (paramsValueMap == null) {
            return DEFAULT_INT_VALUE;
        }
        RemoteParamsValue remoteParamsValue = paramsValueMap.get(DOOR_UPLOAD_RECORD_WITH_PICTURE_ENABLE);
        if (remoteParamsValue == null) {
            return DEFAULT_INT_VALUE;
        }
        if (remoteParamsValue.getType() != 10) {
            return DEFAULT_INT_VALUE;
        }
        try {
            return Integer.valueOf(remoteParamsValue.getValue());
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }

    /**
     * Range "0-1" with true for both further values.
     */
    public void setRecordWithPictureEnable(boolean isWithPicture) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(10
                , buildRange(0, 1)
                , true
                , true
                , true
                , isWithPicture);
        paramsValueMap.put(DOOR_UPLOAD_RECORD_WITH_PICTURE_ENABLE, remoteParamsValue);
    }


    /**
     * Info entries like this one call setIsAllowAll(0) after construction and before the put. The
     * editable settings above never call it, which is what sets the two groups apart in the stored
     * data. No getter here reads this key.
     */
    public void setIpAddress(String ipAddress) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , ""
                , ""
                , ipAddress);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_IP_ADDRESS, remoteParamsValue);
    }

    /**
     * Same shape as setIpAddress: tag 3, "0-100", flag false, empty further values,
     * setIsAllowAll(0).
     */
    public void setMacAddress(String macAddress) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , ""
                , ""
                , macAddress);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_MAC_ADDRESS, remoteParamsValue);
    }

    /**
     * Same shape as setIpAddress, under the build package time key.
     */
    public void setBuildPackageTime(String packageTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , ""
                , ""
                , packageTime);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_BUILD_PACKAGE_TIME, remoteParamsValue);
    }

    /**
     * Unlike the other info string setters, passes flag true, with "N/A" for both further values.
     */
    public void setSyncGroupTime(String groupTime) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , true
                , "N/A"
                , "N/A"
                , groupTime);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_SYNC_GROUP_TIME, remoteParamsValue);
    }

    /**
     * Info string entry with "N/A" for both further values and setIsAllowAll(0).
     */
    public void setAppVersion(String appVersion) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , appVersion);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_APP_VERSION, remoteParamsValue);
    }

    /**
     * Same shape as setAppVersion, stored under the account host key.
     */
    public void setHostAddress(String hostAddress) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , hostAddress);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(ACCOUNT_INFO_HOST_ADDRESS, remoteParamsValue);
    }

    /**
     * Same shape as setAppVersion, stored under the account key.
     */
    public void setAccount(String account) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , account);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(ACCOUNT_INFO_ACCOUNT, remoteParamsValue);
    }

    /**
     * Enumerated like the tone settings, but with flag false and setIsAllowAll(0) as well. Values
     * 0 and 1 carry the two mode labels and are read back by getFacePassMode.
     */
    public void setMode(int mode) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 1)
                , false
                , 0
                , 0
                , mode);
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_KOALA_MODE_ONLINE", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_KOALA_MODE_OFFLINE", 1);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(ACCOUNT_INFO_KOALA_MODE, remoteParamsValue);
    }

    /**
     * Editable two-option setting: flag true and no setIsAllowAll call, unlike setMode, although
     * both use range "0-1" and 0 for both further values.
     */
    public void setGroupRecognizeType(int type) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 1)
                , true
                , 0
                , 0
                , type);
        RemoteParamsValue.ParamsOption option0 = new RemoteParamsValue.ParamsOption("KSP_TEXT_FULL_GROUP_RECOGNIZE", 0);
        RemoteParamsValue.ParamsOption option1 = new RemoteParamsValue.ParamsOption("KSP_TEXT_BRANCH_GROUP_RECOGNIZE", 1);
        remoteParamsValue.addOptions(option0);
        remoteParamsValue.addOptions(option1);
        paramsValueMap.put(FACE_ARGUMENT_RECOGNIZE_SETTING, remoteParamsValue);
    }

    /**
     * The size is taken and stored as tag 3 text, so it is never parsed as a number. The "0-100"
     * range is a length in characters, per the trailing comment.
     */
    public void setGroupSize(String size) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , size);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(ACCOUNT_INFO_GROUP_SIZE, remoteParamsValue);
    }

    /**
     * Int info entry with range "0-1", 1 for both further values, no option labels, and
     * setIsAllowAll(0).
     */
    public void setNetworkStatus(int status) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(11
                , buildRange(0, 1)
                , false
                , 1
                , 1
                , status);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(ACCOUNT_INFO_NETWORK_STATUS, remoteParamsValue);
    }

    /**
     * Same shape as setAppVersion, under the ROM version key.
     */
    public void setRomVersion(String romVersion) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , romVersion);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_ROM_VERSION, remoteParamsValue);
    }

    /**
     * Same shape as setAppVersion, under the token key.
     */
    public void setToken(String token) {
        RemoteParamsValue remoteParamsValue = new RemoteParamsValue(3
                , buildRange(0, 100)  // 0 - 100 string字符长度
                , false
                , "N/A"
                , "N/A"
                , token);
        remoteParamsValue.setIsAllowAll(0);
        paramsValueMap.put(DOOR_INFO_TOKEN, remoteParamsValue);
    }


    /**
     * Returns the map this instance itself reads and writes, so a put or remove on it is seen by
     * every getter.
     */
    public Map<String, RemoteParamsValue> getParamsValueMap() {
        return paramsValueMap;
    }

    /**
     * Replaces the store wholesale. The getters cope with null, but every setter calls put on the
     * field directly, so it must hold a map before any setter runs.
     */
    public void setParamsValueMap(Map<String, RemoteParamsValue> paramsValueMap) {
        this.paramsValueMap = paramsValueMap;
    }

    /**
     * Joins the two bounds with a hyphen, so buildRange(1, 60) gives "1-60". A negative lower
     * bound keeps its own minus sign: buildRange(-5, 10) gives "-5-10".
     */
    public static String buildRange(int min, int max) {
        return min + "-" + max;
    }

    /**
     * Formats each bound with Float.toString, so buildRange(0f, 1f) gives "0.0-1.0". Java picks
     * this overload only when an argument is a float, which the (float) casts in the setters
     * ensure.
     */
    public static String buildRange(float min, float max) {
        return min + "-" + max;
    }
}
