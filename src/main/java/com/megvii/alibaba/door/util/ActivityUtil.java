/*
 * Static helpers for activity windows: immersive hiding of the system bars, keeping the screen
 * awake and bright, a process-wide 500 ms click throttle, and rescaling display density so the
 * screen width equals 800 dp. canClick and setCustomDensity keep their state in static fields that
 * all callers share.
 */
package com.megvii.alibaba.door.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ActivityUtil {

    private static long lastClick = 0;

    /**
     * 隐藏虚拟按键（导航栏）
     */
    public static void hideNavigationBar(Activity activity) {
        // Each flag is a distinct bit, so XOR from zero builds the same mask as OR; the version
        // checks add the API 14, 16 and 18 flags only from those levels on.
        int uiFlags = 0;

        if (Build.VERSION.SDK_INT >= 14) {
            uiFlags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiFlags ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiFlags ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiFlags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 18) {
            uiFlags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The window attributes get this smaller mask, while the decor view gets the full mask
        // built above.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        activity.getWindow().setAttributes(params);
        activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * 保持屏幕常亮、解除锁屏并获取唤醒锁
     */
    public static void requestWakeLock(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        /**
         * 保持屏幕高亮
         */
        PowerManager powerManager = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A new lock is created on each call, so it is not yet held and is acquired every time.
        PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Returns true at most once per 500 ms across all callers because lastClick is static; the
     * first call passes since lastClick starts at 0.
     */
    public static boolean canClick() {
        if (System.currentTimeMillis() - lastClick >= 500) {
            lastClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Density and scaledDensity as they were before the first setCustomDensity call; zero means
     * they are not captured yet.
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    // 按800dp的屏幕宽度重新设定density
    public static void setCustomDensity(Activity activity, final Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        LogUtils.d("ScreenConfig", "before targetDensity: " + appDisplayMetrics.density + " targetScaleDensity:" + appDisplayMetrics.scaledDensity + " targetDensityDpi:" + appDisplayMetrics.densityDpi);
        // Captures the originals and registers the font-scale callback only once, so later calls
        // reuse the first values.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // 字体缩放有效时重新获取scaledDensity
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        // Example: a display 1200 px wide with original density 2.0 and scaledDensity 2.2 gets
        // density 1.5, scaledDensity 1.65 (keeping the 1.1 font ratio) and densityDpi 240.
        final float targetDensity = appDisplayMetrics.widthPixels / 800f;
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        final int targetDensityDpi = (int) (160 * targetDensity);
        LogUtils.d("ScreenConfig", "after targetDensity: " + targetDensity + " targetScaleDensity:" + targetScaledDensity + " targetDensityDpi:" + targetDensityDpi);

        // Both the application and the activity metrics are overwritten, so dp conversions through
        // either Resources use the new values.
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}
