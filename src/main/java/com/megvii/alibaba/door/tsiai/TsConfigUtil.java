/*
 * Values are strings in a private preferences file reached through the application instance;
 * before that instance exists, reads give "" and writes are dropped.
 */
package com.megvii.alibaba.door.tsiai;

import android.content.Context;
import android.content.SharedPreferences;

import com.megvii.alibaba.door.core.DoorApplication;

/**
 * TS add-on settings, kept in the "TsConfig" preferences.
 */
public class TsConfigUtil {

    private static SharedPreferences getPref() {
        DoorApplication app = DoorApplication.getInstance();
        return app == null ? null : app.getSharedPreferences("TsConfig", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is unset.
     */
    public static String GetConfigValue(String key) {
        SharedPreferences pref = getPref();
        return pref == null ? "" : pref.getString(key, "");
    }

    public static void SetConfigValue(String key, String value) {
        SharedPreferences pref = getPref();
        // apply updates memory at once and writes the file in the background, so a read right
        // after already sees the new value.
        if (pref != null) pref.edit().putString(key, value).apply();
    }
}
