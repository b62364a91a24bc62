/*
 * Runs face recognition for the door terminal. Detection results handed to addRecognizeQueue go
 * into a bounded queue, and a dedicated RecognizeThread takes them one at a time. Depending on
 * sFaceMode, it either posts a JPEG of the largest face to the selected box over Retrofit (online)
 * or searches a local FacePass group (offline). Each outcome code is turned into listener
 * callbacks, door or Wiegand commands and, offline, an uploaded or saved record. The current
 * tracked image is shared state: recognition sets it, and delayed messages on a separate
 * HandlerThread later clear it and reset the FacePass message for that track, with a longer delay
 * after the door opens than after a refusal.
 */
package com.megvii.alibaba.door.data.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.bean.FaceRecognizeBean;
import com.megvii.alibaba.door.data.bean.KoalaRecognizeRecord;
import com.megvii.alibaba.door.data.bean.PersonBean;
import com.megvii.alibaba.door.data.bean.RecognizeWrapper;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.event.IPAddressChangeEvent;
import com.megvii.alibaba.door.data.event.RecognizeMessageEvent;
import com.megvii.alibaba.door.data.local.OpenDoorController;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.FMPRecognizeResponse;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.FaceUtils;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.inject.Inject;

import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRecognitionResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceDataManager {

    private static final String TAG = "FaceDataManager";
    public static final String TAG_RECOGNIZE_TIME = "RECOGNIZE_TIME";
    public static final String TAG_FACE_ATTRIBUTES = "FACE_ATTRIBUTES";
    /**
     * FacePass singleton obtained in the constructor; frame feeding, IR filtering, recognition,
     * virtual decode and every per-track reset in this class go through it.
     */
    private FacePassManager mFacePassManager;
    /**
     * 人脸追踪
     */
    private FacePassImage mCurrentFaceImage;
    /**
     * Handler code for a delayed per-track FacePass message reset; its obj is a RecognizeWrapper
     * that carries the track id.
     */
    private static final int MSG_RESET_MESSAGE = 1;
    /**
     * Handler code that clears mCurrentFaceImage; at most one is kept pending, because every
     * scheduler removes the old one first.
     */
    private static final int MSG_RESET_TRACK = 2;
    /**
     * Delay in milliseconds before resetting after any outcome that does not open the door. The
     * track reset is posted at this value minus one, 999 ms, so it runs just before the 1000 ms
     * message reset queued alongside it.
     */
    private static final int RESET_FACE_TIME_NO_OPEN_DOOR = 1000; // 1s
    private RecognizeFaceListener mFaceListener;
    /**
     * Holds at most three pending detection results between the caller of addRecognizeQueue and
     * RecognizeThread. The producer uses offer, so a fourth result is dropped instead of blocking
     * the caller.
     */
    private BlockingQueue<FaceRecognizeBean> mDetectResultQueue = new ArrayBlockingQueue<>(3);
    private RecognizeThread mRecognizeThread;
    private DataBaseManager mDataBaseManager;
    /*************************重置人脸数据**************************/
    private Handler mResetFaceHandler;
    /**
     * Gives mResetFaceHandler a looper of its own, so delayed resets fire whether or not the
     * camera or recognition threads are busy.
     */
    private HandlerThread mResetHandlerThread;
    private CommandManager mCommandManager;
    private AccountDataManager mAccountDataManager;
    private BoxRetrofitHelper mBoxRetrofitHelper;
    private BoxDataManager mBoxManager;
    private Call mRecognizeCall;  // 上一次的服务器人脸识别请求
    /**
     * Only checked for null in the online failure callback, where a missing activity suppresses
     * the box error message; it is set by setActivity and cleared by onDestroy.
     */
    private Activity mActivity;
    /*************************保存最后识别的人脸图片**************************/
    public static byte[] mCapturePhotoBytes;

    /**
     * Injected constructor that starts RecognizeThread right away, so queued results are processed
     * as soon as they arrive. The FacePass and database managers are process-wide singletons built
     * from the application instance. initResetHandler has to run here, before any recognition,
     * because every reset method posts to mResetFaceHandler and would fail on a null handler.
     */
    @Inject
    public FaceDataManager(BoxRetrofitHelper boxRetrofitHelper, AccountDataManager accountDataManager,
                           CommandManager commandManager, BoxDataManager boxDataManager) {
        mBoxRetrofitHelper = boxRetrofitHelper;
        mAccountDataManager = accountDataManager;
        mCommandManager = commandManager;
        mBoxManager = boxDataManager;
        mRecognizeThread = new RecognizeThread();
        mRecognizeThread.setName("RecognizeThread");
        mRecognizeThread.start();
        mFacePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
        mDataBaseManager = DataBaseManager.getInstance(DoorApplication.getInstance());
        initResetHandler();
    }

    private void initResetHandler() {
        mResetHandlerThread = new HandlerThread("ResetMessage-Thread");
        mResetHandlerThread.start();
        // The callback runs on the ResetMessage-Thread looper. Returning false lets the handler's
        // own handleMessage see the message too, and Handler's default implementation does nothing
        // with it.
        mResetFaceHandler = new Handler(mResetHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESET_MESSAGE: {
                        // A MSG_RESET_MESSAGE without a wrapper is ignored. Otherwise only the
                        // track id is used: the FacePass message for that track is reset so the
                        // same face can be recognized again.
                        if (msg.obj != null) {
                            RecognizeWrapper recognizeWrapper = (RecognizeWrapper) msg.obj;
                            resetFacePassMessage(recognizeWrapper.getTrackId());
                            log("handle reset face message trackID: " + recognizeWrapper.getTrackId());
                        }
                    }
                    break;
                    case MSG_RESET_TRACK: {
                        log("handle resetTrack  trackID: " + getCurrentImageTrackId());
                        // After this, isFaceStillInScreenAndTrackerIDNotChanged returns false for
                        // every face and getCurrentImageTrackId returns -1, until the next
                        // recognition stores a new image.
                        mCurrentFaceImage = null;
                    }
                    break;
                }
                return false;
            }
        });
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Drops queued detection results, every pending reset message and the current image, and
     * forgets the activity. Because pending MSG_RESET_MESSAGE entries are removed rather than run,
     * their FacePass messages are not reset by this call.
     */
    public void onDestroy() {
        mDetectResultQueue.clear();
        if (mResetFaceHandler != null) {
            mResetFaceHandler.removeCallbacksAndMessages(null);
        }
        mCurrentFaceImage = null;
        mActivity = null;
    }

    /**
     * The listener receives every recognition prompt from this class; each call site checks it for
     * null, so leaving it unset only silences the UI.
     */
    public void setFaceListener(RecognizeFaceListener li) {
        this.mFaceListener = li;
    }

    public RecognizeFaceListener getFaceListener() {
        return this.mFaceListener;
    }

    public void resetFacePassConfig() {
        mFacePassManager.resetFacePassConfig();
    }

    /**
     * Delegates a camera frame to the FacePass manager; the detection result it returns is what a
     * FaceRecognizeBean carries into recognition.
     */
    public FacePassDetectionResult feedFrame(FacePassImage image) {
        return mFacePassManager.feedFrame(image);
    }

    /**
     * Delegates IR filtering of an existing detection result to the FacePass manager together with
     * the matching image.
     */
    public FacePassDetectionResult feedIRFilter(FacePassImage image, FacePassDetectionResult detectionResult) {
        return mFacePassManager.feedIRFilter(image, detectionResult);
    }

    /**
     * Compares the face's track id with the image stored by the last recognition. For example,
     * after track 7 was recognized, a face with trackId 7 gives true until a MSG_RESET_TRACK or
     * resetTrackImmediately clears the image, and trackId 8 gives false. Any exception is logged
     * and reported as false.
     */
    public boolean isFaceStillInScreenAndTrackerIDNotChanged(FacePassFace face) {
        boolean result = false;
        try {
            if (mCurrentFaceImage != null) {
                result = face.trackId == mCurrentFaceImage.trackId;
            }
        } catch (Exception e) {
            LogUtils.logException("TAG_RECOGNIZE", e,
                    "isFaceStillInScreenAndTrackerIDNotChanged error");
        }
        return result;
    }

    /**
     * When three results are already waiting, offer discards this one, but the "recognizing" tip
     * is still sent to the listener.
     */
    public void addRecognizeQueue(FaceRecognizeBean result) {
        mDetectResultQueue.offer(result);
        if (mFaceListener != null) {
            String tip = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_ON_RECOGNIZE",
                    R.string.remind_recognize_on_recognize);
            mFaceListener.onResponseMsg(tip);
        }
    }

    /**
     * Runs on RecognizeThread. Each early return records why on the bean and logs it before any
     * request is made. The chosen image is stored as mCurrentFaceImage before the network step, so
     * tracking checks treat this face as the current one while the request is in flight.
     */
    private void recognizeFaceOnline(FaceRecognizeBean recognizeBean) {
        final FacePassDetectionResult detectionResult = recognizeBean.detectionResult;
        if (detectionResult == null) {
            LogUtils.d("TAG_RECOGNIZE", " FacePassDetectionResult is null");
            recognizeBean.message = "FacePassDetectionResult is null";
            recognizeBean.log();
            return;
        }
        // Only the face picked by getMaxFace is recognized; other faces in the same detection
        // result are ignored.
        FacePassFace face = FaceUtils.getMaxFace(detectionResult.faceList);
        if (face == null) {
            LogUtils.d("TAG_RECOGNIZE", "recognizeFaceOnline   face is null");
            recognizeBean.message = "face is null";
            recognizeBean.log();
            return;
        }
        LogUtils.d("TAG_RECOGNIZE", "on recognize trackID" + face.trackId + " currentImage=" + getCurrentImageTrackId());
        // 适合在人脸框附近小范围截取的图
        FacePassImage image = FaceUtils.getImageFromImagesByTrackId(detectionResult.images, face.trackId);
        if (image == null) {
            LogUtils.d("TAG_RECOGNIZE", "recognizeFaceOnline   image is null");
            recognizeBean.message = "image is null";
            recognizeBean.log();
            return;
        }
        mCurrentFaceImage = image;

        LogUtils.d("TAG_RECOGNIZE", "recognizeFace trackID" + image.trackId + " currentImage=" + getCurrentImageTrackId());

        final FacePassImage passImage = image;
        // JPEG bytes are kept in the public static field, so they remain available as the last
        // captured photo after this method returns; the same bytes are sent in the request below.
        mCapturePhotoBytes = FaceUtils.YUVRotateAnd2JPGByte(passImage);
        String screenToken = AppUtil.getDeviceToken();
        LogUtils.d("TAG_RECOGNIZE", "KoalaLoginResponse is null ! screenToken=" + screenToken);
        /**
         * 当前网络断开 提示用户网络断开，不用去进行重复的网络请求
         */
        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
            if (mFaceListener != null) {
                String tip = LanguageManager.getInstance().getInternationalString("KSP_NETWORK_DISCONNECTED",
                        R.string.network_disconnected);
                mFaceListener.onErrorMessage(tip);
            }
            facePassHandlerDecodeResponseVirtual(image.trackId);
            resetTrackToNotOpenDoor();
            resetFaceMessageToNotOpenDoor(image.trackId);
            GlobalVariable.sNetworkStatus = false;
            LogUtils.d("TAG_RECOGNIZE", "网络未连接");
            recognizeBean.message = "no network";
            recognizeBean.log();
            return;
        }
        // Final copies for the asynchronous callbacks. enqueue returns at once, so RecognizeThread
        // may take and handle the next bean before this response arrives, and mCurrentFaceImage
        // may already point to a newer face by then.
        final long trackId = passImage.trackId;
        final long startTime = System.currentTimeMillis();
        LogUtils.d("TAG_RECOGNIZE", "send to sever recognizeFace trackID" + image.trackId + " currentImage=" + getCurrentImageTrackId() + " url=" + mBoxManager.getSelectBoxAddress());
        recognizeBean.startRecognizeTime = startTime;
        // 服务器请求识别
        mRecognizeCall = mBoxRetrofitHelper.requestRecognize(mCapturePhotoBytes, screenToken);
        mRecognizeCall.enqueue(new Callback<FMPRecognizeResponse>() {
            @Override
            public void onResponse(Call<FMPRecognizeResponse> call, Response<FMPRecognizeResponse> response) {
                // Every response first decodes the track virtually, whatever the HTTP status or
                // result code turns out to be.
                facePassHandlerDecodeResponseVirtual(trackId);
                GlobalVariable.sNetworkStatus = true;
                if (AbstractFaceConfig.sShowTrackLog) {
                    long duration = (System.currentTimeMillis() - startTime);
                    StringBuilder log = new StringBuilder();
                    log.append(" trackId: ").append(trackId).append("\n").append(" recognizeTime: ").append(duration);
                    LogUtils.d(TAG_RECOGNIZE_TIME, log.toString());
                    RecognizeMessageEvent recognizeMessageEvent = new RecognizeMessageEvent(log.toString(), 1);
                    EventBusUtil.post(recognizeMessageEvent);
                }
                recognizeBean.endRecognizeTime = System.currentTimeMillis();
                recognizeBean.message = "response success ！在线识别，box识别，返回成功";
                LogUtils.d("TAG_RECOGNIZE", " Http code : " + response.code());
                // 1.服务端错误的处理
                if (response == null || (response.code() >= 500 && response.code() < 700)) {
                    String responseText;
                    if (response == null) {
                        responseText = "response is null";
                    } else {
                        responseText = " response code =" + response.code();
                    }
                    LogUtils.d("TAG_RECOGNIZE", responseText);
                    if (mFaceListener != null) {
                        BoxBean box = mBoxManager.getSelectBox();
                        if (box != null && box.isBindScreen()) {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_BIND_BOX_ERROR",
                                    R.string.bind_box_error);
                            mFaceListener.onErrorMessage(tip);
                        } else {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_BOX_ERROR",
                                    R.string.box_error);
                            mFaceListener.onErrorMessage(tip);
                        }
                    }
                    retryObtainBox();
                    resetTrackToNotOpenDoor();
                    resetFaceMessageToNotOpenDoor(image.trackId);
                    recognizeBean.log();
                    return;
                }
                // Retrofit leaves the body null when the response is not successful or the body is
                // empty, so a non-5xx error such as 404 ends here with the unknown error tip.
                FMPRecognizeResponse fmpRecognizeResponse = response.body();
                if (fmpRecognizeResponse == null) {
                    LogUtils.d("TAG_RECOGNIZE", "FMPRecognizeResponse is null !");
                    if (mFaceListener != null) {
                        String tip = LanguageManager.getInstance().getInternationalString("KSP_UNKNOWN_ERROR",
                                R.string.unknown_error);
                        mFaceListener.onErrorMessage(tip);
                    }
                    resetTrackToNotOpenDoor();
                    resetFaceMessageToNotOpenDoor(image.trackId);
                    recognizeBean.log();
                    return;
                }
                // The box's error field picks the branch below, and it is also stored on the bean
                // for the final log.
                recognizeBean.boxRecognizeCode = fmpRecognizeResponse.getError();
                LogUtils.d("TAG_RECOGNIZE", "recognize code = " + fmpRecognizeResponse.getError());
                // 2.识别结果的分发
                switch (fmpRecognizeResponse.getError()) {
                    case 0: {

                        PersonBean remotePersonBean = fmpRecognizeResponse.getPerson();
                        // 2.1 服务器返回的陌生人
                        if (remotePersonBean == null) {
                            if (mFaceListener != null) {
                                mFaceListener.onStranger();
                            }
                            resetTrackToNotOpenDoor();
                            resetFaceMessageToNotOpenDoor(image.trackId);
                            return;
                        }
                        //2.2 服务器识别结果的处理
                        remotePersonBean.setDebugId(passImage.trackId);
                        remotePersonBean.setTimestamp(System.currentTimeMillis());
                        if (mFaceListener != null) {
                            mFaceListener.onGetResponsePerson(remotePersonBean);
                        }
                        //设置图标
                        if (mFaceListener != null && AbstractFaceConfig.sShowIcon) {
                            if (!TextUtils.isEmpty(remotePersonBean.getAvatar())) {
                                String avatar;
                                if (remotePersonBean.getAvatar().startsWith("http")) {
                                    avatar = remotePersonBean.getAvatar();
                                } else {
                                    avatar = AbstractUrlConstants.sKoalaHost + remotePersonBean.getAvatar();
                                }
                                mFaceListener.onGetPromptAvatarUrl(avatar, null);
                            }
                        }
                        // Method 0 only calls openDoor, 1 only sends Wiegand 26, 2 only sends
                        // Wiegand 34, 3 calls openDoor plus Wiegand 26, and 4 calls openDoor plus
                        // Wiegand 34. Any other value sends nothing. A Wiegand number that fails
                        // Long.parseLong is caught and printed, so the card is not sent but the
                        // resets below still run.
                        switch (GlobalVariable.sOpenDoorMethod) {
                            case 0:
                                mCommandManager.openDoor();
                                break;
                            case 1:
                                if (!TextUtils.isEmpty(remotePersonBean.getWg_number())) {
                                    try {
                                        mCommandManager.sendWiegand26(Long.parseLong(remotePersonBean.getWg_number()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 2:
                                if (!TextUtils.isEmpty(remotePersonBean.getWg_number())) {
                                    try {
                                        mCommandManager.sendWiegand34(Long.parseLong(remotePersonBean.getWg_number()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 3:
                                mCommandManager.openDoor();
                                if (!TextUtils.isEmpty(remotePersonBean.getWg_number())) {
                                    try {
                                        mCommandManager.sendWiegand26(Long.parseLong(remotePersonBean.getWg_number()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 4:
                                mCommandManager.openDoor();
                                if (!TextUtils.isEmpty(remotePersonBean.getWg_number())) {
                                    try {
                                        mCommandManager.sendWiegand34(Long.parseLong(remotePersonBean.getWg_number()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                        log("response trackID: " + trackId);
                        // An opened door uses sRetryRecognizeTime seconds for both resets. For
                        // example, with 3 the track clears after 2999 ms and the FacePass message
                        // after 3000 ms, so the same face is not recognized again within that
                        // time.
                        resetTrackToOpenDoor();
                        resetFaceMessageToOpenDoor(image.trackId);
                    }
                    break;
                    case 200: {
                        if (mFaceListener != null) {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_AUTH_FAILED",
                                    R.string.remind_recognize_auth_failed);
                            mFaceListener.onErrorMessage(tip);
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                    }
                    break;
                    case -1002: {
                        if (mFaceListener != null) {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_PARAMETER_ERROR",
                                    R.string.parameter_error);
                            mFaceListener.onErrorMessage(tip);
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                    }
                    break;

                    case 100:
                        // Code 100 gets no listener callback; the track and FacePass message are
                        // reset immediately, without the delayed refusal resets.
                        resetTrackImmediately();
                        resetFaceMessageImmediately(trackId);
                        break;
                    case 99:
                        // Code 99 reports an attack; the non-living tone plays only when
                        // sNonLivingTone is nonzero.
                        if (mFaceListener != null) {
                            mFaceListener.onAttack();
                        }
                        if (GlobalVariable.sNonLivingTone != 0) {
                            mCommandManager.sendToPlayNonLivingMessage();
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                        break;
                    case 101: {
                        if (mFaceListener != null) {
                            mFaceListener.onStranger();
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                    }
                    break;
                    // 黄名单
                    case 400: {
                        PersonBean remotePersonBean = fmpRecognizeResponse.getPerson();

                        if (mFaceListener != null) {
                            if (remotePersonBean != null && 3 == remotePersonBean.getSubjectType()) {
                                mFaceListener.onYellowWarning(remotePersonBean);
                                if (!TextUtils.isEmpty(remotePersonBean.getAvatar())) {
                                    String finalAvatarUrl;

                                    if (remotePersonBean.getAvatar().startsWith("http")) {
                                        finalAvatarUrl = remotePersonBean.getAvatar();
                                    } else {
                                        finalAvatarUrl = AbstractUrlConstants.sKoalaHost + remotePersonBean.getAvatar();
                                    }
                                    mFaceListener.onGetYellowAvatarUrl(finalAvatarUrl, null);
                                }
                            } else {
                                String tip = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_DOOR_NOT_OPEN",
                                        R.string.remind_recognize_door_not_open);
                                mFaceListener.onErrorMessage(tip);
                            }
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                    }
                    break;
                    // Code -2008 shows no message; it schedules the refusal resets and then moves
                    // to another box or a pad sync.
                    case -2008:
                        // 重新获取盒子
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                        retryObtainBox();
                        break;
                    // Unlisted codes, such as 500 returned in the body of a 200 response, show the
                    // unknown error tip.
                    default:
                        if (mFaceListener != null) {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_UNKNOWN_ERROR",
                                    R.string.unknown_error);
                            mFaceListener.onErrorMessage(tip);
                        }
                        resetTrackToNotOpenDoor();
                        resetFaceMessageToNotOpenDoor(image.trackId);
                        break;
                }
                recognizeBean.log();
            }

            @Override
            public void onFailure(Call<FMPRecognizeResponse> call, Throwable t) {
                // Reached when the request gets no HTTP response at all, for example when the host
                // cannot be reached.
                LogUtils.d("TAG_RECOGNIZE", t == null ? "recognize connect failed " : ("recognize " + t.getMessage()));
                t.printStackTrace();
                // A failure decodes the track virtually and starts the box retry before any
                // message is shown. The error tip needs both a listener and an activity.
                facePassHandlerDecodeResponseVirtual(trackId);
                retryObtainBox();
                if (mFaceListener != null && mActivity != null) {
                    BoxBean box = mBoxManager.getSelectBox();
                    if (box != null && box.isBindScreen()) {
                        String tip = LanguageManager.getInstance().getInternationalString("KSP_BIND_BOX_ERROR",
                                R.string.bind_box_error);
                        mFaceListener.onErrorMessage(tip);
                    } else {
                        String tip = LanguageManager.getInstance().getInternationalString("KSP_BOX_ERROR",
                                R.string.box_error);
                        mFaceListener.onErrorMessage(tip);
                    }
                }
                resetTrackToNotOpenDoor();
                resetFaceMessageToNotOpenDoor(image.trackId);
                recognizeBean.endRecognizeTime = System.currentTimeMillis();
                recognizeBean.message = "connect failed";
                recognizeBean.log();
            }
        });
    }

    /**
     * 重连机制
     */
    private void retryObtainBox() {
        if (mBoxManager.isRetryComplete()) {
            // 重连所有的盒子失败，执行padSync请求
            mAccountDataManager.requestPadSync(new AccountDataManager.PadSyncRequestFinishListener() {
                @Override
                public void onSyncSuccess() {
                    // A successful pad sync is announced with the same IPAddressChangeEvent used
                    // after switching boxes.
                    EventBusUtil.post(new IPAddressChangeEvent());
                }

                @Override
                public void onSyncFailed(int errorType) {
                    // Without a listener a failed sync has nothing to report, so it is dropped.
                    if (mFaceListener == null) {
                        return;
                    }
                    // 平板和服务器连接失败
                    if (1 == errorType) {
                        String error = LanguageManager.getInstance().getInternationalString("KSP_HOST_CONNECT_ERROR_MSG",
                                R.string.host_connect_error_msg);
                        mFaceListener.onErrorMessage(error);
                    } else {
                        // 平板请求服务器失败
                        BoxBean box = mBoxManager.getSelectBox();
                        if (box != null && box.isBindScreen()) {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_BIND_BOX_ERROR",
                                    R.string.bind_box_error);
                            mFaceListener.onErrorMessage(tip);
                        } else {
                            String tip = LanguageManager.getInstance().getInternationalString("KSP_PAD_SYNC_FAILED",
                                    R.string.pad_sync_failed);
                            mFaceListener.onErrorMessage(tip);
                        }

                    }
                }
            });
        } else {
            if (mBoxManager.nextBox()) {
                // The new host takes effect only after mBoxRetrofitHelper.init rebuilds the
                // client, so these two steps must stay in this order.
                AbstractUrlConstants.sSelectedBoxHost = "http://" + mBoxManager.getSelectBoxAddress() + ":8866";
                mBoxRetrofitHelper.init();
                EventBusUtil.post(new IPAddressChangeEvent());
            }
        }
    }

    /**
     * 跟踪的人离开时，立即清空当前人脸跟踪
     */
    public void trackDepart() {
        // Clears the current image at once without scheduling a FacePass message reset, so the
        // next face starts with no tracked image.
        resetTrackImmediately();
    }

    /**
     * Also invoked from the reset handler thread when a delayed MSG_RESET_MESSAGE fires.
     */
    public void resetFacePassMessage(long trackID) {
        mFacePassManager.resetFacePassMessage(trackID);
    }

    public void reset() {
        mFacePassManager.reset();
    }

    /**
     * Both recognition paths call this: the online path calls it for every response, failure and
     * missing network.
     */
    public void facePassHandlerDecodeResponseVirtual(long trackID) {
        mFacePassManager.decodeResponseVirtual(trackID);
    }

    /**
     * Returns -1 when no image is held, and also when reading the field throws.
     */
    public long getCurrentImageTrackId() {
        try {
            return mCurrentFaceImage == null ? -1 : mCurrentFaceImage.trackId;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Track logging appears only when sShowTrackLog is set, which keeps the reset bookkeeping
     * quiet by default.
     */
    private void log(String message) {
        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d("TAG_RECOGNIZE", message);
        }
    }


    /**
     * 人脸信息重置
     */
    private void resetFaceMessageToNotOpenDoor(long trackID) {
        // Posts a MSG_RESET_MESSAGE 1000 ms later. Earlier reset messages are not removed, so
        // resets for several track ids can be pending at once. The wrapper's second argument is
        // true when sFaceMode is 0, but the handler uses only the track id.
        Message message = Message.obtain();
        RecognizeWrapper recognizeWrapper = new RecognizeWrapper(trackID, AbstractFaceConfig.sFaceMode == 0);
        message.what = MSG_RESET_MESSAGE;
        message.obj = recognizeWrapper;
        mResetFaceHandler.sendMessageDelayed(message, FaceDataManager.RESET_FACE_TIME_NO_OPEN_DOOR);
        log("resetFaceMessageToNotOpenDoor send reset message trackID: " + trackID);
    }

    /**
     * 开门后延迟重置人脸信息
     */
    private void resetFaceMessageToOpenDoor(long trackID) {
        // The delay is sRetryRecognizeTime seconds converted to milliseconds; for example, 5 gives
        // 5000 ms, during which the same track is not reset.
        Message message = Message.obtain();
        RecognizeWrapper recognizeWrapper = new RecognizeWrapper(trackID, AbstractFaceConfig.sFaceMode == 0);
        message.what = MSG_RESET_MESSAGE;
        message.obj = recognizeWrapper;
        mResetFaceHandler.sendMessageDelayed(message, GlobalVariable.sRetryRecognizeTime * 1000);
        log("resetFaceMessageToOpenDoor send reset message trackID: " + trackID);
    }

    /**
     * 人脸信息立即重置
     */
    private void resetFaceMessageImmediately(long trackID) {
        // Sent without delay, but it still runs on the reset thread, after any messages already
        // due there.
        Message message = Message.obtain();
        RecognizeWrapper recognizeWrapper = new RecognizeWrapper(trackID, AbstractFaceConfig.sFaceMode == 0);
        message.what = MSG_RESET_MESSAGE;
        message.obj = recognizeWrapper;
        mResetFaceHandler.sendMessage(message);
        log("resetFaceMessageImmediately send reset message trackID: " + trackID);
    }

    /**
     * 重置追踪（未开门）
     */
    public void resetTrackToNotOpenDoor() {
        // Removing the old MSG_RESET_TRACK first keeps only one track reset pending, so a later
        // result restarts the countdown instead of adding a second clear.
        log("resetTrackToNotOpenDoor:" + getCurrentImageTrackId());
        mResetFaceHandler.removeMessages(MSG_RESET_TRACK);
        mResetFaceHandler.sendEmptyMessageDelayed(MSG_RESET_TRACK, RESET_FACE_TIME_NO_OPEN_DOOR - 1);
    }

    /**
     * 重置追踪（成功开门）
     */
    public void resetTrackToOpenDoor() {
        log("resetTrackToOpenDoor:" + getCurrentImageTrackId());
        // Same as the refusal case, but the delay is sRetryRecognizeTime * 1000 - 1 ms; for
        // example, 3 gives 2999 ms, one millisecond before the matching message reset.
        mResetFaceHandler.removeMessages(MSG_RESET_TRACK);
        mResetFaceHandler.sendEmptyMessageDelayed(MSG_RESET_TRACK, GlobalVariable.sRetryRecognizeTime * 1000 - 1);
    }

    public void resetTrackImmediately() {
        // The pending delayed clear is removed only while an image is held. The field is then
        // cleared on the caller's thread rather than on the reset thread.
        if (mCurrentFaceImage != null) {
            mResetFaceHandler.removeMessages(MSG_RESET_TRACK);
        }
        mCurrentFaceImage = null;
    }

    /**
     * 本地离线识别
     */
    private void recognizeFaceOffline(FaceRecognizeBean recognizeBean) {
        // Runs on RecognizeThread and completes synchronously. Every path that reaches a decision
        // goes through resolveOpenDoorResult and uploadRecord with code 101 or with the code
        // derived from the matched subject; the exceptions are the early returns for a missing
        // face or image and result types 3 and 4, which only reset tracking.
        final FacePassDetectionResult detectionResult = recognizeBean.detectionResult;
        final FacePassFace face = FaceUtils.getMaxFace(detectionResult.faceList);
        if (face == null) {
            LogUtils.d("TAG_RECOGNIZE", "max face is null");
            recognizeBean.message = "max face is null";
            recognizeBean.log();
            return;
        }
        // 适合在人脸框附近小范围截取的图
        FacePassImage image = FaceUtils.getImageFromImagesByTrackId(detectionResult.images, face.trackId);
        if (image == null) {
            LogUtils.d("TAG_RECOGNIZE", "max image is null");
            recognizeBean.message = "max image is null";
            recognizeBean.log();
            return;
        }

        mCurrentFaceImage = image;

        // The detection result's message bytes, not the image, are the input to the local
        // recognize call.
        final byte[] truncatedImage = detectionResult.message;
        final long startTime = System.currentTimeMillis();
        // 本地模型版本不匹配的时候：不去识别
        if (GlobalVariable.sFacePassReleaseAtomic.get()) {
            resolveOpenDoorResult(101, null, null,
                    image);
            uploadRecord(101, null, face, image, null);
            LogUtils.d("TAG_RECOGNIZE", "model version is no match,not execute recognize");
            recognizeBean.message = "model version is no match,not execute recognize";
            recognizeBean.log();
            return;
        }

        // 分组同步或识别进行中时跳过识别
        if (GlobalVariable.sGroupSyncAtomic.compareAndSet(false, true)) {
            LogUtils.d(TAG, "start recognize ");
            // 人脸识别
            recognizeBean.startRecognizeTime = System.currentTimeMillis();
            String groupName;
            // Type 0 searches the group named by the device token; any other type uses the branch
            // group name, with the device token as fallback when that name is empty.
            if (GlobalVariable.sGroupRecognizeType == 0) {
                groupName = AppUtil.getDeviceToken();
            } else {
                groupName = AppUtil.getBranchGroupName();
            }
            if (TextUtils.isEmpty(groupName)) {
                groupName = AppUtil.getDeviceToken();
            }
            FacePassRecognitionResult[] result = mFacePassManager.recognize(groupName, truncatedImage);//获取注册人员信息
            recognizeBean.endRecognizeTime = System.currentTimeMillis();
            GlobalVariable.sGroupSyncAtomic.set(false);
            if (result == null || result.length == 0) {
                resolveOpenDoorResult(101, null, null,
                        image);
                uploadRecord(101, null, face, image, null);
                LogUtils.d("TAG_RECOGNIZE", "result is null");
                recognizeBean.message = "recognize is null";
                recognizeBean.log();
                return;
            }
            // Only the result whose track id matches the chosen image is used; results for other
            // tracks in the array are ignored.
            FacePassRecognitionResult facePassRecognitionResult = getFacePassRecognitionResult(image, result);
            if (facePassRecognitionResult == null) {
                resolveOpenDoorResult(101, null, null,
                        image);
                uploadRecord(101, null, face, image, facePassRecognitionResult);
                LogUtils.d("TAG_RECOGNIZE", "max face result is null");
                recognizeBean.message = "max face result is null";
                recognizeBean.log();
                return;
            }
            // A track id that differs between the queued bean and the result is only noted in the
            // bean's message; processing goes on with the result.
            if(recognizeBean.trackId != facePassRecognitionResult.trackId){
                recognizeBean.message = "change track id ,result type="+facePassRecognitionResult.facePassRecognitionResultType;
            }else{
                recognizeBean.message = "recognize finish";
            }
            recognizeBean.log();
            if (AbstractFaceConfig.sShowTrackLog) {
                long duration = (System.currentTimeMillis() - startTime);
                StringBuilder log = new StringBuilder();
                log.append(" trackId: ").append(face.trackId).append("\n").append(" recognizeTime: ").append(duration);
                LogUtils.d(TAG_RECOGNIZE_TIME, log.toString());
                RecognizeMessageEvent recognizeMessageEvent = new RecognizeMessageEvent(log.toString(), 1);
                EventBusUtil.post(recognizeMessageEvent);
            }
            resolveFacePassRecognitionResult(face, image, facePassRecognitionResult);
        } else {
            LogUtils.d(TAG, " not recognize ,syncing group ");
            resolveOpenDoorResult(101, null, null,
                    image);
            uploadRecord(101, null, face, image, null);
        }
    }

    /**
     * Maps the FacePass result type to an outcome code. Type 0 resolves the subject through its
     * face token and permissions; types 1 and 2 become a stranger or an attack; type 4 clears
     * tracking; type 3 clears tracking and the FacePass message. Any other type does nothing.
     */
    private void resolveFacePassRecognitionResult(FacePassFace face, FacePassImage image, FacePassRecognitionResult result) {
        LogUtils.d("TAG_RECOGNIZE", "resolveFacePassRecognitionResult:  type " + result.facePassRecognitionResultType);
        switch (result.facePassRecognitionResultType) {
            case 0: {
                // The face token bytes are turned into a String with the platform charset and used
                // as the database key; checkCanOpenDoor turns the subject, or its absence, into 0,
                // 101, 400 or -2009.
                Subject subject = mDataBaseManager.getSubjectByFaceToken(new String(result.faceToken));
                final int resultType = checkCanOpenDoor(subject);
                // 本地识别
                resolveOpenDoorResult(resultType, result, subject, image);
                uploadRecord(resultType, subject, face, image, result);
                LogUtils.d("TAG_RECOGNIZE", "recognize ok " + subject);
            }
            break;
            case 1:
            case 2: {
                Subject subject = null;
                int resultType;
                // With liveness enabled, a score above the threshold becomes a stranger (101), and
                // one at or below it becomes an attack (99) that may play the non-living tone. For
                // example, score 80 with threshold 70 gives 101, and 60 gives 99. Only attacks
                // look up a subject, and only when the search score reaches its threshold, so the
                // record can name who was matched.
                if (AbstractFaceConfig.sLivenessEnable) {
                    if (result.detail.livenessScore > result.detail.livenessThreshold) {
                        resultType = 101;
                    } else {
                        resultType = 99;
                        if (GlobalVariable.sNonLivingTone != 0) {
                            mCommandManager.sendToPlayNonLivingMessage();
                        }
                        if (result.detail.searchScore >= result.detail.searchThreshold) {
                            if (result.faceToken != null && result.faceToken.length > 0) {
                                String faceToken = new String(result.faceToken);
                                subject = mDataBaseManager.getSubjectByFaceToken(faceToken);
                                LogUtils.d("TAG_RECOGNIZE", "TEST: faceToken= " + faceToken);
                            }
                        }
                    }
                    LogUtils.d("TAG_RECOGNIZE", " trackId=" + face.trackId + " liveScore : " + result.detail.livenessScore + " searchScore = " + result.detail.searchScore);
                } else {
                    // With liveness disabled, an unmatched face is a stranger, and no subject is
                    // attached.
                    resultType = 101;
                }
                resolveOpenDoorResult(resultType, result, subject, image);
                uploadRecord(resultType, subject, face, image, result);
                LogUtils.d("TAG_RECOGNIZE", "recognize failed");
            }
            break;
            case 4: {
                // Type 4 only drops the current image; the FacePass message is not reset and no
                // record is written.
                resetTrackImmediately();
                LogUtils.d("TAG_RECOGNIZE", "recognize wait");
            }
            break;
            case 3: {
                // The track id comes from the result and falls back to the image. When neither
                // gives one, nothing is reset.
                long trackId = -1;
                if (result != null) {
                    trackId = result.trackId;
                }
                if (trackId == -1 && image != null) {
                    trackId = image.trackId;
                }
                if (trackId != -1) {
                    // 识别丢失
                    resetTrackImmediately();
                    resetFaceMessageImmediately(trackId);
                }
                LogUtils.d("TAG_RECOGNIZE", "track missing");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Turns an outcome code into UI callbacks and door actions, then schedules resets. Code 0
     * opens the door, schedules the longer open-door resets and returns. Every other code,
     * including 100 after its immediate clear, falls through to the 1 s refusal resets at the end.
     */
    private void resolveOpenDoorResult(int resultType, FacePassRecognitionResult result, Subject subject, FacePassImage image) {
        LogUtils.d("TAG_RECOGNIZE", "resolveOpenDoorResult: code");
        switch (resultType) {
            case 99:
                if (mFaceListener != null) {
                    mFaceListener.onAttack();
                }
                break;
            case 200: {
                if (mFaceListener != null) {
                    // 未判定
                    String error = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_NOT_DETERMINED",
                            R.string.remind_recognize_not_determined);
                    mFaceListener.onErrorMessage(error);
                }
            }
            break;
            case 101:
                //陌生人
                if (mFaceListener != null) {
                    mFaceListener.onStranger();
                }
                break;
            case 400:
                // 非开门人员
                if (mFaceListener != null) {
                    String error = LanguageManager.getInstance().getInternationalString("KSP_REMIND_RECOGNIZE_DOOR_NOT_OPEN",
                            R.string.remind_recognize_door_not_open);
                    mFaceListener.onErrorMessage(error);
                }
                break;
            case -2009: {
                // The face token is read without a null check on result; -2009 comes only from
                // checkCanOpenDoor in type 0 of resolveFacePassRecognitionResult, where result is
                // present.
                String faceToken = new String(result.faceToken);
                String avatarUrl = mDataBaseManager.getImagePathByFaceToken(faceToken);
                Bitmap idPhoto = null;
                // 黄名单
                if (mFaceListener != null) {
                    // The captured YUV frame is converted to a bitmap for the warning. The avatar
                    // callback with a drawable is sent only when the subject has a name; an
                    // unnamed subject gets just the warning.
                    idPhoto = FaceUtils.YUV2Bitmap(image);
                    if (subject != null &&
                            !TextUtils.isEmpty(subject.getName())) {

                        PersonBean personBean = new PersonBean(avatarUrl, subject.getName());
                        personBean.setBitmap(idPhoto);
                        mFaceListener.onYellowWarning(personBean);
                        Drawable drawable = new BitmapDrawable(idPhoto);
                        mFaceListener.onGetYellowAvatarUrl(avatarUrl, drawable);
                    } else {
                        PersonBean personBean = new PersonBean(avatarUrl, null);
                        personBean.setBitmap(idPhoto);
                        mFaceListener.onYellowWarning(personBean);
                    }
                }
            }
            break;
            case 100: {
                resetTrackImmediately();
            }
            break;
            case 0: {
                // avatarUrl is the locally stored image path for this face token, not a remote
                // URL.
                String faceToken = new String(result.faceToken);
                String avatarUrl = mDataBaseManager.getImagePathByFaceToken(faceToken);
                if (mFaceListener != null) {
                    Bitmap idPhoto = null;
                    // The captured photo is converted only when icons are enabled; otherwise the
                    // person and drawable carry a null bitmap.
                    if (AbstractFaceConfig.sShowIcon) {
                        idPhoto = FaceUtils.YUV2Bitmap(image);
                    }
                    if (subject != null &&
                            !TextUtils.isEmpty(subject.getName())) {
                        PersonBean personBean = new PersonBean(avatarUrl, subject.getName());
                        personBean.setBitmap(idPhoto);
                        mFaceListener.onGetResponsePerson(personBean);

                        Drawable drawable = new BitmapDrawable(idPhoto);

                        mFaceListener.onGetPromptAvatarUrl(avatarUrl, drawable);
                    } else {
                        // 陌生人只显示头像
                        PersonBean personBean = new PersonBean(avatarUrl, null);
                        personBean.setBitmap(idPhoto);
                        mFaceListener.onGetResponsePerson(personBean);
                    }
                }
                if (AbstractFaceConfig.sOpenDoorTone != 0) {
                    mCommandManager.sendToPlayOpenDoorSoundMessage();
                }
                //开门操作
                switch (GlobalVariable.sOpenDoorMethod) {
                    case 0:
                        mCommandManager.openDoor();
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(subject.getCardNumWiegand())) {
                            try {
                                mCommandManager.sendWiegand26(Long.parseLong(subject.getCardNumWiegand()));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(subject.getCardNumWiegand())) {
                            try {
                                mCommandManager.sendWiegand34(Long.parseLong(subject.getCardNumWiegand()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        mCommandManager.openDoor();
                        if (!TextUtils.isEmpty(subject.getCardNumWiegand())) {
                            try {
                                mCommandManager.sendWiegand26(Long.parseLong(subject.getCardNumWiegand()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 4:
                        mCommandManager.openDoor();
                        if (!TextUtils.isEmpty(subject.getCardNumWiegand())) {
                            try {
                                mCommandManager.sendWiegand34(Long.parseLong(subject.getCardNumWiegand()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // The open-door delays are scheduled here, and the return below skips the refusal
                // resets at the end of the method.
                resetTrackToOpenDoor();
                resetFaceMessageToOpenDoor(result.trackId);
            }
            return;
            default:
                if (mFaceListener != null) {
                    mFaceListener.onStranger();
                }
                break;
        }
        // The track id comes from the result and falls back to the image. For example, the
        // stranger path, with no result, uses the image's track id, and nothing is scheduled when
        // both are missing.
        long trackId = -1;
        if (result != null) {
            trackId = result.trackId;
        }
        if (trackId == -1 && image != null) {
            trackId = image.trackId;
        }
        if (trackId != -1) {
            resetTrackToNotOpenDoor();
            resetFaceMessageToNotOpenDoor(trackId);
        }
    }

    /**
     * 上传识别记录
     */
    public void uploadRecord(int resultType, Subject subject, FacePassFace face, FacePassImage image, FacePassRecognitionResult result) {
        // Skips uploading codes 101 and 200 when stranger uploads are disabled. Otherwise it
        // builds one KoalaRecognizeRecord from the face, image, subject, scores and a liveness
        // flag, clears identity fields for strangers, then uploads it if the network is up or
        // saves it for later.
        OpenDoorController openDoorController = GlobalVariable.sOpenDoorController;
        if (!openDoorController.isUploadStranger() && (resultType == 200 || resultType == 101)) {
            LogUtils.d("TAG_RECOGNIZE", "is not allow up stranger");
            return;
        }
        boolean searchScoreFlag = result != null && null != result.faceToken && result.faceToken.length > 0;
        // A missing detail or a NaN search score is recorded as 0. The face token is kept only
        // when the score is above sSearchThreshold; for example, with a threshold of 70, a score
        // of 65 stores an empty token.
        float searchScore = result != null && result.detail != null && !Float.isNaN(result.detail.searchScore) ? result.detail.searchScore : 0;
        String faceToken = searchScoreFlag && searchScore > AbstractFaceConfig.sSearchThreshold ? new String(result.faceToken) : "";
        float liveScore = result != null && null != result.detail ? result.detail.livenessScore : 0;
        boolean isFmpError = false;
        LogUtils.d(TAG, "uploadRecord live score ： " + liveScore + " search score：" + searchScore + " liveEnable=" + AbstractFaceConfig.sLivenessEnable);
        float truncateLv = 0;
        if (AbstractFaceConfig.sLivenessEnable) {
            String liveThreshold = AbstractFaceConfig.sLivenessThreshold2;
            try {
                float threshold = Float.parseFloat(liveThreshold);
                // The configured threshold is converted to the score's scale. For example, "0.3"
                // becomes (1 - 0.3) * 100 = 70, so liveScore 60 sets isFmpError. A string that
                // cannot be parsed leaves isFmpError false.
                threshold = (1.0F - threshold) * 100.0F;
                isFmpError = liveScore < threshold;
                LogUtils.d(TAG, "search threshold = " + AbstractFaceConfig.sSearchThreshold + " live threshold:" + threshold);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For example, liveScore 60 gives (100 - 60) / 100 = 0.4. Values above 1 are capped,
            // but there is no floor, so liveScore 120 gives -0.2. It stays 0 when liveness is
            // disabled.
            truncateLv = (100.0F - liveScore) / 100.0F;
            if(truncateLv>1){
                truncateLv = 1;
            }
        }
        boolean isUploadLive = false;
        if ((AbstractFaceConfig.sLivenessEnable && isFmpError) ) {
            isUploadLive = true;
        }
        // The logged quality is 1 minus the face's blur value; face must be non-null, which both
        // callers guarantee by returning early on a missing face.
        LogUtils.d("TAG_RECOGNIZE", "uploadRecord liveScore =" + truncateLv  + " fmpError=" + isFmpError + " searchScore=" + searchScore + "quality=" + (1 - face.blur)
                + (image == null ? " image is null" : "image is not null") + "faceToken=" + faceToken);
        KoalaRecognizeRecord koalaRecognizeRecord = new KoalaRecognizeRecord(face, image, subject,
                System.currentTimeMillis(), faceToken, searchScore, isUploadLive ? 1 : 0, truncateLv);
        // Codes 0, -2009 and 400 keep the subject and token. Codes 101 and 200 strip both. Code 99
        // keeps them and, with liveness enabled, marks the record as a liveness error.
        switch (resultType) {
            case 0:
            case -2009:
            case 400:
                // 库中人员，保留人员信息
                break;
            case 101:
                // 陌生人或未识别
                koalaRecognizeRecord.setSubject(null);
                koalaRecognizeRecord.setFaceToken("");
                break;
            case 99:
                if (AbstractFaceConfig.sLivenessEnable) {
                    koalaRecognizeRecord.setIsFmpError(1);
                }

                break;
            case 200:
                // 未判定
                koalaRecognizeRecord.setSubject(null);
                koalaRecognizeRecord.setFaceToken("");
                break;
        }
        // Online records are uploaded with a retry limit of 3; offline ones are only saved.
        if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
            koalaRecognizeRecord.setRetryUpperLimit(3);
            KoalaLogManager.getInstance().uploadRecord(koalaRecognizeRecord);
        } else {
            KoalaLogManager.getInstance().saveRecord(koalaRecognizeRecord);
        }
    }

    /**
     * Null subjects and subject id -1 count as strangers (101). Subject type 3 returns -2009 only
     * when yellow-list warnings are on; otherwise it falls through to the general permission
     * check. Types 1 and 2 also need the current time inside their window. Every other type needs
     * only the permission check, which gives 0 or 400.
     */
    public int checkCanOpenDoor(Subject subject) {
        if (subject == null || subject.getSubjectId() == -1) {
            LogUtils.d("TAG_RECOGNIZE", "数据库找不到subject");
            return 101;
        }

        String name = subject.getName();
        OpenDoorController openDoorController = GlobalVariable.sOpenDoorController;
        // 判断黄名单
        if (3 == subject.getSubjectType()) {
            // 开启了黄名单提醒
            if (openDoorController.isOpenYellowListWarn()) {
                LogUtils.d("TAG_RECOGNIZE", "黄名单  " + name);
                return -2009;
            }
        }
        // 处理访客
        if (2 == subject.getSubjectType() ||
                1 == subject.getSubjectType()) {
            // Current time in seconds, compared strictly on both ends. For example, start 1000,
            // end 2000 and a permitted subject give 0 at 1500 but 400 at 1000 or 2000.
            long nowTime = System.currentTimeMillis() / 1000L;
            boolean isOpenDoor = LocalOfflineManager.getInstance().checkSubjectCanOpenDoor(subject);
            if (nowTime > subject.getStartTime() && nowTime < subject.getEndTime() && isOpenDoor) {
                LogUtils.d("TAG_RECOGNIZE", "访客通过 " + name);
                return 0;
            } else {
                LogUtils.d("TAG_RECOGNIZE", "访客不在访客时间内 " + name);
                return 400;
            }
        }
        // 其他人员
        boolean isContinueOpen = LocalOfflineManager.getInstance().checkSubjectCanOpenDoor(subject);
        if (isContinueOpen) {
            LogUtils.d("TAG_RECOGNIZE", "通过 " + name);
            return 0;
        } else {
            LogUtils.d("TAG_RECOGNIZE", "没有权限 " + name);
            return 400;
        }


    }

    /**
     * 获取人脸识别结果
     *
     * @param facePassImage      当前人脸图像
     * @param facePassResultList 识别结果列表
     * @return 与图像trackId相同的识别结果，没有则为null
     */
    private FacePassRecognitionResult getFacePassRecognitionResult(FacePassImage facePassImage,
                                                                   FacePassRecognitionResult[] facePassResultList) {
        // Linear scan that returns the first result with the image's track id, or null when none
        // matches; an empty array also gives null.
        for (int i = 0; i < facePassResultList.length; ++i) {
            FacePassRecognitionResult oneRecognizeResult = facePassResultList[i];
            if (facePassImage.trackId == oneRecognizeResult.trackId) {
                return oneRecognizeResult;
            }
        }
        return null;
    }

    /**
     * Offline callbacks run on RecognizeThread, and online ones on the thread that delivers the
     * Retrofit callback, so implementations must move UI work to the main thread themselves.
     */
    public interface RecognizeFaceListener {
        /**
         * 识别到人员回调
         */
        void onGetResponsePerson(PersonBean person);

        /**
         * 陌生人
         */
        void onStranger();

        /**
         * 攻击者
         */
        void onAttack();


        /**
         * 离开回调
         */
        void onPersonLeave();

        /**
         * 识别中
         */
        void onResponseMsg(String msg);

        /**
         * 黄名单
         */
        void onYellowWarning(PersonBean personBean);

        /**
         * 认证成功头像回调
         */
        void onGetPromptAvatarUrl(String url, Drawable bitmap);

        /**
         * 黄名单头像回调
         */
        void onGetYellowAvatarUrl(String url, Drawable bitmap);

        /**
         * Receives an already localized message chosen from the language manager, with a string
         * resource as fallback.
         */
        void onErrorMessage(String msg);
    }

    /**
     * Consumer loop: take blocks until a bean is queued, and sFaceMode 1 chooses offline
     * recognition while any other value chooses online. An InterruptedException from take, or an
     * interrupt between beans, ends the thread; an exception thrown by recognition also ends it,
     * because only InterruptedException is caught.
     */
    private class RecognizeThread extends Thread {

        /**
         * Set by interrupt so the loop stops even if the thread's interrupt status has been
         * cleared.
         */
        private boolean isInterrupted;

        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted() && !isInterrupted) {
                    FaceRecognizeBean recognizeBean = mDetectResultQueue.take();
                    if (recognizeBean == null) {
                        LogUtils.d("TAG_RECOGNIZE", "RecognizeBean is null");
                        continue;
                    }
                    if (1 == AbstractFaceConfig.sFaceMode) {
                        recognizeFaceOffline(recognizeBean);
                    } else {
                        recognizeFaceOnline(recognizeBean);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void interrupt() {
            // The flag is set before super.interrupt, so once take is woken the loop condition
            // already sees the stop request.
            isInterrupted = true;
            super.interrupt();
        }
    }
}
