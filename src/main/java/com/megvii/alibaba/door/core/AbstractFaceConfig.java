package com.megvii.alibaba.door.core;

/**
 * Face and door settings shared by the whole app. SharePreferenceHelper.loadGlobalVariable fills
 * them from the "Koala" preferences; the values below are the same defaults, for code that runs
 * before that load.
 */
public abstract class AbstractFaceConfig {
    /**
     * 0 online (server or box recognition), 1 offline (local recognition).
     */
    public static int sFaceMode = 0;
    public static boolean sIRCameraAvailable = false;

    public static int sMinFaceSize = 70;
    public static int sMaxFaceYawPositive = 30;
    public static int sMaxFaceYawNegative = -30;
    public static int sMaxFacePitchPositive = 30;
    public static int sMaxFacePitchNegative = -30;
    public static int sMaxFaceRoll = 30;
    public static String sDefaultBlurriness = "0.5";
    public static int sMaxStdDeviation = 80;
    public static int sMaxBrightness = 210;
    public static int sMinBrightness = 75;
    public static int sSearchThreshold = 80;

    public static boolean sLivenessEnable = false;
    public static float DEFAULT_LIVE_THRESHOLD = 0.5f;
    public static String DEFAULT_LIVE_THRESHOLD2 = "0.5";
    public static String sLivenessThreshold2 = "0.5";

    public static boolean sShowIcon = true;
    public static boolean sShowTrackLog = false;
    /**
     * ms the relay stays open.
     */
    public static int sOpenDoorDelayTime = 400;
    /**
     * 0 silent, 1 short hint, 2 "please come in", 3 "welcome".
     */
    public static int sOpenDoorTone = 1;
    public static int sLedThreshold = 75;
}
