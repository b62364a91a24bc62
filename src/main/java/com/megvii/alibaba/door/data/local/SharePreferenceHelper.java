/*
 * Wraps one private preference file, opened by name in the constructor, with typed getters and
 * setters, list storage spread over indexed keys, and the key constants that OpenDoorController
 * also uses. Getters fall back to the given default (or to 0, false or null) when the read throws,
 * for example when the key holds a value of another type. Setters commit synchronously, while
 * clear applies in the background. loadGlobalVariable copies stored settings into the static
 * fields of AbstractFaceConfig and GlobalVariable and calls OpenDoorController.initData, so after
 * a clear the globals keep their old values until it runs again.
 */
package com.megvii.alibaba.door.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.di.scope.ContextLife;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Declared as a singleton for injection; OpenDoorController builds its own instance directly,
 * which still shares data because both open the same named file.
 */
@Singleton
public class SharePreferenceHelper {
    private static final String TAG = SharePreferenceHelper.class.getSimpleName();

    private final SharedPreferences mPref;
    private Context mContext;

    @Inject
    public SharePreferenceHelper(@ContextLife Context context) {
        mContext = context;
        // Each instance opens this same file in private mode, so separate instances read and write
        // the same entries.
        mPref = mContext.getSharedPreferences("Koala", Context.MODE_PRIVATE);
    }

    public static final String SERVICE_ACCOUNT = "account";
    public static final String SERVICE_PASSWORD = "password";
    public static final String GROUP_BRANCH_NAME = "group_branch_name";
    public static final String GROUP_RECOGNIZE_TYPE = "group_recognize_type";
    public static final String DEVICE_TOKEN = "device_token";

    public static final String SERVICE_ADDRESS = "service_address";
    public static final String GROUP_FULL_NAME = "device_token";
    public static final String LAST_BUILD_VERSION = "last_build_version";
    public static final String GROUP_FEATURE_VERSION = "feature_version";
    public static final String SUBJECT_DATA_VERSION = "subject_data_version";

    public static final String SELECT_BOX_ID = "select_box_id";
    public static final String SELECT_BOX_TOKEN = "selected_box_token";
    public static final String SELECT_BOX_ADDRESS = "select_box_address";


    public static final String LEFT_FACE_SIZE = "left_face_size";

    public static final String SP_KOALA_MODE = "sp_koala_mode";

    public static final String FEATURE_LAST_SYNC_TIME_MILLIS = "feature_last_sync_time_millis";

    public static final String LED_THRESHOLD = "led_threshold";
    public static final String OPEN_DOOR_DELAY = "open_door_delay";
    public static final String OPEN_DOOR_TONE = "open_door_tone";
    public static final String LIVENESS_THRESHOLD2 = "liveness_threshold2";
    public static final String MIN_FACE_BLURRINESS2 = "min_face_blurriness2";

    public static final String MIN_FACE_SIZE = "min_face_size";
    public static final String MAX_FACE_YAW_POSITIVE = "min_face_yaw";
    public static final String MAX_FACE_PITCH_POSITIVE = "min_face_pitch";
    public static final String MAX_FACE_ROLL = "max_face_roll";
    public static final String MAX_BRIGHTNESS = "max_brightness";
    public static final String MIN_BRIGHTNESS = "min_brightness";

    public static final String LIVENESS_THRESHOLD = "liveness_threshold";
    public static final String MIN_FACE_BLURRINESS = "min_face_blurriness";
    public static final String MAX_STD_DEVIATION = "max_std_deviation";
    public static final String SEARCH_THRESHOLD = "search_threshold";

    public static final String LIVENESS_ENABLE = "liveness_enable";
    public static final String SHOW_DEFAULT_ICON = "show_default_icon";
    public static final String SHOW_TRACK_LOG = "show_track_log";

    public static final String SP_OPEN_DOOR_PWD = "sp_open_door_pwd";
    public static final String SP_ENGINEER_PWD = "sp_engineer_pwd";

    public static final String SETTING_LOCK_POSITION = "setting_lock_position";
    public static final String SETTING_PRINCIPAL_PHONE = "setting_principal_phone";
    public static final String SETTING_PRINCIPAL_NAME = "setting_principal_name";
    public static final String SETTING_PRINCIPAL_PHONE_DEFAULT_NULL = "setting_principal_phone_default_null";
    public static final String SETTING_PRINCIPAL_NAME_DEFAULT_NULL = "setting_principal_name_default_null";


