package com.megvii.alibaba.door.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;

import java.util.UUID;

/**
 * App and device identity: the device token, versions and the ROM name.
 */
public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();
    private static volatile String sDeviceToken;

    /**
     * The device identity used as pad id, screen token and local group name. "" until the
     * application is up.
     */
    public static String getDeviceToken() {
        DoorApplication app = DoorApplication.getInstance();
        return app == null ? "" : getDeviceUUID(app);
    }

    /**
     * Kept in the "Koala" preferences once made. It comes from ANDROID_ID, else the Ethernet MAC,
     * else a random UUID, reduced to 16 letters and digits, so it is a valid group name.
     */
    public static synchronized String getDeviceUUID(Context context) {
        if (sDeviceToken != null) return sDeviceToken;
        SharedPreferences pref = context.getSharedPreferences("Koala", Context.MODE_PRIVATE);
        String token = pref.getString(SharePreferenceHelper.DEVICE_TOKEN, "");
        if (!token.matches("^[a-zA-Z0-9_-]{4,16}$")) {
            token = clean(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (token.length() < 8 || token.matches("^0+$")) token = clean(IPUtil.getEthernetMac());
            if (token.length() < 8 || token.matches("^0+$")) token = clean(UUID.randomUUID().toString());
            if (token.length() > 16) token = token.substring(0, 16);
            pref.edit().putString(SharePreferenceHelper.DEVICE_TOKEN, token).apply();
        }
        sDeviceToken = token;
        return token;
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
    }

    /**
     * Name of the shared (branch) face group, used when group recognize type is not 0.
     */
    public static String getBranchGroupName() {
        DoorApplication app = DoorApplication.getInstance();
        if (app == null) return "";
        return app.getSharedPreferences("Koala", Context.MODE_PRIVATE)
                .getString(SharePreferenceHelper.GROUP_BRANCH_NAME, "branch");
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRomVersion() {
        return TextUtils.isEmpty(Build.DISPLAY) ? "" : Build.DISPLAY;
    }

    public static void printAppDeviceInfo(Context context) {
        LogUtils.d(TAG, "app version=" + getAppVersion(context) + ", code=" + getAppCode(context)
                + ", model=" + Build.MODEL + ", rom=" + getRomVersion() + ", sdk=" + Build.VERSION.SDK_INT
                + ", ip=" + IPUtil.getIP(context));
    }

    public static void hideSoftInputKeyBoard(Activity activity) {
        SystemUtil.hideSoftInputFromWindow(activity);
    }
}
