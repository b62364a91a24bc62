package com.megvii.alibaba.door.util;

import android.util.Patterns;

import okhttp3.HttpUrl;

/**
 * Format checks for user input.
 */
public class StringCheckUtils {

    public static boolean isRightEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Digits with an optional leading + and inner - or spaces, 3 to 40 characters in all.
     */
    public static boolean isRightMobile(String s) {
        return s != null && s.matches("^\\+?[0-9][0-9 -]{1,38}[0-9]$");
    }

    public static boolean isValidUrl(String s) {
        return s != null && Patterns.WEB_URL.matcher(s).matches();
    }

    /**
     * A full http(s) URL that OkHttp can request.
     */
    public static boolean isValidUrl2(String s) {
        return s != null && HttpUrl.parse(s) != null;
    }
}