    public static final String OPEN_DOOR_START_TIME_HOUR = "open_door_start_time_hour";
    public static final String OPEN_DOOR_START_TIME_MINUTE = "open_door_start_time_minute";
    public static final String CLOSE_DOOR_START_TIME_HOUR = "close_door_start_time_hour";
    public static final String CLOSE_DOOR_START_TIME_MINUTE = "close_door_start_time_minute";
    public static final String UPLOAD_STRANGER = "upload_stranger";
    public static final String UPLOAD_NOT_DETERMINED = "upload_not_determined";
    public static final String OPEN_YELLOW_LIST_WARN = "open_yellow_list_warn";
    public static final String ALLOW_ALL_SUBJECTS = "allow_all_subjects";
    public static final String ALLOW_ALL_VISITOR = "allow_all_visitor";
    public static final String OPEN_DOOR_DATE = "open_door_date";
    public static final String ALLOWED_SUBJECT_IDS = "allowed_subject_ids";

    public static final String DOOR_INFO_STANDBY_TIME = "door_info_standby_time";
    public static final String DOOR_INFO_RETRY_RECOGNIZE_TIME = "door_info_retry_recognize_time";
    public static final String DOOR_INFO_ISP_PARAMS = "door_info_isp_params";
    public static final String DOOR_INFO_STANDBY_ENABLE = "door_info_standby_enable";
    public static final String DOOR_INFO_FIRE_ENABLE = "door_info_fire_enable";
    public static final String DOOR_INFO_FIRE_SIGNAL_TIME = "door_info_fire_signal_time";
    public static final String UPLOAD_RECORD_HOST = "upload_record_host";
    public static final String UPLOAD_RECORD_WITH_PICTURE_ENABLE = "upload_record_with_picture_enable";
    public static final String OPEN_DOOR_METHOD = "door_info_open_door_method";

    public static final String NONLIVING_TONE = "nonliving_tone";
    public static final String NONLIVING_METHOD = "nonliving_method";


    public void clear() {
        // apply writes in the background, unlike the commit used by the setters; it also removes
        // list entries and the per-build search-model key.
        mPref.edit().clear().apply();
    }

    public void setStringValue(String tag, String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(tag, value);
        editor.commit();
    }

