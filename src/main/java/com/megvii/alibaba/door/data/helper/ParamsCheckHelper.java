/*
 * Static validators for device settings, each returning true when a value lies inside its allowed
 * inclusive range. A few results depend on AbstractFaceConfig.sFaceMode, and the string checks
 * hand off to InputUtil and StringCheckUtils.
 */
package com.megvii.alibaba.door.data.helper;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.util.InputUtil;
import com.megvii.alibaba.door.util.StringCheckUtils;

public class ParamsCheckHelper {

    public static boolean checkLedThresholdIsValid(int ledThreshold) {
        return ledThreshold <= 255 && ledThreshold >= 0;
    }

    /**
     * Bounds are inclusive here and in the other numeric checks, e.g. 1 and 60 both pass while 0
     * and 61 fail.
     */
    public static boolean checkStandbyTimeValid(int standbyTime) {
        return standbyTime >= 1 && standbyTime <= 60;
    }

    public static boolean checkOpenDoorToneValid(int openDoorTone) {
        return openDoorTone >= 0 && openDoorTone <= 3;
    }

    public static boolean checkReRecognizeValid(int reRecognizeTime) {
        return reRecognizeTime <= 10 && reRecognizeTime >= 1;
    }

    public static boolean checkISPParamsValid(float isp) {
        return !(isp > 1.5f) && !(isp < 0.5f);
    }

    public static boolean checkOpenDoorMethodValid(int openDoorMethod) {
        return openDoorMethod >= 0 && openDoorMethod <= 4;
    }

    public static boolean checkFaceArgumentMinFaceValid(int faceMin) {
        return faceMin >= 40 && faceMin <= 200;
    }

    public static boolean checkRollYawPitchValid(int degree) {
        return degree >= 0 && degree <= 40;
    }

    public static boolean checkMaxBrightnessValid(int maxBrightness) {
        return maxBrightness >= 0 && maxBrightness <= 255;
    }

    public static boolean checkMinBrightnessValid(int minBrightness) {
        return minBrightness >= 0 && minBrightness <= 255;
    }

    public static boolean checkSTDBrightnessValid(int stdBrightness) {
        return stdBrightness >= 0 && stdBrightness <= 100;
    }

    public static boolean checkBlurThresholdValid(float blur) {
        return !(blur < 0.01) && !(blur > 1.0);
    }

    public static boolean checkSearchThresholdValid(int searchThreshold) {
        return searchThreshold >= 0 && searchThreshold <= 100;
    }

    public static boolean checkLivenessThresholdValid(float liveness) {
        return !(liveness < 0f) && !(liveness > 1);
    }

    /**
     * The upper bound depends on sFaceMode: mode 1 allows 0 to 2, mode 0 allows 0 to 1, and any
     * other mode rejects every value.
     */
    public static boolean checkLiveCheckMethodValid(int liveCheckMethod) {
        if ((AbstractFaceConfig.sFaceMode == 1) && (liveCheckMethod >= 0 && liveCheckMethod <= 2)) {
            return true;
        }

        if ((AbstractFaceConfig.sFaceMode == 0) && (liveCheckMethod >= 0 && liveCheckMethod <= 1)) {
            return true;
        }
        return false;
    }

    /**
     * Valid only when sFaceMode is 1, and then only 0 or 1; in any other mode every value is
     * rejected.
     */
    public static boolean checkGroupRecognizeValid(int type) {
        return AbstractFaceConfig.sFaceMode == 1 && (type >= 0 && type <= 1);
    }

    public static boolean checkNonLivingToneValid(int nonlivingTone) {
        return nonlivingTone >= 0 && nonlivingTone <= 3;
    }

    /**
     * Counts characters, 6 to 12 inclusive, so "12345" fails and "123456" passes; pwd must be
     * non-null, since length() is called on it directly.
     */
    public static boolean checkEngineerPwdValid(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 12;
    }

    public static boolean checkOpenDoorPwdValid(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 12;
    }

    /**
     * An empty or null value means no host and is accepted, while the literal text null, in any
     * letter case, is rejected before URL validation. Putting "".equals first keeps a null value
     * from throwing.
     */
    public static boolean checkRecordPostHostValid(String value) {
        if ("".equals(value) || value == null) {
            return true;
        } else if ("null".equalsIgnoreCase(value)) {
            return false;
        }
        return StringCheckUtils.isValidUrl2(value);
    }

    public static boolean checkPositionValid(String value) {
        return InputUtil.isLockPositionAvaiable(value);
    }

    public static boolean checkPrincipalPhoneValid(String value) {
        return InputUtil.isInputPhoneAvailable(value);
    }

    public static boolean checkPrincipalNameValid(String value) {
        return InputUtil.isInputPersonNameAvailable(value);
    }

    public static boolean checkSignalTimeValid(int value) {
        return InputUtil.isSignalTimeAvailable(value);
    }

    /**
     * Accepts 0 to 99999 inclusive, checked directly here rather than through InputUtil as
     * checkSignalTimeValid does.
     */
    public static boolean checkFireSignalTimeValid(int value) {
        if (value < 0 || value > 99999) {
            return false;
        }
        return true;
    }

    /**
     * Only 0 and 1 are accepted.
     */
    public static boolean checkFacePassModeValid(int value) {
        if (value > 1 || value < 0) {
            return false;
        }
        return true;
    }
}
