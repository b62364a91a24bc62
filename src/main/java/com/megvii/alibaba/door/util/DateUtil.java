/*
 * Each method uses the device's default time zone and builds a new formatter or calendar per call,
 * so calls from different threads share no mutable formatter.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in local time.
 */
public class DateUtil {

    /**
     * yyyy/MM/dd HH:mm:ss, or "" for a negative time.
     */
    public static String getLocalFormatTime(Context context, long millis) {
        if (millis < 0) return "";
        // Example: 0 gives 1970/01/01 08:00:00 on a UTC+8 device.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static int getCurrentHour() {
        // Ranges 0 to 23, midnight being 0.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Calendar numbering: 1 is Sunday.
     */
    public static int getCurrentWeekDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static String formatDateMDHHmm(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
