/*
 * Controls the door hardware and the jobs around it: opening and closing the relay, indicator
 * lights, recognition and anti-spoof sounds, the tamper alarm, remote-open polling and a software
 * watchdog. Most public commands only post a message to one HandlerThread, so lights, sounds, door
 * closing, remote-open polling and watchdog feeding run one at a time in posting order, while
 * relay switching runs on a cached thread pool. Three Timers poll the sensors every 500 ms and run
 * periodic reboot and storage-cleanup checks. The polling task, the command thread and outside
 * callers share the cached sensor values and flags, and the registered listeners get status from
 * each poll. The constructor starts the thread, the timers, the watchdog and remote-open polling,
 * so it must finish before any other method is used.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.device.JWDeviceHandler;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.RemoteOpenDoorResponse;
import com.megvii.alibaba.door.ui.activity.FireDialogActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DataCleanManager;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.SdcardUtils;
import com.megvii.alibaba.door.util.SystemUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommandManager {

    private static final String TAG = "CommandManager";
    private Context mContext;
    private AccountDataManager mAccountDataManager;
    private BoxRetrofitHelper mBoxRetrofitHelper;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private Executor mThreadPool;


    /**
     * Hardware access object that every door, light, sensor and Wiegand call goes through; it is
     * public, so other classes can drive the hardware directly as well.
     */
    public JWDeviceHandler mDeviceHandler;

    /**
     * Cached hardware values, refreshed by readDoorStatus on the polling timer thread; wherever
     * they are tested, 1 means on or active. The starting values hold only until the first poll,
     * 1000 ms after initTimerTask.
     */
    private int mRelayValue = 1;
    /**
     * Not polled: updateDetValue sets it from outside, and MSG_RESET_DET_VALUE sets it back to 0
     * once no update has come for 1050 ms.
     */
    private int mDetValue = 0;

    private int mLightValue = 1;

    private int mLedValue = 1;
    private int mGreenLightValue = 1;

    private int mRedLightValue = 1;
    /**
     * Previous push readings, compared on each poll to find edges. Because mPush2Value starts at
     * 0, a first reading of 1 counts as a change and can raise the fire alarm straight away.
     */
    private int mPush1Value = 1;
    private int mPush2Value = 0;

    private int mMicroWaveValue = 0;
    /**
     * Guards handlePush2OpenDoor so repeated calls open the door once; closeDoor clears it.
     */
    private boolean isPush2OpenDoor = false;

    private MediaPlayer mRecognizeMediaPlayer;

    /**
     * Raw resource id for the next recognition clip, or -1 for silence. The open-door and
     * non-living sounds share this field and the same player, and each recomputes it just before
     * it plays.
     */
    private int mRecognizeSound = -1;

    /**
     * Written by callers and read on the command thread; volatile makes a write visible there
     * without a lock.
     */
    private volatile boolean isFireOpen;  //是否开启火警开门

    private Timer mReadDoorStatusTimer;
    private ReadDoorStatusTask mReadDoorStatusTask;
    private Timer mRebootDoorTimer;
    private RebootDoorTask mRebootDoorTask;
    private Timer mCheckSpaceTimer;
    private CheckSpaceTask mCheckSpaceTask;

    /**
     * Door state last sent to the server. The poll compares it with mDetValue so that only changes
     * are reported.
     */
    private volatile boolean isDoorOpen;

    private DoorStatusListener mDoorStatusListener;
    private DoorLightStatusListener mDoorLightStatusListener;
    private DoorPushStatusListener mDoorPushStatusListener;
    /**
     * Timer values in milliseconds: the first status poll runs 1000 ms after scheduling, then one
     * runs every 500 ms.
     */
    private final static int READ_DOOR_STATUS_PERIOD_TIME = 500;
    private final static int READ_DOOR_STATUS_DELAY_TIME = 1000;
    /**
     * 1000 × 60 × 50 = 3,000,000 ms, so the reboot task runs every 50 minutes.
     */
    private final static int REBOOT_DOOR_PERIOD_TIME = 1000 * 60 * 50;
    /**
     * 2048 × 1024 × 1024 = 2,147,483,648; when getSDCardAvailableSpace returns less than this, the
     * cleanup runs.
     */
    private static final long SPACE_SIZE_CLEAR_LOG = 2048L * 1024 * 1024;
    /**
     * 1000 × 60 × 6 × 10 = 3,600,000 ms, so the space check runs once an hour.
     */
    private static final int DELAY_TIME_CHECK_SPACE = 1000 * 60 * 6 * 10;

    /**
     * Codes for the one command handler. Negative and positive codes share the same switch, so
     * every code must stay distinct; the two alarm handlers use 0 on handlers of their own.
     */
    private static final int MSG_OPEN_GREEN_LIGHT = -1;
    private static final int MSG_CLOSE_GREEN_LIGHT = -2;
    private static final int MSG_OPEN_RED_LIGHT = -3;
    private static final int MSG_CLOSE_RED_LIGHT = -4;

    private static final int MSG_OPEN_LED_LIGHT = 1;
    private static final int MSG_CLOSE_LED_LIGHT = 2;
    private static final int MSG_SEND_OPEN_DOOR_SIGNAL = 3;
    private static final int MSG_SEND_INIT_RECOGNIZE_SOUND_MEDIA_PLAYER = 4;

    private static final int MSG_SEND_PLAY_OPEN_DOOR_SOUND = 5;
    private static final int MSG_SEND_PLAY_NONLING_SOUND = 6;
    private static final int MSG_CLOSE_DOOR = 7;
    private static final int MSG_REMOTE_OPEN_DOOR = 8;
    private static final int MSG_CHECK_PULLING_SERVICE_IS_ALIVE = 9;

    private static final int MSG_RESET_DET_VALUE = -5;

    /**
     * After the last updateDetValue call, the door sensor value is held for 1050 ms before it
     * falls back to 0.
     */
    private static final int DELAY_RESET_DET_VALUE = 1050;
    /**
     * Gap between the end of one remote-open poll and the start of the next.
     */
    private static final int DELAY_TIME_REQUEST_REMOTE_OPEN_DOOR = 5000;

    /**
     * The job-service process is checked every 10 s, and the watchdog is fed every 30,000 ms. The
     * 70,000 and 240,000 ms values are passed to HwitStartSoftWatchDog.
     */
    private static final int DELAY_CHECK_PULLING_SERVICE_IS_ALIVE = 10 * 1000;
    private static final int MSG_FETCH_WATCH_DOG = -6;
    private static final int FETCH_DOG_MILLIS = 30 * 1000;
    private static final int DELAY_FETCH_DOG = 70 * 1000;
    private static final int DELAY_SHUT_DOWN = 240 * 1000;


    /**
     * While true, each remote-open poll schedules the next one; stopRemoteOpenDoor clears it.
     */
    private boolean isRemoteOpenDoor;

    //警铃
    private static final int PREVENT_STRIKE_ALARM_DETECT_TIME = 1000 * 60 * 10;
    /**
     * Time of the last call to postDismantleMessage that went to the "not alarming" branch; the
     * tamper alarm fires only when 10 minutes have passed since then.
     */
    private long preventStrikeTime = 0;
    /**
     * Alarm player. postDismantleMessage replaces it, and both sound methods stop it before they
     * play a recognition clip.
     */
    private MediaPlayer mMediaPlayer;

    private Handler.Callback mCallBack;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * True from the start of the alarm until mPreventStrikeHandle stops it 10 s later; while true,
     * postDismantleMessage cannot start another alarm.
     */
    private volatile boolean isRing = false;
    //防撬报警Handler，停止警铃和上报
    private Handler mPreventStrikeHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs 10,000 ms after an alarm starts. Removing message 0 ends the one-second upload
            // loop, and clearing isRing lets a later alarm start.
            mMediaPlayer.stop();
            isRing = false;
            mUploadHandler.removeMessages(0);
            return false;
        }
    });
    /**
     * Built without a Looper argument, so it and mPreventStrikeHandle use the looper of the thread
     * that constructs CommandManager. Each message sends one tamper warning, then sends itself
     * again 1000 ms later, which gives about ten or eleven uploads over an alarm's 10 seconds.
     */
    private Handler mUploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The call is queued asynchronously and its result is ignored. An exception thrown
                // while building it is caught, so the loop still sends itself again.
                Call<BaseKoalaResponse> padWarning = mKoalaRetrofitHelper.getPadWarning(AppUtil.getDeviceUUID(DoorApplication.getInstance()));
                padWarning.enqueue(new Callback<BaseKoalaResponse>() {
                    @Override
                    public void onResponse(Call<BaseKoalaResponse> call, Response<BaseKoalaResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseKoalaResponse> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUploadHandler.sendEmptyMessageDelayed(0, 1000);
            return true;
        }
    });

    /**
     * The order matters: the command thread must exist before anything posts to mHandler, and the
     * sound resource id must be set before the player-init message is handled.
     */
    @Inject
    public CommandManager(Context context,
                          AccountDataManager accountDataManager,
                          BoxRetrofitHelper boxRetrofitHelper,
                          KoalaRetrofitHelper koalaRetrofitHelper) {
        mContext = context;

        mAccountDataManager = accountDataManager;
        mBoxRetrofitHelper = boxRetrofitHelper;
        mKoalaRetrofitHelper = koalaRetrofitHelper;

        // Unbounded cached pool used for relay open and close calls, so that slow hardware calls
        // do not block the command thread.
        mThreadPool = Executors.newCachedThreadPool();

        mDeviceHandler = new JWDeviceHandler();
        mDeviceHandler.initWiegandManager();

        // Must come before initTimerTask, which calls startCheckPullService, and before
        // sendToInitOpenDoorSoundMessage, because both post to mHandler.
        initCommandHandlerThread();
        mDeviceHandler = new JWDeviceHandler();
        initTimerTask();

        // Created up front so the sound methods and postDismantleMessage can stop or release it
        // without checking for null first.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.didi);

        // Picks the clip from the configured tone; the init message then builds the player with
        // that clip, or builds an empty player when the tone is silent.
        updateOpenDoorResourceId();
        sendToInitOpenDoorSoundMessage();
        // Starts the tamper window at construction, so no alarm can ring during the first 10
        // minutes.
        preventStrikeTime = SystemClock.elapsedRealtime();
        // Starts remote-open polling; the first request runs 5000 ms from now.
        sendToRemoteOpenDoor();
        //关闭debug模块
        HwitManager.HwitCloseInterfaceDebug();

        // The watchdog is started first, and its first feed follows 30,000 ms later through
        // MSG_FETCH_WATCH_DOG, which then repeats.
        startSoftWatchDog(DELAY_FETCH_DOG, DELAY_SHUT_DOWN);
        sendToFetchWatchDog();
        mDeviceHandler.setMicroWaveEnable(false);
        mDeviceHandler.setDetSensorEnable(true);
        mDeviceHandler.setRemoteControlEnable(true);
        mDeviceHandler.setDoorSwitchEnable(true);
    }

    /**
     * Can be called again: it cancels any existing timers and tasks first, so the jobs are never
     * scheduled twice. Timer.cancel also ends each old timer thread.
     */
    public void initTimerTask() {
        if (mReadDoorStatusTimer != null) {
            mReadDoorStatusTimer.cancel();
            mReadDoorStatusTimer = null;
        }

        if (mReadDoorStatusTask != null) {
            mReadDoorStatusTask.cancel();
            mReadDoorStatusTask = null;
        }

        if (mRebootDoorTimer != null) {
            mRebootDoorTimer.cancel();
            mRebootDoorTimer = null;
        }

        if (mRebootDoorTask != null) {
            mRebootDoorTask.cancel();
            mRebootDoorTask = null;
        }

        if (mCheckSpaceTimer != null) {
            mCheckSpaceTimer.cancel();
            mCheckSpaceTimer = null;
        }

        if (mCheckSpaceTask != null) {
            mCheckSpaceTask.cancel();
            mCheckSpaceTask = null;
        }

        mReadDoorStatusTimer = new Timer();
        mRebootDoorTimer = new Timer();
        mCheckSpaceTimer = new Timer();

        mReadDoorStatusTask = new ReadDoorStatusTask();
        mRebootDoorTask = new RebootDoorTask();
        mCheckSpaceTask = new CheckSpaceTask();

        mReadDoorStatusTimer.schedule(mReadDoorStatusTask, READ_DOOR_STATUS_DELAY_TIME, READ_DOOR_STATUS_PERIOD_TIME);
        // Because the 50-minute period is shorter than an hour, the hour checks in RebootDoorTask
        // match one or two times in each matching clock hour.
        mRebootDoorTimer.schedule(mRebootDoorTask, REBOOT_DOOR_PERIOD_TIME, REBOOT_DOOR_PERIOD_TIME);
        mCheckSpaceTimer.schedule(mCheckSpaceTask, DELAY_TIME_CHECK_SPACE, DELAY_TIME_CHECK_SPACE);
        // Also (re)arms the job-service liveness check, which then keeps rescheduling itself every
        // 10 s.
        startCheckPullService();
    }

    /**
     * Every case runs on the single "Command-Thread" looper, so a blocking case such as the
     * remote-open network request delays every other queued command until it returns.
     */
    private void initCommandHandlerThread() {
        mCallBack = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_OPEN_LED_LIGHT:
                        mDeviceHandler.openLedLight();
                        break;
                    case MSG_CLOSE_LED_LIGHT:
                        mDeviceHandler.closeLedLight();
                        break;
                    case MSG_OPEN_GREEN_LIGHT:
                        mDeviceHandler.openGreenLight();
                        break;
                    case MSG_CLOSE_GREEN_LIGHT:
                        mDeviceHandler.closeGreenLight();
                        break;
                    case MSG_OPEN_RED_LIGHT:
                        mDeviceHandler.openRedLight();
                        break;
                    case MSG_CLOSE_RED_LIGHT:
                        mDeviceHandler.closeRedLight();
                        break;
                    case MSG_SEND_OPEN_DOOR_SIGNAL:
                        // Fire mode: each pulse opens the relay, which schedules its own close,
                        // and then queues the next pulse. When the flag has been cleared, any
                        // pending pulse is dropped instead.
                        if (isFireOpen) {
                            openDoorTS();
                            mHandler.removeMessages(MSG_SEND_OPEN_DOOR_SIGNAL);
                            // The next pulse comes sOpenDoorDelayTime + sFireSignalTime after this
                            // one. For example, 3000 + 500 gives a pulse every 3500 ms, so the
                            // door closes about 500 ms before it opens again.
                            mHandler.sendEmptyMessageDelayed(MSG_SEND_OPEN_DOOR_SIGNAL,
                                    AbstractFaceConfig.sOpenDoorDelayTime + GlobalVariable.sFireSignalTime);
                        } else {
                            mHandler.removeMessages(MSG_SEND_OPEN_DOOR_SIGNAL);
                        }
                        break;
                    case MSG_SEND_INIT_RECOGNIZE_SOUND_MEDIA_PLAYER:
                        initRecognizeMediaPlayer();
                        break;
                    case MSG_SEND_PLAY_OPEN_DOOR_SOUND:
                        startOpenDoorSound();
                        break;
                    case MSG_SEND_PLAY_NONLING_SOUND:
                        startNonlivingSound();
                        break;
                    case MSG_CLOSE_DOOR:
                        closeDoor();
                        break;
                    // Reached only when no updateDetValue call has come for 1050 ms; the listener
                    // is then told that the door sensor is off.
                    case MSG_RESET_DET_VALUE:
                        mDetValue = 0;
                        if (mDoorStatusListener != null) {
                            mDoorStatusListener.onDetStatusChange(mDetValue == 1);
                        }
                        break;
                    case MSG_REMOTE_OPEN_DOOR:
                        // Runs a synchronous HTTP request on this thread; the next poll is queued
                        // only after it returns, and only if polling has not been stopped.
                        requestRemoteOpenDoor();
                        if (isRemoteOpenDoor) {
                            sendToRemoteOpenDoor();
                        }
                        break;
                    case MSG_CHECK_PULLING_SERVICE_IS_ALIVE:
                        // The process name is the application package with ":jobService" appended;
                        // when that process is not found, it is started again.
                        String serviceName = DoorApplication.getInstance().getPackageName() + ":jobService";
                        if (!SystemUtil.isProcessAlive(DoorApplication.getInstance(), serviceName)) {
                            LogUtils.d(TAG, serviceName + " Process is killed!");
                            DoorApplication.startProcessPullingService(DoorApplication.getInstance());
                        } else {
                            LogUtils.d(TAG, serviceName + " Process is alive!");
                        }
                        // Reschedules itself, so the check repeats every 10 s for as long as the
                        // thread runs.
                        startCheckPullService();
                        break;
                    case MSG_FETCH_WATCH_DOG:
                        LogUtils.d(TAG, "fetch watch dog");
                        // Feeds the watchdog, then queues the next feed 30,000 ms later, which
                        // keeps a single self-renewing chain.
                        feedSoftWatchDog();
                        sendToFetchWatchDog();
                        break;
                }
                return true;
            }
        };
        mHandlerThread = new HandlerThread("Command-Thread");
        mHandlerThread.start();
        // The Handler is created only after start(), because getLooper() needs the thread to be
        // running.
        mHandler = new Handler(mHandlerThread.getLooper(), mCallBack);
    }

    /**
     * Removing the pending message before posting keeps at most one check queued, so repeated
     * calls push the check back rather than stacking several.
     */
    public void startCheckPullService() {
        mHandler.removeMessages(MSG_CHECK_PULLING_SERVICE_IS_ALIVE);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_PULLING_SERVICE_IS_ALIVE, DELAY_CHECK_PULLING_SERVICE_IS_ALIVE);
    }

    /**
     * Sets the flag before posting, because the handler checks it after each request to decide
     * whether to continue.
     */
    public void sendToRemoteOpenDoor() {
        isRemoteOpenDoor = true;
        mHandler.removeMessages(MSG_REMOTE_OPEN_DOOR);
        mHandler.sendEmptyMessageDelayed(MSG_REMOTE_OPEN_DOOR, DELAY_TIME_REQUEST_REMOTE_OPEN_DOOR);
    }

    /**
     * Clears the flag and drops a queued request. A request that is already running completes, but
     * it will not schedule another.
     */
    public void stopRemoteOpenDoor() {
        isRemoteOpenDoor = false;
        mHandler.removeMessages(MSG_REMOTE_OPEN_DOOR);
    }

    /**
     * Only the constructor and the handler call this private method, so a single feed chain
     * exists.
     */
    private void sendToFetchWatchDog() {
        mHandler.sendEmptyMessageDelayed(MSG_FETCH_WATCH_DOG, FETCH_DOG_MILLIS);
    }

    public void sendToInitOpenDoorSoundMessage() {
        mHandler.removeMessages(MSG_SEND_INIT_RECOGNIZE_SOUND_MEDIA_PLAYER);
        mHandler.sendEmptyMessage(MSG_SEND_INIT_RECOGNIZE_SOUND_MEDIA_PLAYER);
    }

    public void sendToPlayOpenDoorSoundMessage() {
        mHandler.removeMessages(MSG_SEND_PLAY_OPEN_DOOR_SOUND);
        mHandler.sendEmptyMessage(MSG_SEND_PLAY_OPEN_DOOR_SOUND);
    }

    public void sendToPlayNonLivingMessage() {
        mHandler.removeMessages(MSG_SEND_PLAY_NONLING_SOUND);
        mHandler.sendEmptyMessage(MSG_SEND_PLAY_NONLING_SOUND);
    }

    /**
     * Ids -1 and 0 give an empty, unprepared player. Any other id uses MediaPlayer.create, which
     * returns an already prepared player, or null when creation fails.
     */
    public void initRecognizeMediaPlayer() {
        if (mRecognizeSound == -1 || mRecognizeSound == 0) {
            LogUtils.d(TAG, "create no resource media player");
            mRecognizeMediaPlayer = new MediaPlayer();
        } else {
            LogUtils.d(TAG, "create with resource media player");
            mRecognizeMediaPlayer = MediaPlayer.create(DoorApplication.getInstance(), mRecognizeSound);
        }
    }

    /**
     * Maps sOpenDoorTone to a clip: 0 means silent (-1), 1 is the short hint, and 2 or 3 pick the
     * Chinese or English clip. Any other tone leaves mRecognizeSound unchanged.
     */
    public void updateOpenDoorResourceId() {

        Configuration configuration = DoorApplication.getInstance().getResources().getConfiguration();
        Locale locale = configuration.locale;

        LogUtils.d(TAG, "update open door sound , open door sound = " + AbstractFaceConfig.sOpenDoorTone);

        switch (AbstractFaceConfig.sOpenDoorTone) {
            case 0:
                mRecognizeSound = -1;
                break;

            case 1:
                mRecognizeSound = R.raw.shorthint;
                break;
            case 2:
                // Only the language code is compared, "zh" for SIMPLIFIED_CHINESE, so a zh_TW
                // locale also gets the Chinese clip.
                if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
                    mRecognizeSound = R.raw.please_come_in_zh;
                } else {
                    mRecognizeSound = R.raw.please_come_in_en;
                }
                break;

            case 3:
                if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
                    mRecognizeSound = R.raw.welcome_zh;
                } else {
                    mRecognizeSound = R.raw.welcome_en;
                }

                break;
        }
    }

    /**
     * Maps sNonLivingTone: -1 means silent, 1 and 2 are beep clips, and 3 is the language-specific
     * warning. Any other value, 0 included, leaves mRecognizeSound as it was.
     */
    public void updateNonLivingResourceId() {

        Configuration configuration = DoorApplication.getInstance().getResources().getConfiguration();
        Locale locale = configuration.locale;

        LogUtils.d(TAG, "update nonliving sound , nonliving sound = " + GlobalVariable.sNonLivingTone);

        switch (GlobalVariable.sNonLivingTone) {
            case -1:
                mRecognizeSound = -1;
                break;
            case 1:
                mRecognizeSound = R.raw.nonliving_dudu;
                break;
            case 2:
                mRecognizeSound = R.raw.nonliving_didi;
                break;
            case 3:
                if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
                    mRecognizeSound = R.raw.nonliving_stop_attack_zh;
                } else {
                    mRecognizeSound = R.raw.nonliving_stop_attack_en;
                }
                break;
        }
    }

    /**
     * Returns early for -1 after resetting the player, so no old clip plays. Otherwise it goes
     * stop, reset, set source, then prepare synchronously, so start() can follow right away.
     */
    public void recognizeMediaPlayerSetDataSource() {
        if (mRecognizeSound == -1) {
            LogUtils.d(TAG, " play source id is -1");
            try {
                mRecognizeMediaPlayer.reset();
            } catch (Exception e) {
                LogUtils.logException(TAG, e, "media player reset");
            }
            return;
        }
        // Held outside the try so the finally block can close it; it remains null if
        // openRawResourceFd is never reached or fails.
        AssetFileDescriptor afd = null;
        try {
            // A clip that is still playing is stopped before reset. Failures are only logged, so
            // the reset below still runs.
            if (mRecognizeMediaPlayer.isPlaying()) {
                mRecognizeMediaPlayer.stop();
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "media player stop");
        }
        try {
            mRecognizeMediaPlayer.reset();
            afd = DoorApplication.getInstance().getResources().openRawResourceFd(mRecognizeSound);
            mRecognizeMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mRecognizeMediaPlayer.prepare();
        } catch (IOException e) {
            LogUtils.logException(TAG, e, "set data source failed");
        } catch (IllegalArgumentException e) {
            LogUtils.logException(TAG, e, "set data source failed");
        } catch (SecurityException e) {
            LogUtils.logException(TAG, e, "set data source failed");
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "set data source failed");
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the alarm player first so the two sounds never overlap. It then chooses the non-living
     * clip, loads it and plays it; when posted through sendToPlayNonLivingMessage, it runs on the
     * command thread.
     */
    public void startNonlivingSound() {

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateNonLivingResourceId();
        // A null player is built fresh, already holding the chosen clip through
        // MediaPlayer.create; an existing player is reset and reloaded instead.
        if (mRecognizeMediaPlayer == null) {
            initRecognizeMediaPlayer();
        } else {
            recognizeMediaPlayerSetDataSource();
        }
        try {
            // An IllegalStateException from start, for example on a player with no clip loaded, is
            // caught so the command thread keeps running.
            mRecognizeMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as startNonlivingSound but with the open-door clip; the two share
     * mRecognizeSound and mRecognizeMediaPlayer.
     */
    public void startOpenDoorSound() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateOpenDoorResourceId();
        if (mRecognizeMediaPlayer == null) {
            initRecognizeMediaPlayer();
        } else {
            recognizeMediaPlayerSetDataSource();
        }
        try {
            mRecognizeMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void rebootDoor() {
        mDeviceHandler.reboot();
    }

    public void openDoor() {
    }

    /**
     * Runs on the thread pool. It opens the relay and then asks the command thread to close it
     * after sOpenDoorDelayTime, so every timed open ends with closeDoor.
     */
    private Runnable mOpenDoorRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceHandler.openDoor();
            mRelayValue = 1;
            mHandler.obtainMessage(MSG_CLOSE_DOOR);
            // A later open does not cancel an earlier close that is still queued, so two opens
            // close together on the first delay.
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DOOR, AbstractFaceConfig.sOpenDoorDelayTime);
        }
    };

    /**
     * Returns at once; the relay switches on a pool thread.
     */
    public void openDoorTS() {
        mThreadPool.execute(mOpenDoorRunnable);
    }

    /**
     * The first pulse comes after sFireSignalTime; each pulse then queues the next, as long as
     * isFireOpen stays true.
     */
    public void openDoorContinuous() {
        isFireOpen = true;
        mHandler.sendEmptyMessageDelayed(MSG_SEND_OPEN_DOOR_SIGNAL, GlobalVariable.sFireSignalTime);
    }

    /**
     * Clearing the flag and removing the pending pulse stops the chain. A door opened by the last
     * pulse still closes on its own timer.
     */
    public void closeDoorContinuous() {
        isFireOpen = false;
        mHandler.removeMessages(MSG_SEND_OPEN_DOOR_SIGNAL);
    }

    /**
     * Clears the push-2 guard so a later push-2 can open the door again. mRelayValue holds only
     * until the next poll reads the real relay state.
     */
    public void closeDoor() {
        isPush2OpenDoor = false;
        mRelayValue = 0;
        mThreadPool.execute(mCloseDoorRunnable);
    }

    /**
     * Opens the relay without scheduling a close.
     */
    private Runnable mOpenDoorSimplyRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceHandler.openDoor();
        }
    };

    private Runnable mCloseDoorRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceHandler.closeDoor();
        }
    };


    private Handler mCloseDoorHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            closeDoor();
            return true;
        }
    });

    /**
     * Cancels any queued close, so the door stays open until closeDoor is called.
     */
    public void openDoorSimply() {
        mHandler.removeMessages(MSG_CLOSE_DOOR);
        mThreadPool.execute(mOpenDoorSimplyRunnable);
    }

    /**
     * Posts rather than calling the device, so light changes run in order on the command thread.
     */
    public void changeLedLightStatus(boolean open) {
        if (open) {
            mHandler.sendEmptyMessage(MSG_OPEN_LED_LIGHT);
        } else {
            mHandler.sendEmptyMessage(MSG_CLOSE_LED_LIGHT);
        }
    }

    public void changeGreenLightStatus(boolean status) {
        if (status) {
            mHandler.sendEmptyMessage(MSG_OPEN_GREEN_LIGHT);
        } else {
            mHandler.sendEmptyMessage(MSG_CLOSE_GREEN_LIGHT);
        }
    }

    public void changeRedLightStatus(boolean status) {
        if (status) {
            mHandler.sendEmptyMessage(MSG_OPEN_RED_LIGHT);
        } else {
            mHandler.sendEmptyMessage(MSG_CLOSE_RED_LIGHT);
        }
    }

    /**
     * Each call pushes the reset back by 1050 ms, keeping the sensor reading 1 while updates keep
     * coming.
     */
    public void resetDetValueResetMessage() {
        mHandler.removeMessages(MSG_RESET_DET_VALUE);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_DET_VALUE, DELAY_RESET_DET_VALUE);
    }

    /**
     * Example: updateDetValue(1) at t = 0 with no later call tells the listener true now; at t =
     * 1050 ms the reset sets the value to 0 and reports false.
     */
    public void updateDetValue(int value) {
        mDetValue = value;
        resetDetValueResetMessage();
        if (mDoorStatusListener != null) {
            mDoorStatusListener.onDetStatusChange(mDetValue == 1);
        }
    }

    /**
     * Called on every poll with the current microwave value, not just when it changes; listener
     * exceptions are caught so polling continues.
     */
    private void microWaveStatusChanged(int microWaveStatus) {
        try {
            if (mDoorPushStatusListener != null) {
                mDoorPushStatusListener.onMicroWaveStatusChange(microWaveStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void push1ValueChanged(int push1Value) {
    }

    /**
     * Called only when the push-2 reading changes. 1 starts the fire alarm screen and 0 closes it,
     * and both only when sFireEnable is set.
     */
    private void push2ValueChanged(int push2Value) {

        try {
            if (mDoorPushStatusListener != null) {
                mDoorPushStatusListener.onPush2StatusChange(push2Value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (push2Value == 0) {
            if (GlobalVariable.sFireEnable) {
                LogUtils.d(TAG, "fire close enable!");
                FireDialogActivity.actionStartFinish(DoorApplication.getInstance());
            } else {
                LogUtils.d(TAG, "fire close disable!");
            }
        } else {
            if (GlobalVariable.sFireEnable) {
                LogUtils.d(TAG, "fire open enable!");
                FireDialogActivity.actionStartFireAlarm(DoorApplication.getInstance());
            } else {
                LogUtils.d(TAG, "fire open disable!");
            }
        }
    }

    public void openLedLight(boolean open) {
        if (open) {
            mHandler.sendEmptyMessage(MSG_OPEN_LED_LIGHT);
        } else {
            mHandler.sendEmptyMessage(MSG_CLOSE_LED_LIGHT);
        }
    }

    public boolean isRing() {
        return isRing;
    }

    /**
     * Example: the last non-alarm call was at t = 0, so alarm reports at 5 minutes return false,
     * and a report after 600,000 ms starts a 10-second alarm and returns true. A call with alarm
     * false, or any call made while ringing, restarts the window.
     */
    public boolean postDismantleMessage(boolean alarm, boolean haveInternet) {
        boolean isAlarm = false;
        if (alarm && !isRing) {
            // elapsedRealtime keeps counting while the device sleeps and does not change with
            // wall-clock updates, so the interval cannot go negative.
            long intervalTime = SystemClock.elapsedRealtime() - preventStrikeTime;
            Log.i("postDismantleMessage", "postDismantleMessage: up" + intervalTime);
            if (intervalTime > PREVENT_STRIKE_ALARM_DETECT_TIME) {
                // Queues the stop 10 s after the alarm starts; it also ends the upload loop.
                mPreventStrikeHandle.sendEmptyMessageDelayed(0, 10000);
                // The old player is released, and a freshly created, prepared player replaces
                // it.
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.didi);
                mMediaPlayer.start();
                if (haveInternet) {
                    // Starts the one-second warning upload loop only when the caller reports a
                    // network connection.
                    mUploadHandler.sendEmptyMessage(0);
                }
                isRing = true;
                isAlarm = true;
            }
        } else {
            // Also reached while the alarm is ringing, so the next alarm needs another full 10
            // minutes.
            preventStrikeTime = SystemClock.elapsedRealtime();
            Log.i("postDismantleMessage", "postDismantleMessage: down prevent" + preventStrikeTime);
        }
        return isAlarm;
    }

    /**
     * Shortcut that assumes a network connection, so warnings are uploaded.
     */
    public boolean postDismantleMessage(boolean alarm) {
        return postDismantleMessage(alarm, true);
    }

    /**
     * Runs on its own Timer thread, not the command thread, so listeners are called from that
     * thread every 500 ms.
     */
    private class ReadDoorStatusTask extends TimerTask {
        @Override
        public void run() {
            // Refreshes the cached hardware values before comparing the push readings and
            // notifying listeners.
            readDoorStatus();

            int push1Value = mDeviceHandler.getPush1Status();
            // Edge check: the handler runs only when the new reading differs from the previous
            // one, and the cache is then updated either way.
            if (push1Value != mPush1Value) {
                push1ValueChanged(push1Value);
            }
            mPush1Value = push1Value;

            int push2Value = mDeviceHandler.getPush2Status();
            if (push2Value != mPush2Value) {
                push2ValueChanged(push2Value);
            }
            mPush2Value = push2Value;

            microWaveStatusChanged(mMicroWaveValue);

            try {
                if (mDoorStatusListener != null) {
                    mDoorStatusListener.onRelayStatusChange(mRelayValue == 1);
                    mDoorStatusListener.onDetStatusChange(mDetValue == 1);
                }

                if (mDoorLightStatusListener != null) {
                    mDoorLightStatusListener.onLightStatusChange(mLightValue == 1);
                }

                // Reports the door sensor only when it differs from the last state sent.
                if (isDoorOpen != (mDetValue == 1)) {
                    // Returns before updating isDoorOpen, so the change stays pending and is tried
                    // again on the next poll once an account exists and the helper is set up.
                    if (mAccountDataManager.getAccount() == null || !mBoxRetrofitHelper.isInit()) {
                        return;
                    }
                    isDoorOpen = mDetValue == 1;
                    Call<BaseKoalaResponse> switcherCall = mBoxRetrofitHelper.sendSwitcherStatus(mDetValue == 1,
                            mAccountDataManager.getAccount().getScreenToken());
                    switcherCall.enqueue(new Callback<BaseKoalaResponse>() {
                        @Override
                        public void onResponse(Call<BaseKoalaResponse> call, Response<BaseKoalaResponse> response) {
                        }

                        @Override
                        public void onFailure(Call<BaseKoalaResponse> call, Throwable t) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 50 minutes it checks the clock. On weekday 1 during hour 3 it reboots the device;
     * during hour 2 it clears the storage folder, and if space is still below the limit it runs
     * the cleanup again with false.
     */
    private class RebootDoorTask extends TimerTask {

        @Override
        public void run() {
            if (DateUtil.getCurrentWeekDay() == 1 && DateUtil.getCurrentHour() == 3) {
                LogUtils.d(TAG, " reboot ");
                rebootDoor();
            }
            if (DateUtil.getCurrentHour() == 2) {
                DataCleanManager.deleteFolderFile("/sdcard/koala/", true);
                long sdAvailableSpace = SdcardUtils.getSDCardAvailableSpace();
                LogUtils.d(TAG, "sdAvailableSpace : " + sdAvailableSpace + " spaceSize=" + SPACE_SIZE_CLEAR_LOG);
                if (sdAvailableSpace < SPACE_SIZE_CLEAR_LOG) {
                    DataCleanManager.deleteFolderFile("/sdcard/koala/", false);
                }
            }
        }
    }

    /**
     * Hourly check that deletes files from the same folder when free space falls below
     * 2,147,483,648.
     */
    private class CheckSpaceTask extends TimerTask {

        @Override
        public void run() {
            long sdAvailableSpace = SdcardUtils.getSDCardAvailableSpace();
            LogUtils.d(TAG, "sdAvailableSpace : " + sdAvailableSpace + " spaceSize=" + SPACE_SIZE_CLEAR_LOG);
            if (sdAvailableSpace < SPACE_SIZE_CLEAR_LOG) {
                DataCleanManager.deleteFolderFile("/sdcard/koala/", false);
            }
        }
    }


    /**
     * Reads each value from the hardware on every poll, which overwrites any value set by the door
     * methods.
     */
    private void readDoorStatus() {
        mRelayValue = mDeviceHandler.getRelayStatus();
        mLedValue = mDeviceHandler.getLedLightStatus();
        mLightValue = mDeviceHandler.getLightSensorStatus();
        mGreenLightValue = mDeviceHandler.getGreenLightStatus();
        mRedLightValue = mDeviceHandler.getRedLightStatus();
        mMicroWaveValue = mDeviceHandler.getMicroWaveStatus();

    }

    /**
     * Reflects the last poll, so it can lag a just-posted LED change by up to 500 ms.
     */
    public boolean getLedStatus() {
        return (mLedValue == 1);
    }


    public void setDoorStatusListener(DoorStatusListener doorStatusListener) {
        mDoorStatusListener = doorStatusListener;
    }

    public void setDoorLightStatusListener(DoorLightStatusListener doorLightStatusListener) {
        mDoorLightStatusListener = doorLightStatusListener;
    }

    /**
     * This listener receives the push-2 and microwave callbacks from the poll.
     */
    public void setPush1StatusChangedListener(DoorPushStatusListener doorPushStatusListener) {
        mDoorPushStatusListener = doorPushStatusListener;
    }


    /**
     * Sends on the caller's thread and logs how many milliseconds the hardware call took.
     */
    public void sendWiegand26(long id) {
        long startTime = System.currentTimeMillis();
        mDeviceHandler.sendWiegand26(id);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        LogUtils.d(TAG, "totalTime_Wiegand26 : " + totalTime);
    }

    public void sendWiegand34(long id) {
        long startTime = System.currentTimeMillis();
        mDeviceHandler.sendWiegand34(id);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        LogUtils.d(TAG, "totalTime_Wiegand34 : " + totalTime);
    }

    /**
     * Callbacks arrive on the polling timer thread, or on the command thread for the door-sensor
     * reset, so implementations that touch the UI must switch threads themselves.
     */
    public interface DoorStatusListener {
        void onDetStatusChange(boolean detStatus);

        void onRelayStatusChange(boolean relayStatus);
    }

    public interface DoorLightStatusListener {
        void onLightStatusChange(boolean lightStatus);
    }

    public interface DoorPushStatusListener {
        void onPush1StatusChange(int push1Status);

        void onPush2StatusChange(int push2Status);

        void onMicroWaveStatusChange(int microwaveStatus);
    }

    /**
     * Returns quietly when the helper is missing or not set up. Otherwise it makes a blocking
     * request, and on status 1 it opens the door, confirms the open to the server and sets the
     * global flag.
     */
    private void requestRemoteOpenDoor() {
        LogUtils.d(TAG, "start to request door status ");
        if (mKoalaRetrofitHelper == null) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is null,request door status");
            return;
        }

        if (!mKoalaRetrofitHelper.isInit()) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is not init,request door status");
            return;
        }

        try {
            Call<BaseKoalaResponse<RemoteOpenDoorResponse>> remoteOpenDoorCall = mKoalaRetrofitHelper.getOpenDoorStatus(AppUtil.getDeviceToken());
            // execute() blocks the command thread until the request completes or fails; any
            // exception is logged and the poll continues.
            Response<BaseKoalaResponse<RemoteOpenDoorResponse>> remoteOpenDoorResponse = remoteOpenDoorCall.execute();

            if (remoteOpenDoorResponse != null && remoteOpenDoorResponse.body() != null) {
                BaseKoalaResponse<RemoteOpenDoorResponse> remoteOpenDoorData = remoteOpenDoorResponse.body();

                RemoteOpenDoorResponse remoteOpen = remoteOpenDoorData.getData();

                if (remoteOpen != null) {


                    if (1 == remoteOpen.getOpenDoorStatus()) {
                        LogUtils.d(TAG, "Remote Open Door Method : " + GlobalVariable.sOpenDoorMethod);
                        remoteOpenDoor(remoteOpen.getWgCode());
                        uploadRemoteOpenDoorStatus();
                        // Set only after the open and the upload confirmation have both been
                        // tried.
                        GlobalVariable.sRemoteOpenDoor = true;
                    }


                }


            }


        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==get open door status==");
        }
    }

    /**
     * Synchronous confirmation: code 0 counts as success, and any other code is logged with its
     * description.
     */
    private void uploadRemoteOpenDoorStatus() {
        LogUtils.d(TAG, "start to request upload door status ");
        if (mKoalaRetrofitHelper == null) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is null,upload door status");
            return;
        }

        try {
            Call<BaseKoalaResponse> remoteOpenDoorCall = mKoalaRetrofitHelper.uploadOpenDoor(AppUtil.getDeviceToken());
            Response<BaseKoalaResponse> remoteOpenDoorResponse = remoteOpenDoorCall.execute();

            if (remoteOpenDoorResponse != null && remoteOpenDoorResponse.body() != null) {
                BaseKoalaResponse remoteOpenDoorData = remoteOpenDoorResponse.body();

                // A response with no body is not logged at all.
                if (remoteOpenDoorData.getCode() == 0) {
                    LogUtils.d(TAG, "upload door status success!");
                } else {
                    LogUtils.d(TAG, "upload door status failed! code = " + remoteOpenDoorData.getCode() + " desc =" + remoteOpenDoorData.getDesc());
                }

            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==upload door status==");
        }
    }

    /**
     * The three messages run in posting order, so the LED and green light go off before the red
     * light comes on.
     */
    public void openRedLight() {
        changeLedLightStatus(false);
        changeGreenLightStatus(false);
        changeRedLightStatus(true);
    }

    public void openGreenLight() {
        changeLedLightStatus(false);
        changeRedLightStatus(false);
        changeGreenLightStatus(true);
    }

    /**
     * Leaves the LED as it is.
     */
    public void closeRemindLight() {
        changeGreenLightStatus(false);
        changeRedLightStatus(false);
    }

    /**
     * Static form that passes the same 70,000 and 240,000 ms values the constructor uses.
     */
    public static void startSoftWatchDog() {
        HwitManager.HwitStartSoftWatchDog(DoorApplication.getInstance(), DELAY_FETCH_DOG, DELAY_SHUT_DOWN);
    }

    public void startSoftWatchDog(int delay, int delayshutdown) {
        HwitManager.HwitStartSoftWatchDog(DoorApplication.getInstance(), delay, delayshutdown);
    }

    public static void stopSoftWatchDog() {
        HwitManager.HwitStopSoftWatchDog(DoorApplication.getInstance());
    }

    public static void feedSoftWatchDog() {
        HwitManager.HwitFeedSoftWatchDog(DoorApplication.getInstance());
    }

    /**
     * Sends a broadcast with action "android.intent.action.shell" and the command in the
     * "shellstr" extra; a null or empty command sends nothing.
     */
    public static void HwitExecutCMD(Context context, String params) {
        Intent cmdIntent = new Intent("android.intent.action.shell");
        if (params != null && !params.isEmpty()) {
            cmdIntent.putExtra("shellstr", params);
            context.sendBroadcast(cmdIntent);
        }

    }

    /**
     * After the first call opens the relay, later calls do nothing until closeDoor, which the
     * timed close in mOpenDoorRunnable triggers, clears the guard.
     */
    public void handlePush2OpenDoor() {
        if (!isPush2OpenDoor) {
            isPush2OpenDoor = true;
            mRelayValue = 1;
            openDoorTS();
        }
    }

    /**
     * sOpenDoorMethod 0 opens the relay, 1 and 2 send the code over Wiegand 26 or 34, and 3 and 4
     * do both; other values do nothing. For example, method 3 with "12345" opens the relay and
     * sends 12345, while a non-numeric code only loses the Wiegand send.
     */
    public void remoteOpenDoor(String wgCode) {
        switch (GlobalVariable.sOpenDoorMethod) {
            case 0:
                openDoorTS();

                break;
            case 1:
                if (!TextUtils.isEmpty(wgCode)) {
                    try {
                        sendWiegand26(Long.parseLong(wgCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(wgCode)) {
                    try {
                        sendWiegand34(Long.parseLong(wgCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                openDoorTS();
                if (!TextUtils.isEmpty(wgCode)) {
                    try {
                        sendWiegand26(Long.parseLong(wgCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                openDoorTS();
                if (!TextUtils.isEmpty(wgCode)) {
                    try {
                        sendWiegand34(Long.parseLong(wgCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
        }
    }

}
