/*
 * Runs the face-recognition door screen by driving an RGB camera and an optional infrared camera,
 * pairing their frames, and passing candidate faces through a two-stage pipeline before they reach
 * the face data manager's recognize queue. FeedThread takes paired frames, feeds the RGB image to
 * the face SDK and decides in resolveFeedFrameResult whether a face is ready. When infrared
 * liveness is on, ready results go through a two-slot queue to IRFilterThread for an infrared
 * check; otherwise they are queued for recognition directly. A private HandlerThread schedules
 * camera opening, retries, failure screens and standby, and the activity lifecycle methods arm or
 * cancel those messages. Recognition callbacks, EventBus events and door sensor callbacks update
 * the view and lights.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.FaceRecognizeBean;
import com.megvii.alibaba.door.data.bean.KoalaRecognizeRecord;
import com.megvii.alibaba.door.data.bean.PersonBean;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.camera.CameraManager;
import com.megvii.alibaba.door.data.camera.CameraPreviewData;
import com.megvii.alibaba.door.data.camera.ComplexFrameManager;
import com.megvii.alibaba.door.data.event.IPAddressChangeEvent;
import com.megvii.alibaba.door.data.event.RecognizeMessageEvent;
import com.megvii.alibaba.door.data.event.RemoteParamsChangedEvent;
import com.megvii.alibaba.door.data.event.ResetFactoryEvent;
import com.megvii.alibaba.door.data.event.ThresholdChangeEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.manager.KoalaLogManager;
import com.megvii.alibaba.door.data.manager.LanguageManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.FaceUtils;
import com.megvii.alibaba.door.util.ImageLoaderManager;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import javax.inject.Inject;

import megvii.facepass.FacePassException;
import megvii.facepass.FacePassHandler;
import megvii.facepass.auth.FacePassAuth;
import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRect;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the face data manager's listener for recognition outcomes and as the command manager's
 * listener for door sensor pushes, forwarding both to the attached RecognizeActivity.
 */
