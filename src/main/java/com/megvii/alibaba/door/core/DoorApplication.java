/*
 * Application entry point that, only in the main process, builds the app module, starts logging,
 * records screen metrics, installs a crash handler and starts the background managers in a fixed
 * order. Preferences and the database are set up first, because later managers take their helper
 * and DAOs. Activity lifecycle callbacks keep a list of live activities and a count of started
 * ones; the count sets the foreground flag and posts an event when the app comes back to the
 * front. Static helpers build the Dagger component, finish all activities, exit or restart the
 * process, and schedule the periodic process-guard job.
 */
package com.megvii.alibaba.door.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.megvii.alibaba.door.data.event.AppInForegroundEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.local.download.DownloadManager;
import com.megvii.alibaba.door.data.manager.DataBaseManager;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.data.manager.KoalaLogManager;
import com.megvii.alibaba.door.data.manager.LanguageManager;
import com.megvii.alibaba.door.data.manager.LocalOfflineManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.manager.UpdateManager;
import com.megvii.alibaba.door.di.component.AppComponent;
import com.megvii.alibaba.door.di.component.DaggerAppComponent;
import com.megvii.alibaba.door.di.module.AppModule;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.door.service.ProcessPullingService;
import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DeviceUtils;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DoorApplication extends MultiDexApplication {

    private final static String TAG = DoorApplication.class.getSimpleName();
    /**
     * Set only in the main process's onCreate; in other processes it stays null, so getInstance
     * returns null and getAppComponent cannot be used there.
     */
    private static DoorApplication instance;

    /**
     * Screen metrics filled once by getScreenSize; -1 means not measured, as in other processes,
     * which return early.
     */
    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;
    public static float DIMEN_RATE = -1.0F;
    public static int DIMEN_DPI = -1;

    public static synchronized DoorApplication getInstance() {
        return instance;
    }

    // 管理所有activity
    private final List<Activity> allActivities = new ArrayList<>();

    /**
     * Number of activities between onStart and onStop; 0 means none is visible, and that is how
     * the app counts as being in the background.
     */
    private int mActivityCount = 0;
    private boolean isForeground = false;

    private AppModule mAppModule;

    @Override
    public void onCreate() {
        super.onCreate();

        // 获取当前进程名，只在主进程中进行如下初始化
        String processName = DeviceUtils.getCurProcessName(this);
        // Other processes of this app stop here, so instance, the screen fields and every manager
        // below stay uninitialised in them.
        if (!SystemUtil.getApplicationId(this).equals(processName)) {
            return;
        }

        // Must be set before AppModule is built and before getAppComponent is called, because
        // getAppComponent reads it.
        instance = this;

        mAppModule = new AppModule(instance);

        Logger.init(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "koala");
        Logger logger = Logger.getInstance();
        logger.sendToObtainUploadLogStatus();

        AppUtil.printAppDeviceInfo(getInstance());
        getScreenSize();
        // Installed after logging is ready, so a crash during the manager setup below reaches
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(instance));

        // 共享参数配置初始化
        SharePreferenceHelper sharePreferenceHelper = getAppComponent().sharedPreferences();
        // Global values are loaded before FacePassManager and RemoteParamsSettingManager receive
        // this helper.
        sharePreferenceHelper.loadGlobalVariable();

        //数据库DAO初始化
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(this);
        // The database must be ready before the download and log managers take its DAOs.
        dataBaseManager.initDataBase(this);

        //DownloadManager初始化
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        downloadManager.init(dataBaseManager.getDownloadDao());

        //FacePassManager初始化
        FacePassManager facePassManager = FacePassManager.getInstance(this);
        facePassManager.sendMsgInitFacePassHandler();
        facePassManager.setSharePreferenceHelper(sharePreferenceHelper);

        //KoalaLogManager初始化
        KoalaLogManager koalaLogManager = KoalaLogManager.getInstance();
        koalaLogManager.setKoalaRetrofitHelper(getAppComponent().koalaRetrofitHelper());
        koalaLogManager.setRecordDao(dataBaseManager.getRecordDao());
        koalaLogManager.init();
        koalaLogManager.startUpload();

        // 开启进程守护
        startProcessPullingService(this);

        //UpdateManager自动更新初始化，启动心跳
        UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.setKoalaRetrofitHelper(getAppComponent().koalaRetrofitHelper());
        updateManager.setDownloadManager(downloadManager);
        updateManager.startHeartBeat(0);

        //LanguageManager多语言设置初始化
        LanguageManager languageManager = LanguageManager.getInstance();
        languageManager.setKoalaRetrofitHelper(getAppComponent().koalaRetrofitHelper());
        languageManager.init();

        //LocalOfflineManager本地离线配置初始化
        LocalOfflineManager localOfflineManager = LocalOfflineManager.getInstance();
        localOfflineManager.setKoalaRetrofitHelper(getAppComponent().koalaRetrofitHelper());
        localOfflineManager.init();

        //RemoteParamsSettingManager远程参数设置初始化
        RemoteParamsSettingManager remoteParamsSettingManager = RemoteParamsSettingManager.getInstance();
        remoteParamsSettingManager.setKoalaRetrofitHelper(getAppComponent().koalaRetrofitHelper());
        remoteParamsSettingManager.setSharePreferenceHelper(getAppComponent().sharedPreferences());
        remoteParamsSettingManager.setBoxManager(getAppComponent().boxDataManager());
        remoteParamsSettingManager.uploadLocalParams();
        remoteParamsSettingManager.sendToObtainRemoteParams();

        // 设置activity生命周期回调，同时监听activity数量，数量为0表示app在后台
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle bundle) {
                allActivities.add(activity);
                LogUtils.d(TAG, "onActivityCreated: " + getActivityDebugName(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the change from 0 to 1 started activities posts AppInForegroundEvent. When
                // one activity opens another, the new one starts before the old one stops, so the
                // count goes 1, 2, 1 and nothing is posted.
                if (mActivityCount == 0) {
                    isForeground = true;
                    // 从后台到前台
                    EventBusUtil.post(new AppInForegroundEvent());
                }
                mActivityCount++;
                LogUtils.d(TAG, "onActivityStarted: " + getActivityDebugName(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {

                LogUtils.d(TAG, "onActivityResumed: " + getActivityDebugName(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {

                LogUtils.d(TAG, "onActivityPaused: " + getActivityDebugName(activity));
            }


            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.d(TAG, "onActivityStopped: " + getActivityDebugName(activity));
                // Reaching 0 marks the app as in the background; the next onActivityStarted posts
                // the foreground event again.
                mActivityCount--;
                // app界面全部关掉，表示在后台
                if (mActivityCount == 0) {
                    isForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                LogUtils.d(TAG, "onActivitySaveInstanceState: ");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                allActivities.remove(activity);
                LogUtils.d(TAG, "onActivityDestroyed: " + getActivityDebugName(activity));
            }
        });
    }

    // 调试用
    private String getActivityDebugName(Activity activity) {
        // A null activity logs as an empty name.
        if (activity == null) {
            return "";
        }
        return activity.getClass().getName();
    }

    /**
     * 程序退出：关闭所有activity并结束进程
     */
    public void exitApp() {
        // 关闭所有activity
        finishAllActivity();

        // 关闭进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // Follows the kill call as a second way to end the process.
        System.exit(0);
    }

    /**
     * Finishes every tracked activity while holding the list's lock, then empties the list; each
     * onActivityDestroyed that follows finds nothing to remove.
     */
    public void finishAllActivity() {
        synchronized (allActivities) {
            for (Activity act : allActivities) {
                act.finish();
            }
            allActivities.clear();
        }
    }

    /**
     * Finishes all activities, arranges for AlarmManager to open InitActivity with the extra
     * crash=true about 200 ms later, and then kills this process so the restart happens in a fresh
     * one. The alarm is set before the kill because the PendingIntent is held by the system, not
     * by this process. The CLEAR_TASK and NEW_TASK flags start InitActivity in a clean task, and
     * FLAG_ONE_SHOT lets the intent be used once.
     */
    public void finishAllAndReStart() {
        finishAllActivity();

        Intent intent = new Intent(instance, InitActivity.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);

        // AlarmManager.RTC uses wall-clock time, matching System.currentTimeMillis, and does not
        // wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Stores density, DPI and a portrait-oriented size in the static fields; the real size is only
     * logged.
     */
    private void getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();

        display.getMetrics(dm);
        DIMEN_RATE = dm.density / 1.0F;
        DIMEN_DPI = dm.densityDpi;
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        // XOR swap with no temporary variable. For 1920 x 1080: W becomes 1920^1080, H becomes
        // 1080^W = 1920, then W becomes W^1920 = 1080, giving 1080 x 1920. SCREEN_WIDTH is
        // therefore never larger than SCREEN_HEIGHT.
        if (SCREEN_WIDTH > SCREEN_HEIGHT) {
            // 宽>高，需转换过来，即始终是竖着的
            SCREEN_WIDTH ^= SCREEN_HEIGHT;
            SCREEN_HEIGHT ^= SCREEN_WIDTH;
            SCREEN_WIDTH ^= SCREEN_HEIGHT;
        }

        // getRealMetrics also counts areas such as the navigation bar, so these values can be
        // larger than those above; they are not swapped or stored.
        display.getRealMetrics(dm);
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;
        LogUtils.d(TAG, "RealScreenSize : " + realWidth + " X " + realHeight);

        LogUtils.d(TAG, "ScreenSize : " + String.valueOf(SCREEN_WIDTH)
                + " X " + String.valueOf(SCREEN_HEIGHT)
                + " ,DPI :" + DIMEN_DPI + ", Rate :" + DIMEN_RATE);
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Builds a new AppComponent from the shared AppModule on every call, so scoped bindings are
     * not shared between calls. It reads instance, so the main-process onCreate must already have
     * set it.
     */
    public static AppComponent getAppComponent() {
        return DaggerAppComponent.builder()
                .appModule(DoorApplication.getInstance().mAppModule)
                .build();
    }

    /**
     * Returns the live list, not a copy; callers see later additions and removals.
     */
    public List<Activity> getAllActivities() {
        return allActivities;
    }

    /**
     * Schedules job id 1 to run ProcessPullingService periodically; scheduling the same id again
     * replaces the earlier job instead of adding a second one.
     */
    public static void startProcessPullingService(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context.getPackageName(),
                ProcessPullingService.class.getName()))
                //调度时间间隔为3000ms
                .setPeriodic(3000)
                .build();
        jobScheduler.schedule(jobInfo);
    }

}
