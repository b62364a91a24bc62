/*
 * Wraps the FacePass face SDK as one process-wide instance that owns a single FacePassHandler and
 * runs all setup on its own background HandlerThread. Setup is a chain of messages: authorization,
 * then SDK init, then building the handler from asset models and configured thresholds, then
 * creating the device and branch local groups. Authorization, handler building and group creation
 * each retry after a delay when they fail. Callers reach frame detection, IR filtering, group sync
 * and recognition through thin wrappers that return null, false, 0 or an empty string while no
 * handler exists. Static helpers find, count, drop or delete facepass.db under the app's external
 * Downloads directory, and a repeating check kills the process if that file disappears while a
 * handler exists.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.FacePassModelHolder;
import com.megvii.alibaba.door.data.bean.GroupSyncRequestData;
import com.megvii.alibaba.door.data.bean.GroupSyncRequestInfo;
import com.megvii.alibaba.door.data.event.AuthStatusEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DataCleanManager;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import megvii.facepass.FacePassException;
import megvii.facepass.FacePassHandler;
import megvii.facepass.auth.FacePassAuth;
import megvii.facepass.types.FacePassConfig;
import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassModel;
import megvii.facepass.types.FacePassPose;
import megvii.facepass.types.FacePassRecognitionResult;
import megvii.facepass.types.FacePassSyncResult;

public class FacePassManager {

    /**
     * Message codes handled by the background handler in init(); each send method posts one of
     * them, so SDK setup runs on that one thread in the order the messages arrive.
     */
    public static final int MSG_GET_MEGVII_AUTH = 1;
    //初始化SDK
    public static final int MSG_INIT_SDK = 2;
    public static final int MSG_INIT_FACE_PASS_HANDLER = 3;
    //创建本地组
    public static final int MSG_CREATE_LOCAL_GROUP = 4;
    //删除FacePass库文件
    public static final int MSG_CLEAR_FACE_PASS_DB = 5;
    //释放FacePass
    public static final int MSG_RELEASE_FACE_PASS = 6;
    //验证FacePass的注册数据文件是否存在
    public static final int MSG_CHECK_FACE_PASS_DB_EXIST = 7;
    private static final String TAG = "FacePassManager";
    /**
     * Delay before another authorization attempt after the auth callback reports failure.
     */
    private static final int DELAY_MILLIS_GENERAL = 2000;
    /**
     * Retry delay used both when building the FacePassHandler throws and when group creation fails
     * or the device token is still empty.
     */
    private static final int DELAY_MILLIS_INIT_HANDLER_OR_CREATE_GROUP = 500;
    //验证数据库文件存在时间
    private static final int DELAY_MILLIS_CHECK_FACEPASS_DB_EXIST = 20000;
    /**
     * These four values and OVERLAP_RATE are passed unchanged to setIRConfig each time a new
     * FacePassHandler is built.
     */
    private static final double LEFT_RIGHT_K = 0.9175364265683706;
    private static final double LEFT_RIGHT_B = 29.787397769127807;
    private static final double TOP_BOTTOM_K = 0.9283348420508547;
    private static final double TOP_BOTTOM_B = 20.729051588623282;
    private static final double OVERLAP_RATE = 0.3;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile FacePassManager instance;
    /**
     * Application context; getSearchModelVersion reads the app version from it and builds a
     * preferences helper with it.
     */
    private Context mAppContext;
    /**
     * Null until initFacePassHandler succeeds and set back to null after a release; every wrapper
     * checks it before calling into the SDK.
     */
    private FacePassHandler mFacePassHandler;
    /**
     * Posts to mHandlerThread's looper; every SDK setup step runs in its handleMessage.
     */
    private Handler mHandler;
    /**
     * Must be set through setSharePreferenceHelper before MSG_INIT_FACE_PASS_HANDLER is handled,
     * because handleAPKVersionChanged dereferences it without a null check.
     */
    private SharePreferenceHelper mSharePreferenceHelper;
    /**
     * Caches loaded models, so repeated initFacePassConfig calls read each asset only once for the
     * life of the instance.
     */
    private FacePassModelHolder mModelHolder = null;
    private HandlerThread mHandlerThread;

    private FacePassManager() {
    }

    private FacePassManager(Context mAppContext) {
        this.mAppContext = mAppContext;
        // The model cache must exist before init() starts the thread, because queued setup
        // messages call initFacePassConfig, which fills it.
        mModelHolder = new FacePassModelHolder();
        // The existence check is armed here, before any SDK setup. If facepass.db is missing while
        // a handler exists, the check handler kills the process. While no handler has been built,
        // for example when auth or SDK init is slow, the check only re-arms.
        init();
        //检测注册数据文件是否存在
        sendToCheckFacePassDBFileExistMessage();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass. The application context is stored so that a short-lived context passed in is not
     * kept alive.
     */
    public static FacePassManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FacePassManager.class) {
                if (instance == null) {
                    instance = new FacePassManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Call this before any message reaches MSG_INIT_FACE_PASS_HANDLER; otherwise the version check
     * on the worker thread fails on a null helper.
     */
    public void setSharePreferenceHelper(SharePreferenceHelper mSharePreferenceHelper) {
        this.mSharePreferenceHelper = mSharePreferenceHelper;
    }

    /**
     * Each call starts a new thread and replaces mHandler. The send methods call it only when
     * mHandler is null, and the constructor always calls it, so in practice it runs once per
     * instance.
     */
    public void init() {
        mHandlerThread = new HandlerThread("FacePass-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_MEGVII_AUTH:
                        // Records the Downloads path before auth, so that later steps and the
                        // static file helpers share one database location.
                        GlobalVariable.sFacePassDBPath =
                                DoorApplication.getInstance()
                                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                        .getAbsolutePath();
                        getAuth();
                        break;
                    case MSG_INIT_SDK:
                        LogUtils.d(TAG, "init sdk ! ");
                        // The SDK is initialized first, then configured once with isFromInit true
                        // so that every model and the GPU cache load now. A FacePassException here
                        // is only logged, and the chain still moves on to building the handler,
                        // which retries by itself.
                        FacePassHandler.initSDK(DoorApplication.getInstance());
                        try {
                            //预配置一次
                            initFacePassConfig(true);
                        } catch (FacePassException e) {
                            e.printStackTrace();
                        }
                        sendEmptyMessage(MSG_INIT_FACE_PASS_HANDLER);
                        break;

                    case MSG_INIT_FACE_PASS_HANDLER:
                        //版本升级提示清理数据
                        handleAPKVersionChanged();
                        //释放并重新初始化FacePassHandler
                        releaseFacePassHandler();
                        initFacePassHandler();
                        break;

                    case MSG_CREATE_LOCAL_GROUP:
                        try {
                            // Two groups are kept: one named by the device token and one by the
                            // branch name. Without a token, the step retries every 500 ms until
                            // one is available.
                            String groupName = AppUtil.getDeviceToken();
                            String branchGroupName = AppUtil.getBranchGroupName();
                            if (TextUtils.isEmpty(groupName)) {
                                LogUtils.d(TAG, "group name is null ");
                                sendEmptyMessageDelayed(MSG_CREATE_LOCAL_GROUP,
                                        DELAY_MILLIS_INIT_HANDLER_OR_CREATE_GROUP);
                                return;
                            }
                            // Creates only groups that are missing, so running this step again
                            // after a rebuild does not create duplicates.
                            if (!isGroupCreated(groupName)) {
                                createLocalGroup(groupName);
                            }
                            if (!isGroupCreated(branchGroupName)) {
                                createLocalGroup(branchGroupName);
                            }
                            // Refreshed after the groups exist, because on a cache miss the
                            // version is read from the SDK's sync request data.
                            GlobalVariable.sSearchModelVersion = getSearchModelVersion();
                        } catch (FacePassException e) {
                            e.printStackTrace();
                            sendEmptyMessageDelayed(MSG_CREATE_LOCAL_GROUP,
                                    DELAY_MILLIS_INIT_HANDLER_OR_CREATE_GROUP);
                        }
                        break;
                    case MSG_CLEAR_FACE_PASS_DB:
                        deleteFacePassDBFile();
                        break;
                    case MSG_RELEASE_FACE_PASS:
                        // Does nothing when no handler exists, so the database file is then not
                        // deleted by this path.
                        if (mFacePassHandler != null) {
                            LogUtils.d(TAG, " face release  ");
                            // The release flag is true for the whole release. It goes back to
                            // false on both success and failure, so code reading it sees only the
                            // time of the release itself.
                            GlobalVariable.sFacePassReleaseAtomic.set(true);
                            try {
                                mFacePassHandler.release();
                                mFacePassHandler = null;
                                LogUtils.d(TAG, " face release finish ");
                                try {
                                    // Deletion waits 500 ms after the release, so facepass.db is
                                    // removed only after the SDK has been shut down.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                deleteFacePassDBFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                                GlobalVariable.sFacePassReleaseAtomic.set(false);
                            }
                            GlobalVariable.sFacePassReleaseAtomic.set(false);
                        }
                        break;
                    // A missing database file ends the process once a handler exists. Otherwise the
                    // check re-arms itself, so it repeats every 20 s for the life of the process.
                    case MSG_CHECK_FACE_PASS_DB_EXIST:
                        if (mFacePassHandler != null
                                && !checkFacePassDBFileExists(DoorApplication.getInstance())) {
                            //检测不存在需要重启app
                            LogUtils.d(TAG, " facepass db is not exist，restart app ");
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        // Rescheduling removes any pending check first, so at most one check is
                        // queued at any time.
                        sendToCheckFacePassDBFileExistMessage();
                        break;
                }
            }
        };
    }

    /**
     * If the SDK already reports authorization, this goes straight to SDK init. Otherwise it
     * prepares the auth directory, posts a status event and requests auth. On success the callback
     * starts SDK init, and on failure it schedules another attempt 2 s later. A status event with
     * its own value is posted at the start, on success and on failure.
     */
    public void getAuth() {
        if (!FacePassAuth.getAuthStatus()) {
            LogUtils.d(TAG, "get auth...");
            prepareAuthDir();
            EventBusUtil.post(new AuthStatusEvent(2));
            FacePassAuth.getAuth("https://api-cn.faceplusplus.com", "", "", new FacePassAuth.GetAuthResultCallback() {
                @Override
                public void onGetAuthResult(boolean result) {
                    if (result) {
                        LogUtils.d(TAG, "get auth success! ");
                        EventBusUtil.post(new AuthStatusEvent(1));
                        initSDK();
                    } else {
                        LogUtils.d(TAG, "get auth failed! ");
                        getMegviiAuth(DELAY_MILLIS_GENERAL);
                        EventBusUtil.post(new AuthStatusEvent(0));
                    }
                }
            }, true);
        } else {
            LogUtils.d(TAG, "has auth !");
            initSDK();
        }
    }

    /**
     * Pending auth messages are removed before scheduling, so repeated calls collapse into one
     * request: calls with 0 and then 2000 leave only the 2000 ms one.
     */
    public void getMegviiAuth(long delayMillis) {
        if (mHandler == null) {
            init();
        }
        //延迟发起认证
        mHandler.removeMessages(MSG_GET_MEGVII_AUTH);
        mHandler.sendEmptyMessageDelayed(MSG_GET_MEGVII_AUTH, delayMillis);
    }

    /**
     * Not deduplicated: each call queues another MSG_INIT_SDK, and each run of it goes on to
     * rebuild the handler.
     */
    public void initSDK() {
        if (mHandler == null) {
            init();
        }
        //发送初始化sdk消息
        mHandler.sendEmptyMessage(MSG_INIT_SDK);
    }

    /**
     * Also not deduplicated; that is harmless because the group step creates only groups that are
     * missing.
     */
    public void sendMsgCreateLocalGroup() {
        if (mHandler == null) {
            init();
        }
        //发送创建本地组消息
        mHandler.sendEmptyMessage(MSG_CREATE_LOCAL_GROUP);
    }

    /**
     * Uses a fixed 1 s delay and removes any pending init first, so a burst of calls rebuilds the
     * handler only once.
     */
    public void sendMsgInitFacePassHandler() {
        if (mHandler == null) {
            init();
        }
        //发送初始化FacePassHandler消息
        mHandler.removeMessages(MSG_INIT_FACE_PASS_HANDLER);
        mHandler.sendEmptyMessageDelayed(MSG_INIT_FACE_PASS_HANDLER, 1000);
    }

    /**
     * Same as the one-second version but with a delay chosen by the caller; the latest call's
     * delay wins.
     */
    public void sendMsgInitFacePassHandler(long delayMillis) {
        if (mHandler == null) {
            init();
        }
        //发送初始化FacePassHandler消息
        mHandler.removeMessages(MSG_INIT_FACE_PASS_HANDLER);
        mHandler.sendEmptyMessageDelayed(MSG_INIT_FACE_PASS_HANDLER, delayMillis);
    }

    /**
     * Arms the next database check 20 s from now; it is called from the constructor and again
     * after every check.
     */
    public void sendToCheckFacePassDBFileExistMessage() {
        if (mHandler == null) {
            init();
        }
        mHandler.removeMessages(MSG_CHECK_FACE_PASS_DB_EXIST);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_FACE_PASS_DB_EXIST, DELAY_MILLIS_CHECK_FACEPASS_DB_EXIST);
    }

    /**
     * Returns early while the SDK is unavailable and leaves mFacePassHandler untouched. Exceptions
     * from release are swallowed, and the finally block clears the release flag on every path.
     */
    private void releaseFacePassHandler() {
        if (!FacePassHandler.isAvailable()) {
            LogUtils.d(TAG, " FacePass is not available! ");
            return;
        }
        if (mFacePassHandler != null) {
            LogUtils.d(TAG, " face handler release  ");
            GlobalVariable.sFacePassReleaseAtomic.set(true);
            try {
                mFacePassHandler.release();
                mFacePassHandler = null;
                LogUtils.d(TAG, " face handler release finish ");
                GlobalVariable.sFacePassReleaseAtomic.set(false);
                try {
                    // A one-second pause after a successful release, before the caller builds the
                    // next handler.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            } finally {
                GlobalVariable.sFacePassReleaseAtomic.set(false);
            }
        }
    }

    /**
     * With the SDK available, this builds the handler and then hands off to group creation.
     * Without it, it falls back to SDK init if authorized, or to an immediate auth request if not.
     * That way a call at any point of the chain restarts it from the first missing step.
     */
    private void initFacePassHandler() {
        LogUtils.d(TAG, "init face pass handler ");
        if (mHandler == null) {
            init();
        }
        if (FacePassHandler.isAvailable()) {
            try {
                // The handler is built with both liveness models on (isFromInit true); setConfig
                // then narrows liveness to the current settings.
                FacePassConfig config = initFacePassConfig(true);
                mFacePassHandler = new FacePassHandler(config);
                // Drops queued rebuild requests at once. Otherwise a duplicate message would
                // release and rebuild the handler that was just made.
                mHandler.removeMessages(MSG_INIT_FACE_PASS_HANDLER);
                FacePassConfig setConfig = initFacePassConfig(false);
                mFacePassHandler.setConfig(setConfig);
                mFacePassHandler.setIRConfig(LEFT_RIGHT_K, LEFT_RIGHT_B, TOP_BOTTOM_K, TOP_BOTTOM_B, OVERLAP_RATE);
                GlobalVariable.sSearchModelVersion = getSearchModelVersion();
                LogUtils.d(TAG, "init face handler success!");
                sendMsgCreateLocalGroup();
            } catch (FacePassException e) {
                e.printStackTrace();
                LogUtils.logException(TAG, e, "init face handler failed!");
                // Building or configuring failed; the whole step, including release and the
                // version check, runs again after 500 ms.
                mHandler.sendEmptyMessageDelayed(MSG_INIT_FACE_PASS_HANDLER, DELAY_MILLIS_INIT_HANDLER_OR_CREATE_GROUP);
            }
        } else {
            if (FacePassHandler.isAuthorized()) {
                LogUtils.d(TAG, "face pass is not init");
                initSDK();
            } else {
                LogUtils.d(TAG, "face pass is not auth");
                getMegviiAuth(0);
            }
        }
    }

    /**
     * Assumes mHandler is set, which the constructor ensures. Any pending release is removed
     * first, so only one is queued.
     */
    public void sendMessage2releaseFacePassHandler() {
        mHandler.removeMessages(MSG_RELEASE_FACE_PASS);
        mHandler.sendEmptyMessage(MSG_RELEASE_FACE_PASS);
    }

    /*
     *   isFromInit为true时同时启用rgb与rgb+ir活体模型，
     *   否则按活体设置与相机数量选择其一
     * */
    private FacePassConfig initFacePassConfig(boolean isFromInit) throws FacePassException {
        // Each model loads only while its slot in mModelHolder is null. A failed initModel throws
        // before its slot is filled, so the next call retries that model and keeps the ones
        // already loaded.
        AssetManager assetManager = DoorApplication.getInstance().getAssets();
        if (null == mModelHolder.poseModel) {
            mModelHolder.poseModel = FacePassModel.initModel(assetManager, "pose.alfa.tiny.170515.bin");
        }
        if (null == mModelHolder.blurModel) {
            mModelHolder.blurModel = FacePassModel.initModel(assetManager, "blurness.v5.l2rsmall.bin");
        }
        if (null == mModelHolder.liveModel) {
            mModelHolder.liveModel = FacePassModel.initModel(assetManager, "liveness.3288CPU.rgb.20190825.bin");
        }
        if (null == mModelHolder.searchModel) {
            mModelHolder.searchModel =
                    FacePassModel.initModel(assetManager, "feat.small.3288.mbv3_125ms.int8.20190825.2core.bin");
        }
        if (null == mModelHolder.detectModel) {
            mModelHolder.detectModel = FacePassModel.initModel(assetManager, "detector.retinanet.x14.f2h.190630_int8.bin");
        }
        if (null == mModelHolder.detectRectModel) {
            mModelHolder.detectRectModel =
                    FacePassModel.initModel(assetManager, "detector_rect.retinanet.x14.f2h.190630_int8.bin");
        }
        if (null == mModelHolder.landMarkModel) {
            mModelHolder.landMarkModel =
                    FacePassModel.initModel(assetManager, "lmk.rect_score.vgg.12M.20190121_81.bin");
        }
        if (null == mModelHolder.smileModel) {
            mModelHolder.smileModel =
                    FacePassModel.initModel(assetManager, "attr.blur.align.gray.general.mgf29.0.1.1.181229.bin");
        }
        if (null == mModelHolder.ageGenderModel) {
            mModelHolder.ageGenderModel = FacePassModel.initModel(assetManager, "age_gender.v2.bin");
        }
        if (null == mModelHolder.liveGPUModel) {
            mModelHolder.liveGPUModel = FacePassModel.initModel(assetManager, "liveness.3288GPU.rgb.20190825.bin");
        }
        if (null == mModelHolder.liveRGBIRModel) {
            mModelHolder.liveRGBIRModel = FacePassModel.initModel(assetManager, "liveness.3288GPU.RGBIR.20190825.bin");
        }
        if (null == mModelHolder.liveGPUCache) {
            // Builds one cache buffer: the RGB-IR cache bytes first, then the RGB cache bytes.
            // With 3 and 5 bytes the result holds 8 bytes, and the RGB part starts at index 3.
            byte[] data0 = readDataFromAssets(assetManager, "liveness.3288GPU.RGBIR.20190825.cache");
            byte[] data1 = readDataFromAssets(assetManager, "liveness.3288GPU.rgb.20190825.cache");
            byte[] cacheData = new byte[data0.length + data1.length];
            System.arraycopy(data0, 0, cacheData, 0, data0.length);
            System.arraycopy(data1, 0, cacheData, data0.length, data1.length);
            mModelHolder.liveGPUCache = new FacePassModel(cacheData);
        }

        // The stored setting is inverted and scaled into the SDK threshold: "0.7" gives 100 × (1 −
        // 0.7) = 30. The setting must parse as a number, and so must the blur setting below.
        float liveness2 = Float.parseFloat(AbstractFaceConfig.sLivenessThreshold2); //活体阈值
        float livenessThreshold = 100 * (1 - liveness2); //活体阈值
        float threshold1 = AbstractFaceConfig.sSearchThreshold;
        boolean sharePreEnable = AbstractFaceConfig.sLivenessEnable;
        int faceMinThreshold = AbstractFaceConfig.sMinFaceSize;
        FacePassPose poseThreshold = new FacePassPose(AbstractFaceConfig.sMaxFaceRoll,
                AbstractFaceConfig.sMaxFacePitchPositive,
                AbstractFaceConfig.sMaxFaceYawPositive);
        float blurThreshold = Float.parseFloat(AbstractFaceConfig.sDefaultBlurriness);
        float lowBrightnessThreshold = AbstractFaceConfig.sMinBrightness;
        float highBrightnessThreshold = AbstractFaceConfig.sMaxBrightness;
        float brightnessSTDThreshold = AbstractFaceConfig.sMaxStdDeviation;
        // Fixed values, not read from settings.
        int retryCount = 2;
        int rotation = 270;
        // Refreshed on every call, so config.fileRootPath below always points at the same
        // directory the static file helpers use.
        GlobalVariable.sFacePassDBPath = DoorApplication.getInstance().getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        FacePassConfig config = new FacePassConfig();
        config.poseModel = mModelHolder.poseModel;
        config.blurModel = mModelHolder.blurModel;
        config.searchModel = mModelHolder.searchModel;
        config.detectModel = mModelHolder.detectModel;
        config.detectRectModel = mModelHolder.detectRectModel;
        config.landmarkModel = mModelHolder.landMarkModel;
        config.smileModel = mModelHolder.smileModel;
        config.ageGenderModel = mModelHolder.ageGenderModel;
        config.rgbIrLivenessModel = mModelHolder.liveRGBIRModel;
        config.livenessModel = mModelHolder.liveGPUModel;
        config.livenessGPUCache = mModelHolder.liveGPUCache;
        // GPU execution for the RGB-IR model is on in every mode; only the two liveness switches
        // below vary.
        config.rgbIrLivenessGPUEnabled = true;
        //预配置固定需要使用rgb&rgb+ir模型
        if (isFromInit) {
            config.rgbIrLivenessEnabled = true;
            config.livenessEnabled = true;
        } else {
            //开启活体检测
            if (sharePreEnable) {
                // With liveness on, the RGB-IR model is used only when there is more than one
                // camera and sLiveMethod is 2; otherwise only the RGB model is used. With liveness
                // off, both are off. Example: liveness on with one camera gives RGB on and RGB-IR
                // off.
                if (Camera.getNumberOfCameras() > 1 && GlobalVariable.sLiveMethod
                        == 2) {
                    config.rgbIrLivenessEnabled = sharePreEnable;
                    config.livenessEnabled = !sharePreEnable;
                } else {
                    config.rgbIrLivenessEnabled = !sharePreEnable;
                    config.livenessEnabled = sharePreEnable;
                }
            } else {
                config.livenessEnabled = sharePreEnable;
                config.rgbIrLivenessEnabled = sharePreEnable;
            }
        }
        config.searchThreshold = threshold1; //识别的阈值
        config.livenessThreshold = livenessThreshold;
        config.faceMinThreshold = faceMinThreshold;
        config.poseThreshold = poseThreshold;
        config.blurThreshold = blurThreshold; //模糊阈值
        config.lowBrightnessThreshold = lowBrightnessThreshold;
        config.highBrightnessThreshold = highBrightnessThreshold;
        config.brightnessSTDThreshold = brightnessSTDThreshold;
        config.retryCount = retryCount;
        config.rotation = rotation;
        config.smileEnabled = false;
        config.maxFaceEnabled = true;
        // facepass.db lives in this root directory, which is the file that the existence check,
        // deletion and the SQL helpers open.
        config.fileRootPath = GlobalVariable.sFacePassDBPath;
        config.isInvalidParams();

        LogUtils.d(TAG, "searchThreshold=" + threshold1 + "  ,liveEnable=" + sharePreEnable
                + "  ,liveThreshold=" + livenessThreshold + "  ,faceMin=" + faceMinThreshold
                + "  ,roll=" + AbstractFaceConfig.sMaxFaceRoll
                + "  ,pitch=" + AbstractFaceConfig.sMaxFacePitchPositive
                + "  ,yaw=" + AbstractFaceConfig.sMaxFaceYawPositive
                + "  ,blur=" + blurThreshold
                + "  ,low=" + lowBrightnessThreshold
                + "  ,highBrightness=" + highBrightnessThreshold
                + "  ,brightnessSTD" + brightnessSTDThreshold
                + "  ,rgb_enable=" + config.livenessEnabled
                + "  ,rgn_ir_enable" + config.rgbIrLivenessEnabled + "  ,");
        return config;
    }

    //按当前设置重新配置FacePass
    public void resetFacePassConfig() {
        if (mFacePassHandler != null) {
            try {
                FacePassConfig config = initFacePassConfig(false);
                Log.d(TAG, "resetFacePassConfig2: rgb :" + config.livenessEnabled
                        + " rgb_ir:" + config.rgbIrLivenessEnabled);
                mFacePassHandler.setConfig(config);
                Log.d(TAG, "resetFacePassConfig: rgb2 :" + config.livenessEnabled
                        + " rgb_ir:" + config.rgbIrLivenessEnabled);
            } catch (FacePassException e) {
                e.printStackTrace();
            } finally {
                GlobalVariable.sFacePassReleaseAtomic.set(false);
            }
        }
    }

    /**
     * Returns null both when no handler exists and when detection throws, so callers cannot tell
     * the two cases apart.
     */
    public FacePassDetectionResult feedFrame(FacePassImage nv21RgbImage) {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "feedFrame face pass handler is empty " );
            return null;
        }
        FacePassDetectionResult facePassDetectionResult = null;
        try {
            facePassDetectionResult = mFacePassHandler.feedFrame(nv21RgbImage);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(TAG, e, " =exception=");
        }
        return facePassDetectionResult;
    }


    /**
     * Takes the result of an earlier feedFrame on the matching RGB frame and filters it with the
     * IR frame. It returns null when there is no handler or the SDK throws.
     */
    public FacePassDetectionResult feedIRFilter(FacePassImage nv21IrImage,
            FacePassDetectionResult detectionResult) {
        if (mFacePassHandler == null) {
            return null;
        }
        FacePassDetectionResult result = null;
        try {
            result = mFacePassHandler.IRfilter(nv21IrImage, detectionResult);
        } catch (FacePassException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty string, not null, when there is no handler or the SDK throws.
     */
    public String getSyncRequestData() {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getSyncRequestData :FacePassHandler is null ! ");
            return "";
        }
        String data = "";
        try {
            data = mFacePassHandler.getSyncRequestData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses the same sync request JSON into GroupSyncRequestData with Gson. It returns null when
     * there is no handler, the data is empty or parsing fails.
     */
    public GroupSyncRequestData getSyncRequestDataObject() {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getSyncRequestData :FacePassHandler is null ! ");
            return null;
        }
        String data = null;
        try {
            data = mFacePassHandler.getSyncRequestData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        GroupSyncRequestData requestData = null;
        try {
            Gson gson = new Gson();
            requestData = gson.fromJson(data, GroupSyncRequestData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestData;
    }

    /**
     * The cache key is the MD5 of app version name, version code and a fixed string literal, so
     * each new build reads the version again. If MD5 yields nothing, the literal itself is the
     * key. A cached value above 0 is returned without asking the SDK.
     */
    public int getSearchModelVersion() {
        int version = -1;
        String s = Md5.md5String(AppUtil.getAppVersion(mAppContext) +
                AppUtil.getAppCode(mAppContext) + "2023/12/30 19:08:25");
        String key = "";
        if (TextUtils.isEmpty(s)) {
            key = "2023/12/30 19:08:25";
        } else {
            key = s;
        }
        SharePreferenceHelper sharePreferenceHelper = new SharePreferenceHelper(mAppContext);
        int tmp = sharePreferenceHelper.getIntValue(key, -1);
        if (tmp > 0) {
            return tmp;
        }
        // On a cache miss the version comes from info.searchModel in the sync request data. Any
        // failure, including null request data or a non-numeric field, leaves the result at -1 and
        // caches nothing.
        try {
            GroupSyncRequestData requestData = getSyncRequestDataObject();
            GroupSyncRequestInfo info = requestData.getInfo();
            String s1 = info.getSearchModel();
            int v1 = Integer.valueOf(s1);
            sharePreferenceHelper.setIntValue(key, v1);
            version = v1;
            LogUtils.d(TAG, "getSearchModelVersion from sdk version=" + version);
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "getSearchMode");
        }
        return version;
    }

    /**
     * Passes a sync response to the SDK. It returns null for a missing handler, null data or a
     * FacePassException.
     */
    public FacePassSyncResult handleSyncResultData(byte[] data) {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getSyncRequestData :FacePassHandler is null ! ");
            return null;
        }
        if (data == null) {
            LogUtils.d(TAG, "getSyncRequestData :SyncRequestData is null ! ");
            return null;
        }
        FacePassSyncResult facePassSyncResult = null;
        try {
            facePassSyncResult = mFacePassHandler.handleSyncResultData(data);
        } catch (FacePassException e) {
            e.printStackTrace();
        }
        return facePassSyncResult;
    }

    /**
     * Lets FacePassException reach the caller, so the group step in handleMessage can retry. With
     * no handler it returns quietly, and the SDK's success flag is only logged.
     */
    public void createLocalGroup(String groupName) throws FacePassException {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "createLocalGroup :FacePassHandler is null ! ");
            return;
        }
        boolean b = mFacePassHandler.createLocalGroup(groupName);
        LogUtils.d(TAG, "create Local Group :" + groupName + " isSuccess=" + b);
    }

    /**
     * Returns null when there is no handler or the SDK throws; isGroupCreated treats that like an
     * empty list.
     */
    public String[] getLocalGroup() {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getLocalGroup: FacePassHandler is null");
            return null;
        }
        String[] groups = null;
        try {
            groups = mFacePassHandler.getLocalGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Returns false both for a failed delete and when no handler exists.
     */
    public boolean deleteFace(byte[] token) {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getLocalGroup: FacePassHandler is null");
            return false;
        }
        boolean flag = false;
        try {
            flag = mFacePassHandler.deleteFace(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * An exact, case-sensitive match against the SDK's group list. An empty name, a missing
     * handler or an empty list all give false.
     */
    public boolean isGroupCreated(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            LogUtils.d(TAG, "getLocalGroup: FacePassHandler is null");
            return false;
        }
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "getLocalGroup: FacePassHandler is null");
            return false;
        }
        String[] groups = getLocalGroup();
        if (groups == null || groups.length == 0) {
            return false;
        }
        for (String group : groups) {
            if (groupName.equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the named group for the face token; it returns null on a missing handler or a
     * FacePassException.
     */
    public FacePassRecognitionResult[] recognize(String groupName, byte[] faceToken) {
        if (mFacePassHandler == null) {
            LogUtils.d(TAG, "recognize: FacePassHandler is null ");
            return null;
        }
        FacePassRecognitionResult[] results = null;
        try {
            results = mFacePassHandler.recognize(groupName, faceToken);
        } catch (FacePassException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Both pass-throughs do nothing while no handler exists.
     */
    public void resetFacePassMessage(long inTimeStamp) {
        if (mFacePassHandler != null) {
            mFacePassHandler.resetMessage(inTimeStamp);
        }
    }

    public void decodeResponseVirtual(long timeStamp) {
        if (mFacePassHandler != null) {
            mFacePassHandler.decodeResponseVirtual(timeStamp);
        }
    }

    /**
     * Counts the face tokens the SDK returns for the group. It returns 0 when there is no handler
     * or on any exception, including a null token array.
     */
    public int getGroupSize(String groupName) {
        if (mFacePassHandler != null) {
            try {
                byte[][] tokens = mFacePassHandler.getLocalGroupInfo(groupName);
                return tokens.length;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }


    /**
     * Creates megvii/data under the external storage root and an empty file named data inside it
     * before auth is requested. mkdirs and createNewFile failures are only logged or ignored.
     */
    private void prepareAuthDir() {
        String fileDir = Environment.getExternalStorageDirectory()
                + File.separator + "megvii"
                + File.separator + "data";
        File file = new File(fileDir);
        if (!file.exists()) {
            LogUtils.d(TAG, "mkdir auth");
            file.mkdirs();
        }
        String dataPath = fileDir + File.separator + "data";
        File dataFile = new File(dataPath);
        if (!dataFile.exists()) {
            try {
                LogUtils.d(TAG, "crate data file");
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while no handler exists.
     */
    public void reset() {
        if (mFacePassHandler == null) {
            return;
        }
        mFacePassHandler.reset();
    }

    /**
     * Queues deletion on the worker thread, so it runs after messages already queued. It deletes
     * the file without releasing the handler first.
     */
    public void sendMsgToDeleteFacePassDB() {
        mHandler.sendEmptyMessage(MSG_CLEAR_FACE_PASS_DB);
    }

    /**
     * Static, so it works without an instance. sGroupSyncAtomic stays true while the file is
     * handled and is cleared afterwards, even if deletion threw. The log shows success only when
     * the file existed and delete returned true.
     */
    public static void deleteFacePassDBFile() {
        GlobalVariable.sGroupSyncAtomic.set(true);
        GlobalVariable.sFacePassDBPath = DoorApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        long st = System.currentTimeMillis();
        String path = GlobalVariable.sFacePassDBPath + File.separator + "facepass.db";
        if (TextUtils.isEmpty(path)) {
            path = DoorApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "facepass.db";
        }
        LogUtils.d(TAG, "start delete facepass");
        boolean isDelete = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                isDelete = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalVariable.sGroupSyncAtomic.set(false);
        LogUtils.d(TAG, "end delete facepass.db "
                + " delete =" + (isDelete ? "success" : "failed")
                + " time = " + (System.currentTimeMillis() - st));
    }

    /**
     * Also overwrites the shared database path with the given context's Downloads directory. Any
     * exception while checking counts as the file being absent.
     */
    public static boolean checkFacePassDBFileExists(Context context) {
        GlobalVariable.sFacePassDBPath = context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String path = GlobalVariable.sFacePassDBPath + File.separator + "facepass.db";
        if (TextUtils.isEmpty(path)) {
            path = DoorApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "facepass.db";
        }
        boolean exit = false;
        try {
            File file = new File(path);
            exit = file.exists();
        } catch (Exception e) {
            exit = false;
        }
        return exit;
    }

    //删除GPU缓存文件
    public static void deleteFacePassGpuCache() {
        // Deletes the two GPU cache files in the same directory as facepass.db and logs each
        // result.
        GlobalVariable.sFacePassDBPath = DoorApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String rgbGPUCache = GlobalVariable.sFacePassDBPath + File.separator + "gpu_cache";
        String rgbIRGPUCache = GlobalVariable.sFacePassDBPath + File.separator + "gpu_ir_cache";
        boolean b0 = DataCleanManager.deleteFile(rgbGPUCache);
        boolean b1 = DataCleanManager.deleteFile(rgbIRGPUCache);
        LogUtils.d(TAG, "delete file,RGBCache : " + b0 + "  RGBIRCache :" + b1);
    }


    /**
     * Reads the whole asset in 4 KB chunks; available() only sizes the first buffer, with a floor
     * of 1024, and is not trusted as the length. On IOException it returns the 1-byte default
     * array, not null, so callers can always read .length.
     */
    public static byte[] readDataFromAssets(AssetManager am, String fileName) {
        InputStream readStream = null;
        byte[] buffer = new byte[1];
        try {
            readStream = am.open(fileName);
            int lenght = readStream.available();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(lenght, 1024));
            byte[] chunk = new byte[4096];
            int n;
            while ((n = readStream.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            buffer = out.toByteArray();
        } catch (IOException e) {
            LogUtils.logException(TAG, e, "");
        } finally {
            if (readStream != null) {
                try {
                    readStream.close();
                } catch (IOException e) {
                    LogUtils.logException(TAG, e, "");
                }
            }
        }

        return buffer;
    }

    /**
     * Copies an asset into cacheFile and overwrites any existing content. Failures are logged, and
     * each stream is closed in its own try so a failed close does not skip the other.
     */
    public static void prepareCacheFile(AssetManager am, String fileName, String cacheFile) {
        InputStream readStream = null;
        FileOutputStream outputStream = null;
        File file = new File(cacheFile);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            readStream = am.open(fileName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = readStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteCount);
            }
            outputStream.flush();
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "");
        } finally {
            try {
                if (readStream != null) {
                    readStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查询特征个数
     */
    public static long queryFeatureCount(String groupName) {
        // Stays -1 when the file is missing or the query throws, so -1 means unknown and 0 means
        // an empty group.
        long count = -1;
        GlobalVariable.sFacePassDBPath = DoorApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String path = GlobalVariable.sFacePassDBPath + File.separator + "facepass.db";
        if (TextUtils.isEmpty(path)) {
            path = DoorApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "facepass.db";
        }
        File file = new File(path);

        if (file.exists()) {
            try {
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // Joins bundles to groups by GroupId and counts the bundles whose group has the
                // given name; the name is bound as a parameter. String.valueOf turns a null name
                // into the text "null".
                String sql = "select count(*) from GroupFaceBundles,GroupSet " +
                        "where GroupSet.GroupName = ? and GroupSet.GroupId = " +
                        "GroupFaceBundles.GroupId ";
                String[] selectionArgs = new String[]{String.valueOf(groupName)};
                LogUtils.d("group_Name", "sql:" + sql);
                //执行查询，获得Cursor
                Cursor cursor = sqLiteDatabase.rawQuery(sql, selectionArgs);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        count = cursor.getLong(0);
                    }
                    cursor.close();
                } else Log.e(TAG, "cursor is null!");

                sqLiteDatabase.close(); //释放数据库资源
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 删除所有表
     */
    public static void dropFacePassTables() {
        // Drops the five tables one by one; the first statement that fails skips all later ones.
        // The database is closed in finally on every path.
        GlobalVariable.sFacePassDBPath = DoorApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String path = GlobalVariable.sFacePassDBPath + File.separator + "facepass.db";
        if (TextUtils.isEmpty(path)) {
            path = DoorApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "facepass.db";
        }
        File file = new File(path);
        if (file.exists()) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                //打开数据库
                sqLiteDatabase = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String sqlTruncateFaceTable = "drop table Face";
                String sqlTruncateFeatureTable = "drop table  Feature";
                String sqlTruncateGroupFaceBundlesTable = "drop table  GroupFaceBundles";
                String sqlTruncateGroupSetTable = "drop table  GroupSet";
                String sqlTruncateImageTable = "drop table  Image";
                //执行相关sql语句
                sqLiteDatabase.execSQL(sqlTruncateFaceTable);
                sqLiteDatabase.execSQL(sqlTruncateFeatureTable);
                sqLiteDatabase.execSQL(sqlTruncateGroupFaceBundlesTable);
                sqLiteDatabase.execSQL(sqlTruncateGroupSetTable);
                sqLiteDatabase.execSQL(sqlTruncateImageTable);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close(); //释放数据库资源
                }
            }
        }
    }


    //APK版本变化时清空FacePass数据
    public void handleAPKVersionChanged() {
        // Runs inside the handler rebuild step, before release. On a version change it deletes
        // facepass.db, clears the subject data and the FacePass preferences, and stores a fixed
        // build string under "last_build_version", so the new handler starts with an empty store.
        if (mSharePreferenceHelper.checkAPKVersionIsChanged()) {
            LogUtils.d(TAG, "apk version is changed!");
            deleteFacePassDBFile();
            DataBaseManager.getInstance(DoorApplication.getInstance()).clearSubjectData();
            mSharePreferenceHelper.clearFacePassData();
            mSharePreferenceHelper.setStringValue("last_build_version", "V3.2.0");
        } else {
            LogUtils.d(TAG, "apk version not changed!");
        }
    }
}