public class RecognizePresenter extends BaseDoorPresenter<RecognizeActivity>
        implements FaceDataManager.RecognizeFaceListener, CommandManager.DoorPushStatusListener{

    private static final String TAG = "RecognizePresenter";

    /**
     * Message codes for mHandler; openRGBCamera, the retry timers and standby are all expressed as
     * messages so camera work runs on the presenter's own HandlerThread.
     */
    private static final int MSG_CLOSE_IR = 2;
    private static final int MSG_STANDBY = 1 ;
    private static final int MSG_HANDLE_OPEN_CAMERA_FAILED = 5;
    private static final int MSG_RETRY_OPEN_RGB_CAMERA = 6;
    private static final int MSG_RETRY_OPEN_IR_CAMERA = 7;
    private static final int MSG_OPEN_IR_CAMERA = 8;
    private static final int MSG_OPEN_RGB_CAMERA = 9;
    /**
     * A camera that yields no frame within 15 s shows the failure view, and a silent camera is
     * reopened every 8 s.
     */
    private static final int DELAY_MILLIS_HANDLE_OPEN_CAMERA_FAILED = 15000;
    private static final int DELAY_MILLIS_RETRY_OPEN_CAMERA = 8000;

    private SharePreferenceHelper mSharePreferenceHelper;
    private AccountDataManager mAccountDataManager;
    private FaceDataManager mFaceDataManager;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private BoxDataManager mBoxDataManager;

    /**
     * Set from the UI thread by pwdOpenDoor and cleared by FeedThread, which uploads the next RGB
     * frame as a password-open record.
     */
    private boolean isPwdOpenDoor;
    /**
     * While false, FeedThread skips detection and keeps ending the current track; standby and the
     * password view set it false, and continue, approach or standby-click set it back to true.
     */
    private boolean onRecognize = true;
    private CameraManager mCameraManager;
    private CameraManager mInfraredCameraManager;
    /**
     * Minutes from GlobalVariable converted to milliseconds, e.g. a standby time of 5 gives 5 * 60
     * * 1000 = 300000 ms; initData recomputes both values on every resume so changed settings take
     * effect.
     */
    private static int DELAY_MILLIS_STANDBY = GlobalVariable.sStandbyTime * 60 * 1000;
    private static int DELAY_MILLIS_CLOSE_IR = GlobalVariable.sStandbyTime * 60 * 1000;
    /**
     * Latest RGB image written by FeedThread and read by the brightness checks, which measure the
     * face rectangle or the image centre on this frame.
     */
    private FacePassImage mCurrentImage ;
    private static final int MSG_CAN_ISP = 3;
    private static final int DELAY_MILLIS_ISP = 200;
    /**
     * Set by onPause and onStop and cleared by onResume; both worker threads drop frames while it
     * is true instead of exiting.
     */
    private boolean isPause;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private CommandManager mCommandManager;


    /**
     * Builds the frame pipeline but does not start it: the two worker threads are only named here
     * and are started in attachView. The wake-up preview frame carries no pixel data and stands in
     * for the infrared side of a frame pair when no infrared frame will arrive.
     */
    @Inject
    RecognizePresenter(SharePreferenceHelper sharePreferenceHelper,
                       KoalaRetrofitHelper koalaRetrofitHelper,
                       BoxDataManager boxDataManager,
                       CommandManager commandManager,
                       AccountDataManager accountDataManager,
                       FaceDataManager faceDataManager,
                       BoxRetrofitHelper boxRetrofitHelper) {
        this.mSharePreferenceHelper = sharePreferenceHelper;
        this.mAccountDataManager = accountDataManager;
        this.mFaceDataManager = faceDataManager;
        this.mKoalaRetrofitHelper = koalaRetrofitHelper;
        this.mBoxDataManager = boxDataManager;
        this.mCommandManager = commandManager;
        mFrameManager = new ComplexFrameManager();
        mFrameManager.init();
        mFeedResultIRImageQueue = new ArrayBlockingQueue<>(2);
        mFeedThread = new FeedThread();
        mFeedThread.setName("FeedThread");
        mIRFilterThread = new IRFilterThread();
        mIRFilterThread.setName("IRFilterThread");
        mWakeUpPreviewData = new CameraPreviewData(null,0,0,90,true);
        mRecognizeController = new RecognizeController();
        initKoalaRetrofitHelper();
    }

    /**
     * Configures the Koala server client only when a service address has been saved, setting the
     * shared host before init so the client is built against that address; with an empty address
     * the helper is left as it is.
     */
    private void initKoalaRetrofitHelper(){
        String address = mSharePreferenceHelper.getStringValue("service_address","");
        LogUtils.d("RecognizePresenter","initKoalaRetrofitHelper: " + mKoalaRetrofitHelper.isInit() );
        if (!TextUtils.isEmpty(address)){
            AbstractUrlConstants.sKoalaHost = address;
            mKoalaRetrofitHelper.init();
        }
    }

    /**
     * Per-resume setup: refreshes infrared availability and the standby delays, shows the cached
     * lock position, requests SDK authorisation if not yet granted, and triggers remote parameter,
     * log status and remote open-door requests.
     */
    private void initData() {
        // Infrared availability is inferred from the device having more than one camera; the same
        // check is repeated on every camera open and frame so it follows camera changes.
        AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1;
        DELAY_MILLIS_STANDBY = GlobalVariable.sStandbyTime * 60 * 1000;
        DELAY_MILLIS_CLOSE_IR = GlobalVariable.sStandbyTime * 60 * 1000;
        String cachePosition = mSharePreferenceHelper.getStringValue("setting_lock_position",
                DoorApplication.getInstance().getString(R.string.setting_unknown_location));
        mView.setLockPosition(cachePosition);
        if (!FacePassAuth.getAuthStatus()) {
            FacePassHandler.getAuth("https://api-cn.faceplusplus.com", "", "");
        }
        RemoteParamsSettingManager.getInstance().sendToObtainRemoteParams();
        RemoteParamsSettingManager.getInstance().uploadLocalParams();
        Logger.getInstance().sendToObtainUploadLogStatus();
        mCommandManager.sendToRemoteOpenDoor();
    }

    @Override
    public void attachView(RecognizeActivity view, Context context) {
        super.attachView(view, context);
        EventBusUtil.register(this);
        initCamera();
        initAndroidHandler();
        mFaceDataManager.setActivity(view);
        mFaceDataManager.setFaceListener(this);
        mFeedThread.start();
        mIRFilterThread.start();
        startSyncRequest();

    }

    /**
     * Immediate account sync is started only in face mode 1; restoreFactorySettings sets the mode
     * to 0, which turns this off.
     */
    private void startSyncRequest() {
        if (1 == AbstractFaceConfig.sFaceMode){
            mAccountDataManager.startSyncRequestImmediately();
        }
    }

    /**
     * All camera open requests are serialised on this background looper, so opening a camera does
     * not block the caller and the retry and standby timers share one queue.
     */
    private void initAndroidHandler(){
        mHandlerThread = new HandlerThread("recognize-presenter");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Standby stops recognition, shows the standby view unless the password view
                    // is open, and releases both cameras; pending retries are removed first so
                    // they do not reopen a camera that standby has just closed.
                    case MSG_STANDBY:
                        LogUtils.d("TAG_CAMERA","standby status");
                        RecognizePresenter.this.onRecognize = false;
                        if (mView != null && !mView.isOpenPassword()){
                            mView.openStandByStatus();
                        }
                        removeMessages(MSG_RETRY_OPEN_RGB_CAMERA);
                        removeMessages(MSG_RETRY_OPEN_IR_CAMERA);
                        closeRGBCamera();
                        closeIRCamera();
                        break;
                    // Re-posts itself every 200 ms while the handler runs; resetISPTime starts the
                    // cycle and onPause removes it.
                    case MSG_CAN_ISP:
                        removeMessages(MSG_CAN_ISP);
                        sendEmptyMessageDelayed(MSG_CAN_ISP,DELAY_MILLIS_ISP);
                        break;
                    // Reached only when no RGB frame arrived in the 15 s since
                    // handleOpenCameraFailed, because each RGB frame removes this message.
                    case MSG_HANDLE_OPEN_CAMERA_FAILED:
                        if (mView!= null){
                            LogUtils.d("TAG_CAMERA","open RGB camera failed, In white screen status ");
                            mView.handleCameraOpenFailedView();
                        }
                        break;
                    // Reopens the RGB camera and re-arms the 8 s retry, so while frames stay
                    // absent the camera is reopened every 8 s; the first frame pushes the retry
                    // back again.
                    case MSG_RETRY_OPEN_RGB_CAMERA:
                        LogUtils.d("TAG_CAMERA"," retry open RGB camera ");
                        openRGBCamera();
                        resetStandbyTime();
                        resetRetryOpenCameraTime();
                        break;
                    // The infrared retry re-arms itself only while liveness uses method 1 or 2, so
                    // the retry loop stops once that setting is turned off.
                    case MSG_RETRY_OPEN_IR_CAMERA:
                        LogUtils.d("TAG_CAMERA"," retry open ir camera ");
                        openIRCamera();
                        resetCloseIRCameraTime();
                        if (AbstractFaceConfig.sLivenessEnable && (2 == GlobalVariable.sLiveMethod ||
                                1 == GlobalVariable.sLiveMethod)){
                            resetRetryOpenIRCameraTime();
                        }
                        break;
                    // Opens the infrared camera at 1280x960 only while liveness is enabled with
                    // method 1 or 2; otherwise the request is dropped.
                    case MSG_OPEN_IR_CAMERA:
                        AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1;
                        if (AbstractFaceConfig.sLivenessEnable && (2 == GlobalVariable.sLiveMethod ||
                                1 == GlobalVariable.sLiveMethod)){
                            LogUtils.d("TAG_CAMERA"," open ir camera! IR camera available status "
                                    + AbstractFaceConfig.sIRCameraAvailable);
                            mInfraredCameraManager.open(mView.getWindowManager(),true,1280,960);
                        }
                        break;
                    // The RGB camera is opened at the same 1280x960 size, with the flag set to
                    // false where the infrared open passes true.
                    case MSG_OPEN_RGB_CAMERA:
                        LogUtils.d("TAG_CAMERA"," open rgb camera! IR camera available status "
                                + AbstractFaceConfig.sIRCameraAvailable);
                        AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1;
                        mCameraManager.open(mView.getWindowManager(),false,1280,960);
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPush1StatusChange();
        initData();
        resetISPTime();
        resetLedTime();
        isPause = false;
        mFaceDataManager.trackDepart();
        // The camera is opened asynchronously through mHandler, so the retry timer armed just
        // after covers the case where the open yields no frames.
        openRGBCamera();
        resetStandbyTime();
        resetRetryOpenCameraTime();
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable &&
                (2 == GlobalVariable.sLiveMethod || 1 == GlobalVariable.sLiveMethod))
        {
            openIRCamera();
            resetCloseIRCameraTime();
            resetRetryOpenIRCameraTime();
        }
        // A fresh Timer is needed because onStop cancels the previous one, and a cancelled Timer
        // cannot schedule again; the clock task runs at once and then every 30 s.
        mTimer = new Timer();
        mTimerTask = new MyTimerTask(this);
        mTimer.schedule(mTimerTask,0,30 * 1000);
    }

    /**
     * Open requests only post a message; the actual open runs on the handler thread in
     * handleMessage.
     */
    private void openRGBCamera(){
        mHandler.sendEmptyMessage(MSG_OPEN_RGB_CAMERA);
    }

    private void openIRCamera(){
        mHandler.sendEmptyMessage(MSG_OPEN_IR_CAMERA);
    }

    /**
     * Releases the camera and pauses its texture view; unlike opening, this runs directly on the
     * calling thread.
     */
    private void closeRGBCamera(){
        LogUtils.d("TAG_CAMERA","closeRGBCamera ");
        mCameraManager.release();
        mView.getCameraTextureView().onPause();
    }

    private void closeIRCamera(){
        LogUtils.d("TAG_CAMERA","closeIRCamera");
        mInfraredCameraManager.release();
        mView.getInfraredCameraTextureView().onPause();
    }

    /**
     * Removes any pending standby and, when standby is enabled, arms a new one; calling it on each
     * ready face or approach keeps pushing standby further into the future.
     */
    private void resetStandbyTime(){
        mHandler.removeMessages(MSG_STANDBY);
        if (GlobalVariable.sStandByEnable) {
            mHandler.sendEmptyMessageDelayed(MSG_STANDBY, DELAY_MILLIS_STANDBY);
        }
    }

    /**
     * Same push-back pattern as standby, using the infrared delay and the standby enable flag.
     */
    private void resetCloseIRCameraTime(){
        mHandler.removeMessages(MSG_CLOSE_IR);
        if (GlobalVariable.sStandByEnable)
        {
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_IR, DELAY_MILLIS_CLOSE_IR);
        }
    }

    /**
     * Restarts the 200 ms cycle immediately, dropping any pending instance so only one copy
     * circulates.
     */
    private void resetISPTime(){
        mHandler.removeMessages(MSG_CAN_ISP);
        mHandler.sendEmptyMessage(MSG_CAN_ISP);
    }

    /**
     * Arms the 15 s failure check; only the RGB frame callback cancels it, so an RGB camera that
     * never delivers a frame leads to the failure view.
     */
    private void handleOpenCameraFailed(){
        mHandler.removeMessages(MSG_HANDLE_OPEN_CAMERA_FAILED);
        mHandler.sendEmptyMessageDelayed(MSG_HANDLE_OPEN_CAMERA_FAILED,
                DELAY_MILLIS_HANDLE_OPEN_CAMERA_FAILED);
    }

    /**
     * Replaces any pending RGB retry with one 8 s out; each RGB frame calls this, so the retry
     * fires only after 8 s without frames.
     */
    private void resetRetryOpenCameraTime(){
        mHandler.removeMessages(MSG_RETRY_OPEN_RGB_CAMERA);
        mHandler.sendEmptyMessageDelayed(MSG_RETRY_OPEN_RGB_CAMERA,DELAY_MILLIS_RETRY_OPEN_CAMERA);
    }

    private void resetRetryOpenIRCameraTime(){
        mHandler.removeMessages(MSG_RETRY_OPEN_IR_CAMERA);
        mHandler.sendEmptyMessageDelayed(MSG_RETRY_OPEN_IR_CAMERA,DELAY_MILLIS_RETRY_OPEN_CAMERA);
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        if (mView != null){
            mView.drawFaceFrame(null);
        }
        // Closing both cameras stops new frames, but frames already queued in the frame manager
        // still reach FeedThread, which discards them because isPause is set.
        closeIRCamera();
        closeRGBCamera();
        // Removing the open and retry messages after closing prevents a queued open from
        // restarting a camera during pause.
        mHandler.removeMessages(MSG_STANDBY);
        mHandler.removeMessages(MSG_CLOSE_IR);
        mHandler.removeMessages(MSG_CAN_ISP);
        mHandler.removeMessages(MSG_CLOSE_IR);
        mHandler.removeMessages(MSG_HANDLE_OPEN_CAMERA_FAILED);
        mHandler.removeMessages(MSG_RETRY_OPEN_RGB_CAMERA);
        mHandler.removeMessages(MSG_RETRY_OPEN_IR_CAMERA);
        mHandler.removeMessages(MSG_OPEN_IR_CAMERA);
        mHandler.removeMessages(MSG_OPEN_RGB_CAMERA);
    }

    @Override
    public void onStop() {
        isPause = true;
        super.onStop();
        if (mTimer != null){
            mTimer.cancel();
        }
        if (mView != null){
            mView.drawFaceFrame(null);
        }
        mCommandManager.changeLedLightStatus(false);
        mCommandManager.closeRemindLight();
        unRegisterPush1StatusChange();
    }


    @Override
    public void detachView() {
        if (mHumanFarAwayHandle != null){
            mHumanFarAwayHandle.removeCallbacksAndMessages(null);
        }
        if (mLedHandle != null){
            mLedHandle.removeCallbacksAndMessages(null);
        }
        if (mPreventStrikeAlarmHandle != null){
            mPreventStrikeAlarmHandle.removeCallbacksAndMessages(null);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mFeedThread.interrupt();
        mIRFilterThread.interrupt();
        mFaceDataManager.onDestroy();
        EventBusUtil.unregister(this);
        mFaceDataManager.setFaceListener(null);
        super.detachView();
    }

    /**
     * Creates one manager per camera, each bound to its own texture view and frame listener; the
     * listeners feed the shared frame manager that pairs RGB and infrared frames.
     */
    private void initCamera() {
        mCameraManager = new CameraManager();
        mCameraManager.setListener(mCameraListener);
        mCameraManager.setTextureView(mView.getCameraTextureView());
        mInfraredCameraManager = new CameraManager();
        mInfraredCameraManager.setListener(mInfraredCameraListener);
        mInfraredCameraManager.setTextureView(mView.getInfraredCameraTextureView());
        ImageLoaderManager.initImageLoader(mContext);
    }

    /**
     * Runs for every RGB frame and also acts as the camera health signal: a frame cancels the
     * failure timer, pushes back the retry and leaves standby.
     */
    private CameraManager.CameraListener mCameraListener = new CameraManager.CameraListener() {

        @Override
        public void onPictureTaken(CameraPreviewData cameraPreviewData) {
            AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1;
            // Arriving here proves the RGB camera works, so the pending 15 s failure view is
            // dropped.
            mHandler.removeMessages(MSG_HANDLE_OPEN_CAMERA_FAILED);
            resetRetryOpenCameraTime();
            // A frame during standby means the camera was reopened, so the standby view is
            // removed.
            if (mView != null && mView.isOnStandby()){
                mView.cancelStandByStatus();
            }
            mFrameManager.addRgbFrame(cameraPreviewData);
            // When liveness is off, or the infrared camera is idle, no infrared frame will come,
            // so the empty wake-up frame is added as the infrared half and the frame manager can
            // still form pairs; FeedThread then sees an infrared frame with no data.
            if (!AbstractFaceConfig.sLivenessEnable ||
                    (AbstractFaceConfig.sLivenessEnable && CameraManager.CameraState.IDEL ==
                            mInfraredCameraManager.getCameraState())) {
                mFrameManager.addInfraFrame(mWakeUpPreviewData);
            }
        }

    };

    /**
     * Each infrared frame pushes back the infrared retry; frames are passed to the frame manager
     * only while liveness is enabled.
     */
    private CameraManager.CameraListener mInfraredCameraListener = new CameraManager.CameraListener() {

        @Override
        public void onPictureTaken(CameraPreviewData cameraPreviewData) {
            AbstractFaceConfig.sIRCameraAvailable = Camera.getNumberOfCameras() > 1;
            resetRetryOpenIRCameraTime();
            if (AbstractFaceConfig.sLivenessEnable) {
                mFrameManager.addInfraFrame(cameraPreviewData);
            }
        }

    };
    
    public void openDoor(){
    }

    public void openDoorTS(){
        mCommandManager.openDoorTS();
    }

    public void PlayopenDoorSoundTS(){
        mCommandManager.sendToPlayOpenDoorSoundMessage();
    }

    public void openGreenLightTS(){
        mCommandManager.openGreenLight();
    }
    public void openRedLightTS(){
        mCommandManager.openRedLight();
    }
    public void pwdOpenDoor() {
        isPwdOpenDoor = true;
    }

    /**
     * Builds a record from the frame with no person, a fixed subject name and the current time,
     * and uploads it with up to 3 retries when the network is reachable, otherwise stores it for
     * later. Exceptions, including image construction failures, are only printed.
     */
    private void captureAndUpload(CameraPreviewData cameraFrame) {
        try {
            FacePassImage image = new FacePassImage(cameraFrame.nv21Data, cameraFrame.width,
                    cameraFrame.height, 90, 0);
            Subject subject = new Subject();
            subject.setName(DoorApplication.getInstance().getString(R.string.use_password_open_door));
            KoalaRecognizeRecord record = new KoalaRecognizeRecord(null,image,subject,
                    System.currentTimeMillis(),"",0f,0,0f,2);
            LogUtils.d(TAG,"密码开门 " + record.toString());
            if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())){
                // The retry limit is set only on the upload path; saved records keep whatever
                // limit the record starts with.
                record.setRetryUpperLimit(3);
                KoalaLogManager.getInstance().uploadRecord(record);
            }else {
               KoalaLogManager.getInstance().saveRecord(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as captureAndUpload, differing only in the last record constructor argument (3
     * instead of 2) and the log text.
     */
    private void captureAndUploadRemoteOpenDoorRecord(CameraPreviewData cameraFrame) {
        try {
            FacePassImage image = new FacePassImage(cameraFrame.nv21Data, cameraFrame.width,
                    cameraFrame.height, 90, 0);
            Subject subject = new Subject();
            subject.setName(DoorApplication.getInstance().getString(R.string.use_password_open_door));
            KoalaRecognizeRecord record = new KoalaRecognizeRecord(null,image,subject,
                    System.currentTimeMillis(),"",0f,0,0f,3);
            LogUtils.d(TAG,"远程开门 " + record.toString());
            if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())){
                record.setRetryUpperLimit(3);
                KoalaLogManager.getInstance().uploadRecord(record);
            }else {
               KoalaLogManager.getInstance().saveRecord(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closePasswordView() {
        String cachePosition = mSharePreferenceHelper.getStringValue("setting_lock_position",
                DoorApplication.getInstance().getString(R.string.setting_unknown_location));
        mView.setLockPosition(cachePosition);
    }

    /**
     * Ends the current track and, when the result has faces, clears the SDK state for the first
     * face's track id so the same face can be processed again; a null result throws inside the try
     * and is only logged.
     */
    private void resetFaceImage(FacePassDetectionResult faceDetectResult) {
        try {
            mFaceDataManager.trackDepart();
            FacePassFace[] faceRectList = faceDetectResult.faceList;
            if (faceRectList.length > 0) {
                mFaceDataManager.facePassHandlerDecodeResponseVirtual(faceRectList[0].trackId);
                mFaceDataManager.resetFacePassMessage(faceRectList[0].trackId);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG,e,"==reset message==");
        }
    }

    /**
     * Measures brightness in the centre area of the latest frame and starts the timed LED when it
     * is below the threshold; used when no face is found.
     */
    private void openLedByCenterArea() {
        FacePassRect focus = FaceUtils.getCentralRect(mCurrentImage.width,
                mCurrentImage.height);
        int centralBrightness = FaceUtils.getBrightness(mCurrentImage, focus);
        if (isDark(centralBrightness)) {
            openLedDuringFixTimes();
        }
    }

    /**
     * If the LED is already on it just extends the 5 s timer, so the light stays on while faces
     * keep arriving; otherwise it turns on only when the face area is dark.
     */
    private void openLedByFaceArea(int curBrightness) {
        if (mCommandManager.getLedStatus()) {
            resetLedTime();
        } else {
            if (isDark(curBrightness)) {
                openLedDuringFixTimes();
            }
        }
    }

    /**
     * Decides whether a feed result should go on to the infrared or recognize stage; it returns
     * true only when faces exist, the largest face is a new or changed track, and the SDK attached
     * a message. Every false path also updates UI, LED or track state as a side effect.
     */
    private boolean resolveFeedFrameResult(FaceRecognizeBean recognizeBean){
        if (recognizeBean == null){
            LogUtils.d(TAG,"FaceRecognizeBean is null ");
            return false;
        }
        FacePassDetectionResult detectionResult = recognizeBean.detectionResult;
        if (detectionResult != null && detectionResult.faceList != null &&
                detectionResult.faceList.length != 0){
            // Any frame with faces resets the miss count, so the no-face cleanup below needs
            // consecutive misses.
            mTrackMissCount = 0;
            FacePassFace[] facePassFaces = detectionResult.faceList;
            FacePassFace maxFace = FaceUtils.getMaxFace(facePassFaces);
            // getMaxFace can return null even for a non-empty list, which is handled like an empty
            // frame.
            if (maxFace == null){
                mFaceDataManager.trackDepart();
                if ( mView != null) {
                    mView.drawFaceFrame(null);
                }
                LogUtils.d("TAG_RECOGNIZE","resolveFeedFrameResult face list is 0 ");
                recognizeBean.message = "no face";
                recognizeBean.log();
                return false;
            }
            // The listener is restored here if something cleared it, so recognition callbacks keep
            // reaching this presenter.
            if (mFaceDataManager.getFaceListener() == null) {
                mFaceDataManager.setFaceListener(this);
            }
            int curBrightness = FaceUtils.getBrightness(mCurrentImage, maxFace.rect);
            if (AbstractFaceConfig.sShowTrackLog){
                showFaceAttributes(maxFace);
            }
            // A changed track id resets the infrared miss counter, so the face-to-camera hint
            // below can appear again for a new person.
            mRecognizeController.updateTrackId(maxFace.trackId);
            // A face already handled with the same tracker id is skipped, keeping one recognition
            // per track; its id is stored on the bean for logging.
            if (mFaceDataManager.isFaceStillInScreenAndTrackerIDNotChanged
                    (maxFace)){
                LogUtils.d("TAG_RECOGNIZE","still in screen trackID" + maxFace.trackId);
                recognizeBean.trackId = maxFace.trackId;
                return false;
            }
            // LED and track handling run only for faces that are new to the tracker, after the
            // same-track check above.
            openLedByFaceArea(curBrightness);
            mFaceDataManager.trackDepart();
            if (detectionResult.message == null || detectionResult.message.length == 0){
                // The face must exceed the minimum size by 10 in both directions: with a minimum
                // size of 100, a 109-pixel width is too small and 110 passes.
                if ((maxFace.rect.right - maxFace.rect.left < AbstractFaceConfig.sMinFaceSize + 10) ||
                        (maxFace.rect.bottom - maxFace.rect.top < AbstractFaceConfig.sMinFaceSize + 10)){
                    String tooSmall = LanguageManager.getInstance().getInternationalString
                            ("KSP_REMIND_FACE_TOO_SMALL",R.string.remind_face_too_small);
                    onResponseMsg(tooSmall);
                    LogUtils.d("TAG_RECOGNIZE"," RGB no message ,face is too small !");
                    mRecognizeController.reset();
                    return false;
                }
                // The face-to-camera hint is shown only while no infrared miss has been counted
                // for this track, so it does not overwrite the infrared hint.
                if (mRecognizeController.getIRCounter() == 0){
                    onResponseMsg(LanguageManager.getInstance().getInternationalString
                            ("KSP_REMIND_FACE_TO_CAMERA",R.string.remind_face_to_camera));
                }
                logFaceAttributes(maxFace);
                LogUtils.d("TAG_RECOGNIZE"," RGB no message ");
                recognizeBean.message = "no message";
                recognizeBean.log();
                return false;
            }
            LogUtils.d("TAG_RECOGNIZE","RGB have message " + maxFace.trackId);
            return  true;
        }else {
            // Missed frames are counted, and only the sixth consecutive miss and later ones clear
            // the UI, so brief detection gaps do not make the face frame flicker.
            mTrackMissCount++;
            // With the threshold of 6, misses 1 to 5 return here with the UI untouched.
            if (mTrackMissCount < TRACK_MISSING_THRESHOLD){
                return false;
            }
            // The centre-brightness LED check runs only while the microwave sensor has reported
            // someone nearby within the last 3 s.
            if (isHumanApproach){
                openLedByCenterArea();
            }
            if (mView != null) {
                mView.drawFaceFrame(null);
                mView.showNormalityView();
                mView.dismissRemindView();
            }
            if (AbstractFaceConfig.sShowTrackLog) {
                FacePassRect focus = FaceUtils.getCentralRect(mCurrentImage.width, mCurrentImage.height);
                int centralBrightness = FaceUtils.getBrightness(mCurrentImage, focus);
                EventBusUtil.post(new RecognizeMessageEvent("centerBrightness:" + centralBrightness));
            }
            mFaceDataManager.trackDepart();
            mRecognizeController.reset();
            // The remind light is turned off on every 25th consecutive miss (25, 50, ...), not on
            // each frame.
            if (mTrackMissCount % 25 == 0){
                mCommandManager.closeRemindLight();
            }
        }
        return false;
    }

    private void handleCamera(){
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable &&
                CameraManager.CameraState.IDEL ==
                        mInfraredCameraManager.getCameraState() && !isPause){
            openIRCamera();
        }
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable){
            resetCloseIRCameraTime();
        }
    }

    /**
     * Stops recognition while the password view is open; FeedThread also skips frames while that
     * view is open.
     */
    public void onClickPassword() {
        onRecognize = false;
        mFaceDataManager.trackDepart();
        mView.drawFaceFrame(null);
    }

    /**
     * Resuming recognition restarts the standby and infrared timers, since no face traffic pushed
     * them back while paused.
     */
    public void onContinueRecognize() {
        onRecognize = true;
        resetStandbyTime();
        resetCloseIRCameraTime();
    }

    /**
     * Reopens only cameras that are idle, and arms the failure and retry timers for a reopened RGB
     * camera so a failed open is still caught.
     */
    public void onClickStandbyView(){
        LogUtils.d("TAG_CAMERA","click cancel standby!");
        onRecognize = true;
        resetStandbyTime();
        if (CameraManager.CameraState.IDEL == mCameraManager.getCameraState())
        {
            openRGBCamera();
            handleOpenCameraFailed();
            resetRetryOpenCameraTime();
        }
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable &&
                CameraManager.CameraState.IDEL ==
                        mInfraredCameraManager.getCameraState() && (2 ==
                GlobalVariable.sLiveMethod || 1 == GlobalVariable.sLiveMethod))
        {
            openIRCamera();
            resetCloseIRCameraTime();
            resetRetryOpenIRCameraTime();
        }
    }

    /**
     * Builds the track id, size, pose, blur and face brightness text for the debug overlay and
     * log; brightness is omitted when measuring it failed, since it keeps the value -1.
     */
    private void showFaceAttributes(FacePassFace face) {
        int faceBrightness = -1;
        try {
            faceBrightness = FaceUtils.getBrightness(mCurrentImage, face.rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" trackId: ");
        builder.append(face.trackId);
        builder.append("\n");
        if (face.rect != null) {
            builder.append(" size: ");
            builder.append(String.valueOf(face.rect.right - face.rect.left) + " " +
                    String.valueOf(face.rect.bottom - face.rect.top));
            builder.append("\n");
        }
        if (face.pose != null) {
            builder.append(" yaw: ");
            builder.append(face.pose.yaw);
            builder.append("\n");
            builder.append(" pitch: ");
            builder.append(face.pose.pitch);
            builder.append("\n");
            builder.append(" roll: ");
            builder.append(face.pose.roll);
            builder.append("\n");
        }
        builder.append(" blur: ");
        builder.append(face.blur);
        builder.append("\n");
        if (faceBrightness != -1) {
            builder.append(" faceBrightness: ");
            builder.append(faceBrightness);
            builder.append("\n");
        }
        LogUtils.d("FACE_ATTRIBUTES","showFaceAttributes: " + builder.toString());
        EventBusUtil.post(new RecognizeMessageEvent(builder.toString()));
    }

    /**
     * Logs the same attributes as showFaceAttributes without brightness and without posting to the
     * UI; called for faces that reach the no-message branch.
     */
    public void logFaceAttributes(FacePassFace face) {

        StringBuilder builder = new StringBuilder();
        builder.append(" trackId: ");
        builder.append(face.trackId);
        builder.append("\n");
        if (face.rect != null) {
            builder.append(" size: ");
            builder.append(String.valueOf(face.rect.right - face.rect.left) + " " +
                    String.valueOf(face.rect.bottom - face.rect.top));
            builder.append("\n");
        }
        if (face.pose != null) {
            builder.append(" yaw: ");
            builder.append(face.pose.yaw);
            builder.append("\n");
            builder.append(" pitch: ");
            builder.append(face.pose.pitch);
            builder.append("\n");
            builder.append(" roll: ");
            builder.append(face.pose.roll);
            builder.append("\n");
        }
        builder.append(" blur: ");
        builder.append(face.blur);
        builder.append("\n");
        LogUtils.d("FACE_ATTRIBUTES","FaceAttributes: " + builder.toString());
    }

    /**
     * When the command manager accepts the tamper report, the alarm view is shown and cleared 10 s
     * later by mPreventStrikeAlarmHandle.
     */
    public void postDismantleMessage(boolean isDismantle) {
        boolean result = mCommandManager.postDismantleMessage(isDismantle);
        if (result) {
            mPreventStrikeAlarmHandle.sendEmptyMessageDelayed(0,10000);
            mView.preventStrikeAlarm(true);
        }
    }

    /**
     * Each call pushes the far-away timer 3 s out, so isHumanApproach stays true until 3 s after
     * the last approach signal.
     */
    public void onHumanApproach() {
        mHumanFarAwayHandle.removeMessages(0);
        mHumanFarAwayHandle.sendEmptyMessageDelayed(0, 3000);
        if (!isHumanApproach) {
            isHumanApproach = true;
        }
        // Cameras are reopened only when idle and the view is in standby, so approaches during
        // normal operation only refresh the timers.
        if (CameraManager.CameraState.IDEL == mCameraManager.getCameraState() && mView != null
                && mView.isOnStandby())
        {
            LogUtils.d("TAG_CAMERA","onHumanApproach open RGB camera !");
            openRGBCamera();
            resetRetryOpenCameraTime();
            handleOpenCameraFailed();
        }
        if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable &&
                CameraManager.CameraState.IDEL ==
                        mInfraredCameraManager.getCameraState() && mView != null &&
                mView.isOnStandby() && (2 == GlobalVariable.sLiveMethod || 1 ==
                GlobalVariable.sLiveMethod))
        {
            LogUtils.d("TAG_CAMERA","onHumanApproach open IR camera !");
            openIRCamera();
            resetRetryOpenIRCameraTime();
        }
        onRecognize = true;
        resetStandbyTime();
        resetCloseIRCameraTime();
    }

    /**
     * A value strictly below the threshold counts as dark: with a threshold of 60, 59 is dark and
     * 60 is not.
     */
    private boolean isDark(int centralBrightness) {
        return centralBrightness < AbstractFaceConfig.sLedThreshold;
    }

    /**
     * Replaces any pending LED-off message with one 5 s out; the message turns off both the LED
     * and the remind light.
     */
    private void resetLedTime() {
        mLedHandle.removeMessages(0);
        mLedHandle.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Arms the off timer before switching the LED on, so every switch-on is followed by a
     * switch-off 5 s after the last reset.
     */
    private void openLedDuringFixTimes() {
        resetLedTime();
        mCommandManager.changeLedLightStatus(true);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThresholdChangeEvent(ThresholdChangeEvent event) {
        if(mFaceDataManager != null) {
            mFaceDataManager.resetFacePassConfig();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onIPAddressChangeEvent(IPAddressChangeEvent event) {
        LogUtils.d("RecognizePresenter","ip changed");
        String lock_position =mSharePreferenceHelper.getStringValue("setting_lock_position");
        String phone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        String contract = mSharePreferenceHelper.getStringValue("setting_principal_name");
        // The settings store may hold a placeholder key string instead of a value, which is
        // treated as empty.
        if ("setting_principal_phone_default_null".equals(phone) || TextUtils.isEmpty(phone)){
            phone ="";
        }
        if ("setting_principal_name_default_null".equals(contract) || TextUtils.isEmpty(contract)){
            contract = "";
        }
        // A lock position is required for the request, so without one the pad info is not sent and
        // sSetPadInfo is left unchanged.
        if (TextUtils.isEmpty(lock_position)){
            LogUtils.d(TAG,"ip changed! set pad info fail 01 !");
            return;
        }
        final String uuid = AppUtil.getDeviceToken();
        // The request is asynchronous; the callbacks run later and update the shared sSetPadInfo
        // flag.
        mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(uuid,
                AbstractFaceConfig.sFaceMode == 1? uuid : mBoxDataManager.getSelectBox().getToken(), lock_position,
                contract, phone).enqueue(new retrofit2.Callback<BaseKoalaResponse<KoalaSetLockInfoResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response) {
                LogUtils.d(TAG,"set pad info response" + uuid);
                // A 301 or 302 redirect is treated as a lost session: after a successful login the
                // whole method runs again, and a failed login closes all activities and opens
                // settings.
                if (response.code() == 301 || response.code() == 302){
                    mAccountDataManager.requestLogin(mView, new AccountDataManager.LoginRequestFinishListener() {
                        @Override
                        public void onLoginSuccess() {
                            onIPAddressChangeEvent(null);
                        }

                        @Override
                        public void onLoginFailed() {
                            DoorApplication.getInstance().finishAllActivity();
                            SettingActivity.startNewTaskActivity(DoorApplication.getInstance());
                        }
                    });
                    return;
                }
                // Only HTTP success with a body whose code is 0 marks pad info as set; any other
                // response clears the flag and shows the HTTP message.
                if (response != null && response.isSuccessful() && response.body() != null &&
                        response.body().getCode() == 0){
                    GlobalVariable.sSetPadInfo = true;
                    LogUtils.d(TAG,"ip changed! set pad info success !");
                }else {
                    GlobalVariable.sSetPadInfo = false;
                    if (mView != null){
                        mView.showError(response.message());
                    }
                    LogUtils.d(TAG,"ip changed! set pad info fail 02 !");
                }
            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Throwable t) {
                t.printStackTrace();
                LogUtils.d(TAG,"set pad info failed 03 " + uuid);
            }
        });
    }


    @Override
    public void onAttack() {
        if (mView != null) {
            mView.setAttack();
        }
        mCommandManager.openRedLight();
    }

    @Override
    public void onErrorMessage(String message) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.setErrorMsg(message);
        }
        mCommandManager.openRedLight();
    }

    @Override
    public void onResponseMsg(String message) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.setRecognizeMessage(message);
        }
    }

    @Override
    public void onStranger() {
        if (mView != null && !mCommandManager.isRing()) {
            mView.setStrangeMessage();
        }
        mCommandManager.openRedLight();
    }

    @Override
    public void onGetResponsePerson(PersonBean person) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.setAuthentication(person, null);
        }
    }

    @Override
    public void onPersonLeave() {
        if (mView != null && !mCommandManager.isRing()) {
            mView.showNormalityView();
        }
    }

    @Override
    public void onGetPromptAvatarUrl(String url, Drawable avatar) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.onGetPromptAvatarUrl(url, avatar);
        }
    }

    @Override
    public void onGetYellowAvatarUrl(String url, Drawable avatar) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.onGetYellowAvatarUrl(url, avatar);
        }
    }

    @Override
    public void onYellowWarning(PersonBean person) {
        if (mView != null && !mCommandManager.isRing()) {
            mView.setYellowAuthentication(person, null);
        }
        mCommandManager.openRedLight();
    }

    public void restoreFactorySettings() {
        EventBusUtil.post(new ResetFactoryEvent());
        AbstractFaceConfig.sFaceMode =0;
        LogUtils.d("TAG_CLEAR_CACHE","restoreFactorySettings 手点恢复出厂");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRemoteParamsChanged(RemoteParamsChangedEvent event){
        int type = event.getChangeType();
        switch (type){
            case 1:
                if (AbstractFaceConfig.sLivenessEnable && (2 == GlobalVariable.sLiveMethod ||
                        1 == GlobalVariable.sLiveMethod)){
                    LogUtils.d(TAG,"onRemoteParamsChanged: open ir camera");
                    openIRCamera();
                    resetCloseIRCameraTime();
                    resetRetryOpenIRCameraTime();
                    if (mView != null){
                        mView.updateDebugInfo();
                    }
                }else {
                    LogUtils.d(TAG,"onRemoteParamsChanged: close ir camera");
                    mHandler.removeMessages(MSG_CLOSE_IR);
                    mHandler.removeMessages(MSG_RETRY_OPEN_IR_CAMERA);
                    closeIRCamera();
                    if (mView != null){
                        mView.updateDebugInfo();
                    }
                }
                break;
            case 2:
                if (mView != null){
                    LogUtils.d(TAG,"onRemoteParamsChanged: close debug");
                    mView.updateDebugInfo();
                }
                break;
            case 3:
                if (mView != null) {
                    String cachePosition = mSharePreferenceHelper.getStringValue("setting_lock_position",
                            DoorApplication.getInstance().getString(R.string.setting_unknown_location));
                    mView.setLockPosition(cachePosition);
                }
                break;
        }
    }

    @Override
    public void onPush1StatusChange(int status) {

    }

    @Override
    public void onPush2StatusChange(int status) {
        if (status == 1) {
            try {

                if (GlobalVariable.sFireEnable) {
                    LogUtils.d(TAG,"fire open enable!");
                    mView.closePasswordView();
                }else {
                    LogUtils.d(TAG,"fire open disable!");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onMicroWaveStatusChange(int status) {
        if (status == 1) {
            try {
                onHumanApproach();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registered in onResume and cleared in onStop, so sensor pushes reach this presenter only
     * between those calls.
     */
    public void registerPush1StatusChange(){
        mCommandManager.setPush1StatusChangedListener(this);
    }

    public void unRegisterPush1StatusChange(){
        mCommandManager.setPush1StatusChangedListener(null);
    }

    /**
     * Counts infrared checks that gave no usable result for the current track id;
     * resolveFeedFrameResult uses a zero count to decide whether to show the face-to-camera hint,
     * and IRFilterThread resets it after a successful check.
     */
    private static class RecognizeController {

        private long trackId;
        private int irNoMessageCounter;

        /**
         * The counter is cleared only when the id changes, so repeated frames of the same face
         * keep accumulating misses.
         */
        public void updateTrackId(long trackId){
            if (this.trackId != trackId){
                this.trackId = trackId;
                irNoMessageCounter = 0;
            }
        }

        public int getIRCounter(){
            return irNoMessageCounter;
        }

        public void accumulateIRNoMessageCounter(){
            irNoMessageCounter ++;
        }

        public void reset(){
            this.trackId = 0;
            irNoMessageCounter = 0;
        }
    }

    /**
     * Second pipeline stage: takes beans that passed the RGB stage, runs the infrared liveness
     * filter on the paired infrared frame, and adds the bean to the recognize queue only when the
     * filter returns a result with a message.
     */
    private class IRFilterThread extends Thread{

        private boolean isInterrupted;

        @Override
        public void run() {
            // The loop ends when the view goes away or interrupt sets the flag; take blocks until
            // a bean arrives.
            while (RecognizePresenter.this.mView != null &&
                    !RecognizePresenter.this.mView.isDestroyed() && !isInterrupted){
                FacePassDetectionResult detectionResult;
                CameraPreviewData IRCameraPreviewData;
                FaceRecognizeBean recognizeBean;
                try {
                     // An interrupt breaks the blocking take; continue goes back to the loop
                     // condition, which sees the flag set by interrupt and exits.
                     recognizeBean = mFeedResultIRImageQueue.take();
                } catch (InterruptedException e) {
                    LogUtils.d("TAG_RECOGNIZE"," IRFilterThread interrupted ");
                    continue;
                }
                if (recognizeBean == null){
                    LogUtils.d("TAG_RECOGNIZE","FaceRecognizeBean is null ! ");
                    continue;
                }
                Pair<FacePassDetectionResult, CameraPreviewData> pairResult = new Pair<>(
                        recognizeBean.detectionResult,recognizeBean.IRCameraPreviewData);
                // Beans queued before a pause or before the password view opened are dropped here,
                // and their track is reset so the face can be processed again later.
                if (isPause || (RecognizePresenter.this.mView != null && mView.isOpenPassword())) {
                    resetFaceImage(pairResult.first);
                    LogUtils.d("TAG_RECOGNIZE"," IRFilterThread is pause or is open password! ");
                    recognizeBean.message = "IRFilterThread is pause or is open password!";
                    recognizeBean.log();
                    continue;
                }
                detectionResult = pairResult.first;
                IRCameraPreviewData = pairResult.second;
                // Without a message there is nothing to filter, so the track is reset and the miss
                // counter raised, which suppresses the face-to-camera hint for this track.
                if (detectionResult == null || detectionResult.message == null || detectionResult.message.length == 0){
                    resetFaceImage(detectionResult);
                    mRecognizeController.accumulateIRNoMessageCounter();
                    recognizeBean.message = "detect result is null!";
                    recognizeBean.log();
                    continue;
                }
                LogUtils.d("TAG_RECOGNIZE","IRFilterThread make IR image ");
                FacePassImage image;
                try {
                    image = new FacePassImage(IRCameraPreviewData.nv21Data,IRCameraPreviewData.width,
                            IRCameraPreviewData.height,90,0);
                } catch (FacePassException e) {
                    e.printStackTrace();
                    LogUtils.d("TAG_RECOGNIZE","IRFilterThread facepass exception ");
                    recognizeBean.message = "IRFilterThread facepass exception";
                    recognizeBean.log();
                    resetFaceImage(detectionResult);
                    continue;
                }
                // While the SDK is flagged for release, no filter call is made and the track is
                // reset so the face is retried later.
                if (GlobalVariable.sFacePassReleaseAtomic.get()){
                    LogUtils.d("TAG_RECOGNIZE","need to release face pass! not execute ir filter");
                    recognizeBean.message = "need to release face pass! not execute ir filter";
                    recognizeBean.log();
                    resetFaceImage(detectionResult);
                    continue;
                }
                recognizeBean.startIRFilterTime = System.currentTimeMillis();
                // Start and end times are stored on the bean for its timing log.
                FacePassDetectionResult detectionResultNew = mFaceDataManager.
                        feedIRFilter(image,detectionResult);
                recognizeBean.endIRFilterTime = System.currentTimeMillis();
                // A null result and an empty message are both counted as a missing infrared frame:
                // the user is told, the counter rises and the track is reset for another try.
                if (detectionResultNew == null){
                    String noIRFrame = LanguageManager.getInstance().getInternationalString
                            ("KSP_REMIND_NO_IR_FRAME",R.string.remind_no_ir_frame);
                    onResponseMsg(noIRFrame);
                    mRecognizeController.accumulateIRNoMessageCounter();
                    resetFaceImage(detectionResult);
                    LogUtils.d("TAG_RECOGNIZE","IRFilterThread detection new result is null ");
                    recognizeBean.message = "RFilterThread detection new result is null";
                    recognizeBean.log();
                    continue;
                }
                if (detectionResultNew.message == null || detectionResultNew.message.length == 0){
                    LogUtils.d("TAG_RECOGNIZE","IRFilterThread detectionResultNew message length is 0 ");
                    String noIRFrame = LanguageManager.getInstance().getInternationalString
                            ("KSP_REMIND_NO_IR_FRAME",R.string.remind_no_ir_frame);
                    onResponseMsg(noIRFrame);
                    mRecognizeController.accumulateIRNoMessageCounter();
                    resetFaceImage(detectionResult);
                    recognizeBean.message = "IRFilterThread detectionResultNew message length is 0";
                    recognizeBean.log();
                    continue;
                }
                // On success the counter is cleared and the filtered result replaces the RGB
                // result before the bean is queued for recognition.
                mRecognizeController.reset();
                recognizeBean.detectionResult = detectionResultNew;
                mFaceDataManager.addRecognizeQueue(recognizeBean);
            }
        }

        @Override
        public void interrupt() {
            isInterrupted = true;
            super.interrupt();
        }
    }

    /**
     * First pipeline stage: takes RGB and infrared frame pairs, handles pending door-open uploads,
     * feeds the RGB image to the SDK, draws the largest face and routes ready results either to
     * the infrared queue or directly to recognition.
     */
    private class FeedThread extends Thread{

        private boolean isInterrupted;

        @Override
        public void run() {
            while (RecognizePresenter.this.mView != null &&
                    !RecognizePresenter.this.mView.isDestroyed() && !isInterrupted){
                Pair<CameraPreviewData, CameraPreviewData> cFrame = null;
                try {
                    // On interrupt cFrame stays null and the null check below skips the pass; the
                    // loop condition then sees the flag and exits.
                    cFrame = mFrameManager.takeComplexFrame();
                } catch (InterruptedException e) {
                    LogUtils.d("TAG_RECOGNIZE","FeedThread is interrupted !");
                }
                // Paused frames are dropped before the upload flags are checked, so a password or
                // remote open during pause is uploaded with the first frame after resume.
                if (isPause) {
                    LogUtils.d("TAG_RECOGNIZE","is in pause status !");
                    continue;
                }
                if (cFrame == null || cFrame.first == null) {
                    LogUtils.d("TAG_RECOGNIZE"," cFrame is null ");
                    continue;
                }
                // Pending uploads are handled before the password and recognition checks, so they
                // use the next available frame even while recognition is paused.
                if (isPwdOpenDoor) {
                    isPwdOpenDoor = false;
                    captureAndUpload(cFrame.first);
                }
                if (GlobalVariable.sRemoteOpenDoor){
                    GlobalVariable.sRemoteOpenDoor = false;
                    LogUtils.d(TAG,"upload remote open door record!");
                    captureAndUploadRemoteOpenDoorRecord(cFrame.first);
                }
                // While the password view is open frames are dropped without ending the track; the
                // not-recognizing case below also ends the track.
                if (mView != null && mView.isOpenPassword()) {
                    LogUtils.d("TAG_RECOGNIZE","is open password !");
                    continue;
                }
                // With recognition paused, the track is ended on every frame so no stale face
                // survives until recognition resumes.
                if (!onRecognize){
                    mFaceDataManager.trackDepart();
                    LogUtils.d("TAG_RECOGNIZE","is not onRecognize !");
                    continue;
                }
                FacePassImage image;
                try {
                    image = new FacePassImage(cFrame.first.nv21Data, cFrame.first.width,
                            cFrame.first.height, 90, 0);
                    // The image is published for brightness checks before detection, so checks for
                    // this frame measure this frame.
                    mCurrentImage = image;
                } catch (FacePassException e) {
                    LogUtils.d("TAG_RECOGNIZE","FeedThread FacePassException");
                    continue;
                }
                if (GlobalVariable.sFacePassReleaseAtomic.get()){
                    LogUtils.d("TAG_RECOGNIZE","need to release face pass! not execute feed frame");
                    continue;
                }
                FaceRecognizeBean recognizeBean = FaceRecognizeBean.newInstance();
                recognizeBean.startFeedFrame = System.currentTimeMillis();
                FacePassDetectionResult detectionResult = mFaceDataManager.feedFrame(image);
                recognizeBean.endFeedFrameTime = System.currentTimeMillis();
                // Only the largest face is drawn, matching the face that resolveFeedFrameResult
                // goes on to judge.
                if (detectionResult != null && detectionResult.faceList.length > 0){
                    FacePassFace maxFace = FaceUtils.getMaxFace(detectionResult.faceList);
                    if (mView != null)
                    {
                        FacePassFace[] faceRectList = new FacePassFace[]{maxFace};
                        mView.drawFaceFrame(faceRectList);
                    }
                }
                recognizeBean.detectionResult = detectionResult;
                recognizeBean.IRCameraPreviewData = cFrame.second;
                // Only results that passed the RGB checks continue, and only those push back the
                // standby and infrared timers.
                if (!resolveFeedFrameResult(recognizeBean)){
                    continue;
                }
                resetStandbyTime();
                resetCloseIRCameraTime();
                // With infrared liveness available and method 1 or 2, a frame pair without
                // infrared pixels, such as the wake-up frame, cannot be checked, so its track is
                // reset instead of being recognised.
                if (AbstractFaceConfig.sLivenessEnable && AbstractFaceConfig.sIRCameraAvailable &&
                        (GlobalVariable.sLiveMethod == 1 || GlobalVariable.sLiveMethod == 2)) {
                    if (cFrame.second != null && cFrame.second.nv21Data != null)
                    {
                        // offer does not block: with two beans already waiting the new bean is
                        // dropped, so FeedThread keeps running at camera speed when the infrared
                        // filter is slower.
                        mFeedResultIRImageQueue.offer(recognizeBean);
                    } else {
                        LogUtils.d("TAG_RECOGNIZE","IR frame is null,but live is enable and ir available!");
                        recognizeBean.message = "IR frame is null,but live is enable and ir available!";
                        recognizeBean.log();
                        resetFaceImage(detectionResult);
                    }
                } else {
                    // Without infrared liveness the RGB result goes straight to the recognize
                    // queue.
                    mFaceDataManager.addRecognizeQueue(recognizeBean);
                }
            }
        }

        @Override
        public void interrupt() {
            isInterrupted = true;
            super.interrupt();
        }
    }

    private ComplexFrameManager                       mFrameManager;
    private RecognizeController                       mRecognizeController;
    private CameraPreviewData                         mWakeUpPreviewData;
    /**
     * Capacity 2 bounds how many RGB-passed results can wait for the infrared filter; extra
     * results are dropped by offer in FeedThread.
     */
    private ArrayBlockingQueue<FaceRecognizeBean>     mFeedResultIRImageQueue;
    private IRFilterThread                            mIRFilterThread;
    private FeedThread                                mFeedThread;

    /**
     * Number of consecutive frames without faces before resolveFeedFrameResult clears the face
     * frame and remind view.
     */
    private static final int TRACK_MISSING_THRESHOLD             = 6;
    /**
     * Consecutive frames without faces; reset by any frame with faces and also used for the
     * every-25 remind light check.
     */
    private int                      mTrackMissCount;
    private static final int FAR_AWAY_DURING = 3000; //ms
    private static final int LED_DURING = 5000; //ms
    /**
     * Created with the constructing thread's looper; its only message, sent 10 s after an accepted
     * tamper report, hides the alarm view again.
     */
    private Handler mPreventStrikeAlarmHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mView.preventStrikeAlarm(false);
            return false;
        }
    });
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Clears isHumanApproach once 3 s pass without another onHumanApproach call, which pushes this
     * message back each time.
     */
    private Handler mHumanFarAwayHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isHumanApproach) {
                isHumanApproach = false;
            }
            return false;
        }
    });
    /**
     * True while the microwave sensor has reported a person within the last 3 s; enables the
     * centre-brightness LED check when no face is seen.
     */
    private boolean isHumanApproach = false;
    /**
     * Its delayed message turns the LED and remind light off; resetLedTime replaces it, so the
     * light stays on only while it keeps being reset.
     */
    private Handler mLedHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mCommandManager.changeLedLightStatus(false);
            mCommandManager.closeRemindLight();
            return false;
        }
    });

    /**
     * Updates the view's HH:mm clock every 30 s. It holds the presenter through a weak reference
     * so the Timer thread does not keep it alive, and any failure, such as a missing view, is
     * swallowed.
     */
    static class MyTimerTask extends TimerTask {

        private WeakReference<RecognizePresenter> mWeakReference;

        MyTimerTask(RecognizePresenter object) {
            mWeakReference = new WeakReference<>(object);
        }

        @Override
        public void run() {
            try {
                // A cleared reference means the presenter was collected, so the tick does nothing.
                RecognizePresenter object = mWeakReference.get();
                if (object != null) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date date = new Date(System.currentTimeMillis());
                    String time = format.format(date);
                    object.mView.setTime(time);
                }
            } catch (Exception ignored) {

            }
        }

    }

}
