/*
 * Validates door-configuration form input and returns the first failing check as one of the int
 * codes below, with INPUTOK meaning every check passed. The three isInputAvailable overloads
 * stack: the five-argument form checks lock position, name, phone and signal time; the
 * six-argument form adds the LED threshold; the nine-argument form adds standby time, retry count
 * and ISP parameter. Each overload calls the next smaller one first. The toast forms show a
 * message for the failure they report, while isInputAvailableNoToast returns the code silently.
 * Length limits are counted in GB2312 bytes, where a Chinese character takes two.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.alibaba.R;

import java.io.UnsupportedEncodingException;

public class InputUtil {
    /**
     * Checks run in the order of these values, so a lower code hides any later failure.
     */
    public static final int INPUTOK = 0;
    public static final int LOCKPOSIONINVALID = 1;
    public static final int LOCKPOSITIONLENGTHINVALID = 2;
    public static final int NAMELENGTHINVALID = 3;
    public static final int MOBILEINVALID = 4;
    public static final int TIMEINVALID = 5;
    public static final int LEDINVALID = 6;
    public static final int STANDBY_TIME_INVALID = 7;
    public static final int RETRY_RECOGNIZE_INVALID = 8;
    public static final int ISP_PARAMS_INVALID = 9;

    public static int isInputAvailable(Context mContext, String lockPosition, String name, String phone, int time) {
        if (TextUtils.isEmpty(lockPosition)) {
            ToastUtil.show(mContext.getString(R.string.lock_position_empty_error));
            return LOCKPOSIONINVALID;
        }
        boolean lockPositionLengthValid = isLockPositionAvaiable(lockPosition);
        if (!lockPositionLengthValid) {
            // The maximum shown in this message comes from a resource value, separate from the
            // 20-byte limit that isLockPositionAvaiable applies.
            int maxLength = mContext.getResources().getInteger(R.integer.int_position_text_max_char);
            ToastUtil.show(String.format(mContext.getString(R.string.lock_position_too_long_error), maxLength));
            return LOCKPOSITIONLENGTHINVALID;
        }
        boolean nameLengthValid = isInputPersonNameAvailable(name);
        if (!nameLengthValid) {
            ToastUtil.show(String.format(mContext.getString(R.string.name_too_long_error), 40));
            return NAMELENGTHINVALID;
        }
        boolean mobileValid = isInputPhoneAvailable(phone);
        if (!mobileValid) {
            ToastUtil.show(String.format(mContext.getString(R.string.remind_phone), 40));
            return MOBILEINVALID;
        }
        // Signal time is accepted from 100 to 10000 inclusive, the same range as
        // isSignalTimeAvailable.
        if (time < 100 || time > 10000) {
            ToastUtil.show(String.format(mContext.getString(R.string.et_time_invalid), 100, 10000));
            return TIMEINVALID;
        }
        return INPUTOK;
    }

    public static int isInputAvailable(Context mContext, String lockPosition, String name, String mobile, int time, int ledOnThreshold) {
        int result = isInputAvailable(mContext, lockPosition, name, mobile, time);
        if (result != INPUTOK) {
            return result;
        }
        if (ledOnThreshold < 0 || ledOnThreshold > 255) {
            ToastUtil.show(String.format(mContext.getString(R.string.et_led_invalid), 0, 255));
            return LEDINVALID;
        }
        return INPUTOK;
    }

    /**
     * Extra limits, all inclusive: standby 1 to 60, retry 1 to 10, ISP 0.5 to 1.5, each rejected
     * with a toast naming its range.
     */
    public static int isInputAvailable(Context mContext, String lockPosition, String name, String mobile, int time, int ledOnThreshold, int standbyTime, int retryRecognizeTime, float IspParams) {
        int result = isInputAvailable(mContext, lockPosition, name, mobile, time, ledOnThreshold);
        if (result != INPUTOK) {
            return result;
        }
        if (!isStandbyTimeAvailable(standbyTime)) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_standby_time), 1, 60));
            return STANDBY_TIME_INVALID;
        }
        if (!isRetryRecognizeTimeAvailable(retryRecognizeTime)) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_retry_recognize), 1, 10));
            return RETRY_RECOGNIZE_INVALID;
        }
        if (!isISParamsAvailable(IspParams)) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_isp_params), 0.5f, 1.5f));
            return ISP_PARAMS_INVALID;
        }
        return INPUTOK;
    }

    /**
     * Accepts at most 20 GB2312 bytes, for example 10 Chinese characters or 20 ASCII letters.
     * Null, empty, or any exception while encoding yields false.
     */
    public static boolean isLockPositionAvaiable(String lockPosition) {
        if (TextUtils.isEmpty(lockPosition)) {
            return false;
        }
        boolean lockPositionLengthValid = false;
        try {
            byte[] lockPositionBytes = lockPosition.getBytes("gb2312");
            if (lockPositionBytes.length <= 20) {
                lockPositionLengthValid = true;
            }
        } catch (Exception e) {
            //ignore
        }
        return lockPositionLengthValid;
    }

    //valid and return code,do not show toast
    public static int isInputAvailableNoToast(Context mContext, String lockPosition, String name, String mobile, int time) {
        if (TextUtils.isEmpty(lockPosition)) {
            return LOCKPOSIONINVALID;
        }
        boolean lockPositionLengthValid = isLockPositionAvaiable(lockPosition);
        if (!lockPositionLengthValid) {
            return LOCKPOSITIONLENGTHINVALID;
        }
        // Unlike isInputPersonNameAvailable, this counts chars rather than GB2312 bytes, so 40
        // Chinese characters pass here but fail the toast variant, where they take 80 bytes.
        boolean nameLengthValid = name.length() <= 40;
        if (!nameLengthValid) {
            return NAMELENGTHINVALID;
        }

        // An empty mobile passes here without reaching isRightMobile, whereas
        // isInputPhoneAvailable always hands the number to isRightMobile.
        boolean mobileValid = TextUtils.isEmpty(mobile) || StringCheckUtils.isRightMobile(mobile);
        if (!mobileValid) {
            return MOBILEINVALID;
        }
        if (time < 100 || time > 10000) {
            return TIMEINVALID;
        }
        return INPUTOK;
    }

    /**
     * Allows up to 40 GB2312 bytes, that is 20 Chinese characters; an unsupported charset yields
     * false.
     */
    public static boolean isInputPersonNameAvailable(String name) {
        try {
            byte[] lockPositionBytes = name.getBytes("gb2312");
            if(lockPositionBytes.length<=40){
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return false;
    }

    public static boolean isInputPhoneAvailable(String phone) {
        // The 40-character cap applies only to non-empty input, and the final verdict rests on
        // isRightMobile.
        if (!TextUtils.isEmpty(phone) && phone.length() > 40) {
            return false;
        }

        if (!StringCheckUtils.isRightMobile(phone)) {
            return false;
        }
        return true;
    }

    public static boolean isSignalTimeAvailable(int time) {
        if (time < 100 || time > 10000) {
            return false;
        }
        return true;
    }

    public static boolean isLedThresholdAvailable(int ledOnThreshold) {
        if (ledOnThreshold > 255 || ledOnThreshold < 0) {
            return false;
        }
        return true;
    }

    public static boolean isStandbyTimeAvailable(int standbyTime) {
        if (standbyTime > 60 || standbyTime < 1) {
            return false;
        }
        return true;
    }

    public static boolean isRetryRecognizeTimeAvailable(int retryRecognizeTime) {
        if (retryRecognizeTime > 10 || retryRecognizeTime < 1) {
            return false;
        }
        return true;
    }

    public static boolean isISParamsAvailable(float IspParams) {
        if (IspParams > 1.5f || IspParams < 0.5f) {
            return false;
        }
        return true;
    }

    /**
     * True once the GB2312 form reaches 20 bytes, for example 10 Chinese characters; an encoding
     * failure leaves it false.
     */
    public static boolean isNeedToChangeTextSize(String string) {
        boolean isNeedChangeTextSize = false;

        try {
            byte[] lockPositionBytes = string.getBytes("gb2312");
            if (lockPositionBytes.length > 19) {
                isNeedChangeTextSize = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return isNeedChangeTextSize;
    }

    public static boolean isFireSignalTimeValid(int fireSignalTime) {
        // Accepts 0 to 99999 inclusive.
        if (fireSignalTime < 0 || fireSignalTime > 99999) {
            return false;
        }
        return true;
    }
}