    public String getStringValue(String tag) {
        String result = null;
        // getString throws ClassCastException when the key holds another type; the catch then
        // leaves the result null.
        try {
            result = mPref.getString(tag, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getStringValue(String tag, String defaultValue) {
        String result = defaultValue;
        try {
            result = mPref.getString(tag, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setIntValue(String key, int value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntValue(String key) {
        int result = 0;
        try {
            result = mPref.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getIntValue(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = mPref.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public float getFloatValue(String key, float defaultValue) {
        float result = defaultValue;
        try {
            result = mPref.getFloat(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setLongValue(String key, long value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setFloatValue(String key, float value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }


    public long getLongValue(String key) {
        long result = 0;
        try {
            result = mPref.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getLongValue(String key, long defValue) {
        long result = defValue;
        try {
            // Unlike the other getters, this one drops the exception without printing it and
            // returns defValue.
            result = mPref.getLong(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public void clearValue(String key) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setBoolValue(String key, boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolValue(String key) {
        boolean result = false;
        try {
            result = mPref.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean getBoolValue(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = mPref.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setStringListValue(String field, List<String> value) {
        // The count goes under field + "_list_count" as an int and each element under field +
        // "_list_" + index; for field "a" with two items that gives a_list_count=2, a_list_0 and
        // a_list_1.
        setIntValue(field + "_list_count", value.size());
        for (int i = 0; i < value.size(); i++) {
            setStringValue(field + "_list_" + i, value.get(i));
        }
    }

    public ArrayList<String> getStringListValue(String field) {
        int size = getIntValue(field + "_list_count");

        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String value = getStringValue(field + "_list_" + i);
            // Null or empty entries are skipped, so the result can be shorter than the stored
            // count.
            if (!TextUtils.isEmpty(value))
                array.add(value);
        }
        return array;
    }

    public void setLongListValue(String field, List<Long> value) {
        // The count is stored as a long here but as an int in setStringListValue. A long list must
        // therefore be read with getLongListValue, because an int read of this count hits a type
        // mismatch and yields 0.
        setLongValue(field + "_list_count", value.size());
        for (int i = 0; i < value.size(); i++) {
            setLongValue(field + "_list_" + i, value.get(i));
        }
    }

    public ArrayList<Long> getLongListValue(String field) {
        long size = getLongValue(field + "_list_count");

        ArrayList<Long> array = new ArrayList<>();
        // A missing entry reads as 0, so the list has exactly count elements.
        for (int i = 0; i < size; i++) {
            Long value = getLongValue(field + "_list_" + i);
            array.add(value);
        }
        return array;
    }

    public void loadGlobalVariable() {
        // More than one camera reported by the platform sets the IR-camera flag.
        AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1 ? true : false;

        // sFaceMode must be set before initDefaultLiveThreshold, which picks its default from it.
        AbstractFaceConfig.sFaceMode = getIntValue(SP_KOALA_MODE, 0);
        initDefaultLiveThreshold();

        AbstractFaceConfig.sMinFaceSize = getIntValue(MIN_FACE_SIZE, 70);
        AbstractFaceConfig.sMaxFaceYawPositive = getIntValue(MAX_FACE_YAW_POSITIVE, 30);
        // Both yaw limits come from one stored value, so 30 gives +30 and -30; pitch works the
        // same way.
        AbstractFaceConfig.sMaxFaceYawNegative = -getIntValue(MAX_FACE_YAW_POSITIVE, 30);
        AbstractFaceConfig.sMaxFacePitchPositive = getIntValue(MAX_FACE_PITCH_POSITIVE, 30);
        AbstractFaceConfig.sMaxFacePitchNegative = -getIntValue(MAX_FACE_PITCH_POSITIVE, 30);
        AbstractFaceConfig.sMaxFaceRoll = getIntValue(MAX_FACE_ROLL, 30);
        // Stored as a float but published as its string form, so 0.5f becomes "0.5".
        AbstractFaceConfig.sDefaultBlurriness = String.valueOf(getFloatValue(MIN_FACE_BLURRINESS2, 0.5f));
        AbstractFaceConfig.sMaxStdDeviation = getIntValue(MAX_STD_DEVIATION, 80);
        AbstractFaceConfig.sMaxBrightness = getIntValue(MAX_BRIGHTNESS, 210);
        AbstractFaceConfig.sMinBrightness = getIntValue(MIN_BRIGHTNESS, 75);

        AbstractFaceConfig.sSearchThreshold = getIntValue(SEARCH_THRESHOLD, 80);

        AbstractFaceConfig.sLivenessEnable = getBoolValue(LIVENESS_ENABLE, false);

        AbstractFaceConfig.sShowIcon = getBoolValue(SHOW_DEFAULT_ICON, true);

        AbstractFaceConfig.sShowTrackLog = getBoolValue(SHOW_TRACK_LOG, false);
        AbstractFaceConfig.sOpenDoorDelayTime = getIntValue(OPEN_DOOR_DELAY, 400);
        AbstractFaceConfig.sOpenDoorTone = getIntValue(OPEN_DOOR_TONE, 1);

        AbstractFaceConfig.sLedThreshold = getIntValue(LED_THRESHOLD, 75);

        // Read under the key FacePassManager.getSearchModelVersion saves it under (the MD5 of app
        // version, app code and a fixed date), so each build reads its own entry. A new build
        // starts at -1 until a value is written under its key.
        String modeKey = Md5.md5String(AppUtil.getAppVersion(mContext) + AppUtil.getAppCode(mContext) + "2023/12/30 19:08:25");
        GlobalVariable.sSearchModelVersion = getIntValue(modeKey, -1);
        // Falls back to a built-in default when no password is stored.
        GlobalVariable.sEngineerPwd = getStringValue(SP_ENGINEER_PWD, "3223775755");
        GlobalVariable.sOpenDoorPwd = getStringValue(SP_OPEN_DOOR_PWD, "3223775755");


        // Needs GlobalVariable.sOpenDoorController to exist already; the call reloads the door
        // schedule from the same file.
        GlobalVariable.sOpenDoorController.initData();

        // -1 means no feature sync has been recorded, which is also the state after clearAccount
        // or clearFacePassData.
        GlobalVariable.sFeatureLastSyncTime = getLongValue(FEATURE_LAST_SYNC_TIME_MILLIS, -1);
        GlobalVariable.sStandbyTime = getIntValue(DOOR_INFO_STANDBY_TIME, 30);
        GlobalVariable.sRetryRecognizeTime = getIntValue(DOOR_INFO_RETRY_RECOGNIZE_TIME, 2);
        GlobalVariable.sISPParams = getFloatValue(DOOR_INFO_ISP_PARAMS, 1.0f);
        GlobalVariable.sStandByEnable = getBoolValue(DOOR_INFO_STANDBY_ENABLE, true);
        GlobalVariable.sFireEnable = getBoolValue(DOOR_INFO_FIRE_ENABLE, false);
        GlobalVariable.sFireSignalTime = getIntValue(DOOR_INFO_FIRE_SIGNAL_TIME, 200);

        GlobalVariable.sUploadRecordServerHost = getStringValue(UPLOAD_RECORD_HOST, "");
        GlobalVariable.sUploadRecordWithPictureEnable = getBoolValue(UPLOAD_RECORD_WITH_PICTURE_ENABLE, true);
        GlobalVariable.sNonLivingTone = getIntValue(NONLIVING_TONE, 0);
        GlobalVariable.sLiveMethod = getIntValue(NONLIVING_METHOD, 1);

        GlobalVariable.sOpenDoorMethod = getIntValue(OPEN_DOOR_METHOD, 0);
        GlobalVariable.sGroupRecognizeType = getIntValue(GROUP_RECOGNIZE_TYPE, 0);
    }

    public void initDefaultLiveThreshold() {
        // Mode 1 raises the default liveness threshold from 0.5 to 0.6; a stored
        // LIVENESS_THRESHOLD2 value still takes precedence.
        if (AbstractFaceConfig.sFaceMode == 1) {
            AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD = 0.6f;
            AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD2 = "0.6";
        } else {
            AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD = 0.5f;
            AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD2 = "0.5";
        }
        // For example, mode 1 with nothing stored gives "0.6", while a stored 0.7f gives "0.7".
        AbstractFaceConfig.sLivenessThreshold2 = String.valueOf(getFloatValue(LIVENESS_THRESHOLD2, AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD));
    }

    /**
     * Writes diagnostic values to the debug log and catches any exception, so the logging never
     * reaches the caller as a failure.
     */
    public void logSharedPreference() {
        try {
            // only report whether a device token is stored, never the token itself
            LogUtils.d("TAG_CLEAR_CACHE", "Device Token : "
                    + (TextUtils.isEmpty(mPref.getString(DEVICE_TOKEN, "")) ? "empty" : "set"));
            // Must match the key built in loadGlobalVariable exactly, or the logged local value
            // reads -1 and cannot be compared with the global one on the next line.
            String modeKey = Md5.md5String(AppUtil.getAppVersion(mContext) + AppUtil.getAppCode(mContext) + "2023/12/30 19:08:25");
            int searchModelVersion = getIntValue(modeKey, -1);
            LogUtils.d("TAG_CLEAR_CACHE", "Local SearchMode  : " + searchModelVersion);
            LogUtils.d("TAG_CLEAR_CACHE", "Global SearchMode : " + GlobalVariable.sSearchModelVersion);
            LogUtils.d("TAG_CLEAR_CACHE", "FaceMode  " + AbstractFaceConfig.sFaceMode);
            LogUtils.d("TAG_CLEAR_CACHE", "Account  " + mPref.getString(SERVICE_ACCOUNT, "null"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the account, the selected box, the lock and principal settings, and the sync entries
     * that clearFacePassData removes. NONLIVING_METHOD and SP_KOALA_MODE are removed too, so the
     * next loadGlobalVariable falls back to 1 and 0 for them.
     */
    public void clearAccount() {
        mPref.edit().
                remove(SERVICE_ADDRESS).
                remove(SERVICE_ACCOUNT).
                remove(SERVICE_PASSWORD).
                remove(SELECT_BOX_ID).
                remove(SELECT_BOX_ADDRESS).
                remove(SELECT_BOX_TOKEN).
                remove(SETTING_LOCK_POSITION).
                remove(SETTING_PRINCIPAL_PHONE).
                remove(SETTING_PRINCIPAL_NAME).
                remove(GROUP_FEATURE_VERSION).
                remove(SUBJECT_DATA_VERSION).
                remove(FEATURE_LAST_SYNC_TIME_MILLIS).
                remove(NONLIVING_METHOD).
                remove(SP_KOALA_MODE).
                commit();
    }

    /**
     * Afterwards OpenDoorController.initData reads both versions as 0, and loadGlobalVariable
     * reads the sync time as -1.
     */
    public void clearFacePassData() {
        mPref.edit().
                remove(GROUP_FEATURE_VERSION).
                remove(SUBJECT_DATA_VERSION).
                remove(FEATURE_LAST_SYNC_TIME_MILLIS).
                commit();
    }

    /**
     * Returns true whenever the stored build version differs from the constant here, including on
     * first run, when the empty default never matches.
     */
    public boolean checkAPKVersionIsChanged() {
        boolean result = false;
        String versionName = "V3.2.0";
        String lastBuildVersion = getStringValue(LAST_BUILD_VERSION, "");
        if (!versionName.equals(lastBuildVersion)) {
            result = true;
        }
        return result;
    }
}
