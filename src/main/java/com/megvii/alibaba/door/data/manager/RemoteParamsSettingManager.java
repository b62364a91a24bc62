/*
 * Keeps the device's settings in step with a server in both directions, on one background thread.
 * Queued messages pull a JSON map of remote settings and apply each valid value to the static
 * config fields and shared preferences, and they upload a snapshot of the local settings. The two
 * sides are ranked by mParamsChangedTime. Remote values are applied only when the server's
 * timestamp is newer, and any local change moves the timestamp to the current time so that the
 * next upload outranks the server copy. The Retrofit, preference and box helpers must be set
 * before messages run: pulls and uploads return early without the Retrofit helper, and preference
 * reads throw without the preference helper.
 */
package com.megvii.alibaba.door.data.manager;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.RemoteParamsValue;
import com.megvii.alibaba.door.data.bean.RemoteSettingParams;
import com.megvii.alibaba.door.data.event.RemoteParamsChangedEvent;
import com.megvii.alibaba.door.data.helper.ParamsCheckHelper;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.FeatureInfoResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.data.remote.response.RemoteParamsSettingResponse;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.door.util.LogUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 远程参数设置管理器
 */
public class RemoteParamsSettingManager {

    private static final String TAG = "RemoteParamsSettingManager";

    //同步远程参数
    public static final int MSG_SYNC_PARAMS_DATA = 1;
    //上传本地参数
    public static final int MSG_UPLOAD_LOCAL_PARAMS_DATA = 2;

    /**
     * Pause in milliseconds before the next remote pull. The next message is queued only after the
     * blocking request returns, so the real period is this delay plus the request time.
     */
    public static final int DELAY_MILLIS_SYNC_PARAMS_DATA = 5000;
    /**
     * Pause in milliseconds between uploads while the loop is active, counted from the end of the
     * previous upload.
     */
    public static final int DELAY_MILLIS_UPLOAD_PARAMS = 20000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile RemoteParamsSettingManager instance;

    /**
     * Bound to the looper of mSyncHandlerThread. Every network call here uses the blocking
     * execute(), so all of them must run on this thread and never on the main thread.
     */
    private Handler mSyncParamsHandler;
    private HandlerThread mSyncHandlerThread;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private SharePreferenceHelper mSharePreferenceHelper;
    private BoxDataManager mBoxManager;
    /**
     * Version of the local settings, compared with the server's timestamp. It starts at 1, so any
     * positive server timestamp wins on the first pull, for example server 500 against local 1. It
     * is raised to the current time whenever local values must win.
     */
    private long mParamsChangedTime = 1;
    /**
     * Group size sent in the last upload. It starts at 0, so the first upload that reports -1 or a
     * non-zero count counts as a change and bumps the timestamp.
     */
    private long mRemoteGroupSize;
    private Gson mGson;
    //持续获取远程参数配置
    private boolean isCanSyncRemoteParams;


    /**
     * Runs on the background thread and handles one message at a time, so a pull and an upload
     * never overlap, and any uploadLocalParams() queued during a pull runs only after that pull
     * ends.
     */
    private Handler.Callback mSyncParamsCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //同步远程参数配置信息
                case MSG_SYNC_PARAMS_DATA:
                    // Exceptions thrown by the apply steps, such as a null preference helper, end
                    // only this round. The re-arm below still runs, so the loop keeps going.
                    try {
                        requestRemoteParams();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //请求结束后再次设置请求远程参数的延时
                    if (isCanSyncRemoteParams) {
                        // Re-arms itself, which makes the pull a self-scheduling loop rather than
                        // a fixed-rate timer.
                        sendToObtainRemoteParams();
                    }
                    break;
                case MSG_UPLOAD_LOCAL_PARAMS_DATA:
                    // Handles both the explicit one-shot uploads from uploadLocalParams() and the
                    // periodic ones re-armed below.
                    requestToUploadLocalParams();
                    //上传参数结束后，再次设置延时
                    if (isCanSyncRemoteParams) {
                        // Removes any queued upload first, so an immediate upload queued during a
                        // pull leaves only one pending upload 20 s later.
                        mSyncParamsHandler.removeMessages(MSG_UPLOAD_LOCAL_PARAMS_DATA);
                        mSyncParamsHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOCAL_PARAMS_DATA, DELAY_MILLIS_UPLOAD_PARAMS);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Starts the background thread at construction, and nothing here stops it, so the thread lasts
     * as long as the singleton.
     */
    private RemoteParamsSettingManager() {
        mGson = new Gson();
        initHandler();
    }


    /**
     * Double-checked locking: the unsynchronized check skips the lock on the common path, and the
     * second check inside the lock stops two threads from both constructing an instance.
     */
    public static RemoteParamsSettingManager getInstance() {
        if (null == instance) {
            synchronized (RemoteParamsSettingManager.class) {
                if (null == instance) {
                    instance = new RemoteParamsSettingManager();
                }
            }
        }
        return instance;
    }


    private void initHandler() {
        mSyncHandlerThread = new HandlerThread(" RemoteParamsSetting-Thread");
        mSyncHandlerThread.start();
        // Passing the callback instead of subclassing Handler routes every message for this looper
        // to mSyncParamsCallback.
        mSyncParamsHandler = new Handler(mSyncHandlerThread.getLooper(), mSyncParamsCallback);
    }


    /**
     * 设置请求远程配置的同步参数
     */
    public void sendToObtainRemoteParams() {
        // The flag is set before queuing so the callback re-arms after each pull. Removing first
        // dedupes calls: calling this twice leaves one pending pull and restarts the 5 s
        // countdown.
        isCanSyncRemoteParams = true;
        mSyncParamsHandler.removeMessages(MSG_SYNC_PARAMS_DATA);
        mSyncParamsHandler.sendEmptyMessageDelayed(MSG_SYNC_PARAMS_DATA, DELAY_MILLIS_SYNC_PARAMS_DATA);
    }

    /**
     * Clears the flag so a pull already running does not re-arm. Queued uploads are kept, but the
     * upload loop also stops re-arming once it sees the cleared flag.
     */
    public void stopObtainRemoteParams() {
        isCanSyncRemoteParams = false;
        mSyncParamsHandler.removeMessages(MSG_SYNC_PARAMS_DATA);
    }

    /**
     * 上传本地的参数设置
     */
    public void uploadLocalParams() {
        // Sends with no delay and replaces any delayed upload, which pulls the next upload
        // forward. It runs once on its own and keeps repeating only while the sync flag is true.
        mSyncParamsHandler.removeMessages(MSG_UPLOAD_LOCAL_PARAMS_DATA);
        mSyncParamsHandler.sendEmptyMessage(MSG_UPLOAD_LOCAL_PARAMS_DATA);
    }

    public void stopUploadRemoteParams() {
        // Cancels only the queued uploads. An upload that is already running still completes and
        // re-arms if the sync flag is set.
        mSyncParamsHandler.removeMessages(MSG_UPLOAD_LOCAL_PARAMS_DATA);
    }

    /**
     * Setter injection. Until it is called, both requests log a message and return, and the loops
     * keep firing with nothing to do.
     */
    public void setKoalaRetrofitHelper(KoalaRetrofitHelper mKoalaRetrofitHelper) {
        this.mKoalaRetrofitHelper = mKoalaRetrofitHelper;
    }

    public void setSharePreferenceHelper(SharePreferenceHelper sharePreferenceHelper) {
        this.mSharePreferenceHelper = sharePreferenceHelper;
    }

    public void setBoxManager(BoxDataManager boxManager) {
        this.mBoxManager = boxManager;
    }


    /**
     * 请求远程参数配置
     */
    private void requestRemoteParams() {
        // Blocking pull. A missing or uninitialized helper just returns, and the callback
        // schedules the next attempt anyway.
        LogUtils.d(TAG, "requestRemoteParams start ");
        if (mKoalaRetrofitHelper == null) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is null ");
            return;
        }
        if (!mKoalaRetrofitHelper.isInit()) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is not init ");
            return;
        }
        try {
            Call<BaseKoalaResponse<RemoteParamsSettingResponse>> remoteParamsSettingCall =
                    mKoalaRetrofitHelper.getRemoteParamsSetting(AppUtil.getDeviceToken());
            // execute() blocks this handler thread until the response arrives or an exception is
            // thrown, and the exception is caught below.
            Response<BaseKoalaResponse<RemoteParamsSettingResponse>> response = remoteParamsSettingCall.execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                // Only business code 0 counts as success. An HTTP 200 with a non-zero code is
                // logged and nothing is applied.
                if (response.body().getCode() == 0) {
                    RemoteParamsSettingResponse remoteParamsSettingResponse = response.body().getData();
                    //参数中含有密码，不输出参数内容
                    log("remote_params received");
                    // The data may be null. handleSyncRemoteParams checks for that before doing
                    // anything else.
                    handleSyncRemoteParams(remoteParamsSettingResponse);
                } else {
                    LogUtils.d(TAG, "remoteParamsSettingCall response code = " + response.body().getCode() +
                            " desc = " + response.body().getDesc());
                }
            } else {
                LogUtils.d(TAG, "remoteParamsSettingCall is not successful ");
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==get remote params==");
        }

    }

    /**
     * 上传本地的设置参数
     */
    private void requestToUploadLocalParams() {
        LogUtils.d(TAG, "upload params ");
        if (mKoalaRetrofitHelper == null) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is null ");
            return;
        }
        if (!mKoalaRetrofitHelper.isInit()) {
            LogUtils.d(TAG, "KoalaRetrofitHelper is not init  ");
            return;
        }
        // -1 is the sentinel for an unknown group size. It is sent as "N/A" and also takes part in
        // the change check below.
        long groupSize = -1;
        //获取组人数
        if (AbstractFaceConfig.sFaceMode == 0) {
            try {
                Call<BaseKoalaResponse<FeatureInfoResponse>> featureInfoCall =
                        mKoalaRetrofitHelper.requestFeatureInfo(
                                AppUtil.getDeviceToken());
                Response<BaseKoalaResponse<FeatureInfoResponse>> response = featureInfoCall.execute();
                // Any failure here, including a missing body or missing data, throws and is
                // caught, which leaves groupSize at -1.
                FeatureInfoResponse featureInfoResponse = response.body().getData();
                groupSize = featureInfoResponse.getFeatureCount();
                LogUtils.d(TAG, "get online group size :" + groupSize);

            } catch (Exception e) {
                LogUtils.d(TAG, "==get online group size error==");
            }
        } else {
            try {
                String groupName = AppUtil.getDeviceToken();
                //如果非单人模式并且设置的是通用库，那么使用通用库库名称
                if (GlobalVariable.sGroupRecognizeType != 0) {
                    groupName = AppUtil.getBranchGroupName();
                }
                //非正在同步名单情况
                if (!GlobalVariable.sGroupSyncAtomic.get()) {
                    groupSize = FacePassManager.getInstance(DoorApplication.getInstance()).getGroupSize(groupName);
                    LogUtils.d(TAG, "get local group size :" + groupSize);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "==get local group size error==");
            }
        }
        // A changed group size counts as a local change and makes this upload the newest. Example:
        // the last upload sent 120 and the count is now 121, so the timestamp becomes now and 121
        // is remembered.
        if (mRemoteGroupSize != groupSize) {
            updateParamsChangeTimestamp(System.currentTimeMillis());
            mRemoteGroupSize = groupSize;
        }
        try {
            RemoteSettingParams remoteParams = buildRemoteParams();
            remoteParams.setGroupSize(groupSize == -1 ? "N/A" : "" + groupSize);
            // Only the bean's value map is serialized. This is the same map shape that
            // handleSyncRemoteParams parses back from the server.
            String paramsString = mGson.toJson(remoteParams.getParamsValueMap());
            if (AbstractFaceConfig.sShowTrackLog) {
                log("upload_params_timestamp:" + mParamsChangedTime);
                //参数中含有密码，只输出长度
                log("upload_params_params length:" + (paramsString == null ? 0 : paramsString.length()));
            }
            // Keeps the uploaded timestamp at 1 or more, so a timestamp of 0 is never sent.
            if (mParamsChangedTime == 0) {
                mParamsChangedTime = 1;
            }
            Call<BaseKoalaResponse> remoteParamsSettingCall =
                    mKoalaRetrofitHelper.uploadRemoteParamsSetting(
                            AppUtil.getDeviceToken(), paramsString, mParamsChangedTime);
            // A failed or rejected upload is only logged. Nothing here retries it apart from the
            // next scheduled upload.
            Response<BaseKoalaResponse> response = remoteParamsSettingCall.execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                if (response.body().getCode() == 0) {
                    LogUtils.d(TAG, "upload local params is success ");
                } else {
                    LogUtils.d(TAG, "upload local params is failed! response code = " + response.body().getCode() +
                            " desc = " + response.body().getDesc());
                }
            } else {
                LogUtils.d(TAG, "upload local params is failed ");
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==upload local params==");
        }
    }


    /**
     * 构建上传的远程参数Bean
     */
    private RemoteSettingParams buildRemoteParams() {
        // Builds a fresh snapshot on each upload from the static config fields, the global
        // variables and shared preferences, so it always reflects the values applied so far.
        RemoteSettingParams remoteParams = new RemoteSettingParams();
        remoteParams.setBuildPackageTime("2023/12/30 19:08:25");
        remoteParams.setMacAddress(IPUtil.getEthernetMac());
        remoteParams.setIpAddress(IPUtil.getIP(DoorApplication.getInstance()));
        String syncGroupTime = DateUtil.getLocalFormatTime(DoorApplication.getInstance(), GlobalVariable.sFeatureLastSyncTime);
        // A sync time of -1, or one that formats to empty, is sent as "N/A".
        if (GlobalVariable.sFeatureLastSyncTime == -1 || TextUtils.isEmpty(syncGroupTime)) {
            syncGroupTime = "N/A";
        }
        remoteParams.setSyncGroupTime(syncGroupTime);
        remoteParams.setOpenDoorSignalTime(AbstractFaceConfig.sOpenDoorDelayTime);
        remoteParams.setFireEnable(GlobalVariable.sFireEnable);
        remoteParams.setFireOpenDoorTime(GlobalVariable.sFireSignalTime);
        remoteParams.setOpenDoorTone(AbstractFaceConfig.sOpenDoorTone);
        remoteParams.setShowPopEnable(AbstractFaceConfig.sShowIcon);
        remoteParams.setLedThreshold(AbstractFaceConfig.sLedThreshold);
        remoteParams.setStandbyTime(GlobalVariable.sStandbyTime);
        remoteParams.setStandbyEnable(GlobalVariable.sStandByEnable);
        remoteParams.setRetryRecognizeTime(GlobalVariable.sRetryRecognizeTime);
        remoteParams.setIsp(GlobalVariable.sISPParams);
        remoteParams.setOpenDoorMethod(GlobalVariable.sOpenDoorMethod);

        // The group recognize type is included only in face mode 1. In other modes the field keeps
        // the bean's default.
        if (AbstractFaceConfig.sFaceMode == 1) {
            remoteParams.setGroupRecognizeType(GlobalVariable.sGroupRecognizeType);
        }

        String lockPosition = mSharePreferenceHelper.getStringValue("setting_lock_position");
        String phone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        String pricipalName = mSharePreferenceHelper.getStringValue("setting_principal_name");
        // An empty stored lock position is left out, so the bean keeps its own default for that
        // field.
        if (!TextUtils.isEmpty(lockPosition)) {
            remoteParams.setLockPosition(lockPosition);
        }
        // handlePositionPrincipalInfoChanged stores these placeholder strings when a value is
        // empty, and here they are turned back into "" before upload.
        if ("setting_principal_phone_default_null".equals(phone)) {
            phone = "";
        }

        if ("setting_principal_name_default_null".equals(pricipalName)) {
            pricipalName = "";
        }

        remoteParams.setPrincipalPhone(phone);
        remoteParams.setPrincipalName(pricipalName);
        remoteParams.setThresholdFaceMin(AbstractFaceConfig.sMinFaceSize);
        remoteParams.setThresholdYaw(AbstractFaceConfig.sMaxFaceYawPositive);
        remoteParams.setThresholdPitch(AbstractFaceConfig.sMaxFacePitchPositive);
        remoteParams.setThresholdRoll(AbstractFaceConfig.sMaxFaceRoll);

        try {
            // Blurriness is kept as a String. If it does not parse, the blur field is left out and
            // the rest of the snapshot is still built.
            float defaultBlurness = Float.valueOf(AbstractFaceConfig.sDefaultBlurriness);
            remoteParams.setThresholdBlur(defaultBlurness);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        remoteParams.setMaxBrightness(AbstractFaceConfig.sMaxBrightness);
        remoteParams.setMinBrightness(AbstractFaceConfig.sMinBrightness);
        remoteParams.setStdBrightness(AbstractFaceConfig.sMaxStdDeviation);
        remoteParams.setLivenessEnable(AbstractFaceConfig.sLivenessEnable);
        try {
            // Same rule for the liveness threshold, which is also stored as text: a bad value
            // leaves the field unset and does not stop the build.
            float livenessThreshold = Float.valueOf(AbstractFaceConfig.sLivenessThreshold2);
            remoteParams.setThresholdLiveness(livenessThreshold);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        remoteParams.setThresholdSearch(AbstractFaceConfig.sSearchThreshold);
        remoteParams.setNonLivingTone(GlobalVariable.sNonLivingTone);
        remoteParams.setLivenessMode(GlobalVariable.sLiveMethod);
        remoteParams.setEngineerPwd(GlobalVariable.sEngineerPwd);
        remoteParams.setPwdOpenDoorPwd(GlobalVariable.sOpenDoorPwd);
        remoteParams.setRecordHostPost(GlobalVariable.sUploadRecordServerHost);
        remoteParams.setRecordWithPictureEnable(GlobalVariable.sUploadRecordWithPictureEnable);
        remoteParams.setAppVersion("V3.2.0");
        remoteParams.setRomVersion(Build.DISPLAY);
        remoteParams.setToken(AppUtil.getDeviceToken());

        String switchAddress = mSharePreferenceHelper.getStringValue("service_address");
        String account = mSharePreferenceHelper.getStringValue("account");

        remoteParams.setHostAddress(switchAddress);
        remoteParams.setAccount(account);
        remoteParams.setMode(AbstractFaceConfig.sFaceMode);
        // The encoding is inverted: a true network status is sent as 0 and false as 1.
        remoteParams.setNetworkStatus(GlobalVariable.sNetworkStatus ? 0 : 1);

        return remoteParams;
    }


    /**
     * 更新参数的时间戳
     */
    public void updateParamsChangeTimestamp(long timestamp) {
        // Any caller that sets this to the current time makes the next upload outrank every server
        // copy whose timestamp is older.
        log("local timestamp = " + timestamp);
        mParamsChangedTime = timestamp;
    }

    /**
     * 同步远程参数,和本地参数比较
     */
    private void handleSyncRemoteParams(RemoteParamsSettingResponse remoteParamsSettingResponse) {
        // Apply path for one pull. It parses the map, checks the timestamps, and then runs the
        // face, door, account and position handlers in that order.
        if (remoteParamsSettingResponse == null) {
            log("RemoteParamsSettingResponse is null ");
            return;
        }
        String paramsString = remoteParamsSettingResponse.getParam();
        RemoteSettingParams remoteSettingParams = new RemoteSettingParams();
        try {
            // The param field holds a JSON object of key to RemoteParamsValue. A parse error or a
            // null map aborts before any value is applied.
            HashMap<String, RemoteParamsValue> map = mGson.fromJson(paramsString,
                    new TypeToken<HashMap<String, RemoteParamsValue>>() {
                    }.getType());
            if (map == null) {
                log("paramsValueHashMap is null !");
                return;
            }
            remoteSettingParams.setParamsValueMap(map);
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==");
            return;
        }
        // Timestamp ranking: remote values are applied only if the server is strictly newer.
        // Example: local 2000 and server 1500 means nothing is applied; local 1 and server 1500
        // means the values are applied.
        if (mParamsChangedTime >= remoteParamsSettingResponse.getTimestamp()) {
            LogUtils.d(TAG, "RemoteParamsSettingResponse local timestamp is bigger than server timestamp! " +
                    "local timestamp:" + mParamsChangedTime + " server timestamp=" + remoteParamsSettingResponse.getTimestamp());
            return;
        }
        // checkCameraStatusNeedChanged must run before handleFaceArgueParams. That handler
        // overwrites sLivenessEnable and sLiveMethod, and after that the comparison would always
        // find them equal.
        if (isChangeFacePassConfig(remoteSettingParams)) {
            boolean needChange = checkCameraStatusNeedChanged(remoteSettingParams);
            log("camera status need changed : " + needChange);
            handleFaceArgueParams(remoteSettingParams);
            if (needChange) {
                // Event 1 is posted only when the liveness switch or liveness method differs,
                // which is the camera-related case.
                RemoteParamsChangedEvent event = new RemoteParamsChangedEvent(1);
                EventBusUtil.post(event);
            }
            // Called after the new face values are written, so the reset picks up the updated
            // static fields.
            FacePassManager.getInstance(DoorApplication.getInstance()).resetFacePassConfig();
        }
        try {
            LogUtils.d(TAG, remoteSettingParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These handlers run on every accepted pull, even when isChangeFacePassConfig found no
        // face change.
        handleDoorInfoParams(remoteSettingParams);
        handleAccountParams(remoteSettingParams);
        handlePositionPrincipalInfoChanged(remoteSettingParams);
        //本地时间戳比服务器旧时，同步为服务器时间戳
        if (mParamsChangedTime < remoteParamsSettingResponse.getTimestamp()) {
            updateParamsChangeTimestamp(remoteParamsSettingResponse.getTimestamp());
        }
    }

    /**
     * 处理职位和管理的变化情况，上传服务器并更新本地数据
     */
    private void handlePositionPrincipalInfoChanged(RemoteSettingParams remoteSettingParams) {
        // Each temp value starts as the saved value and is replaced only when the remote value
        // passes its check, so an invalid remote field keeps the local value.
        String lockPositionTmp = mSharePreferenceHelper.getStringValue("setting_lock_position");
        String phoneTmp = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        String pricipalNameTmp = mSharePreferenceHelper.getStringValue("setting_principal_name");

        if (!ParamsCheckHelper.checkPositionValid(remoteSettingParams.getLockPosition())) {
            log("lock position is illegal,position : " + remoteSettingParams.getLockPosition());
            // Only an invalid position bumps the timestamp, which sends the local position back to
            // the server. An invalid name or phone is just logged.
            updateParamsChangeTimestamp(System.currentTimeMillis());
        } else {
            lockPositionTmp = remoteSettingParams.getLockPosition();
        }

        if (!ParamsCheckHelper.checkPrincipalNameValid(remoteSettingParams.getPrincipalName())) {
            log("lock principal name is illegal,principal name : " + remoteSettingParams.getPrincipalName());
        } else {
            pricipalNameTmp = remoteSettingParams.getPrincipalName();
        }
        if (!ParamsCheckHelper.checkPrincipalPhoneValid(remoteSettingParams.getPrincipalPhone())) {
            log("lock principal phone is illegal,principal phone : " + remoteSettingParams.getPrincipalPhone());
        } else {
            phoneTmp = remoteSettingParams.getPrincipalPhone();
        }

        // Saved values for the comparison. The temp values above may already hold remote
        // replacements.
        String savedLockPosition = mSharePreferenceHelper.getStringValue("setting_lock_position");
        String savedPhone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        String savedPrincipalName = mSharePreferenceHelper.getStringValue("setting_principal_name");

        boolean needUpdate = false;

        //本地和新的位置都非空时才比较
        if (!TextUtils.isEmpty(savedLockPosition) && !TextUtils.isEmpty(lockPositionTmp)) {
            if (!savedLockPosition.equals(lockPositionTmp)) {
                log("lockPosition changed");
                needUpdate = true;
            }
        }

        // The phone check covers both directions: it counts as a change if either side is
        // non-empty and the two differ. Example: saved "123" and temp "456" is a change; both
        // empty is not.
        if ((!TextUtils.isEmpty(phoneTmp) && !phoneTmp.equals(savedPhone))
                || (!TextUtils.isEmpty(savedPhone) && !savedPhone.equals(phoneTmp))) {
            log("principalPhone changed");
            needUpdate = true;
        }
        if ((!TextUtils.isEmpty(savedPrincipalName) && !savedPrincipalName.equals(pricipalNameTmp))
                || (!TextUtils.isEmpty(pricipalNameTmp) && !pricipalNameTmp.equals(savedPrincipalName))) {
            log("principalName changed");
            needUpdate = true;
        }

        if (needUpdate) {
            try {
                String boxToken;
                // Face mode 1 sends the device token as the box token. Other modes use the token
                // of the box selected in BoxDataManager.
                if (AbstractFaceConfig.sFaceMode == 1) {
                    boxToken = AppUtil.getDeviceToken();
                } else {
                    boxToken = mBoxManager.getSelectBox().getToken();
                }
                Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> padSetLockCall =
                        mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(
                                AppUtil.getDeviceToken(), boxToken,
                                lockPositionTmp, pricipalNameTmp, phoneTmp);
                Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response = padSetLockCall.execute();
                // Preferences are written only after the server accepts the values. A null body
                // throws and is caught below, and nothing is stored.
                if (response.body().getCode() == 0) {
                    log("pad info changed");
                    mSharePreferenceHelper.setStringValue("setting_lock_position", lockPositionTmp);
                    // An empty phone or name is stored as a placeholder string, which
                    // buildRemoteParams turns back into "" on upload.
                    if (!TextUtils.isEmpty(phoneTmp)) {
                        mSharePreferenceHelper.setStringValue("setting_principal_phone", phoneTmp);
                    } else {
                        //设置默认值
                        mSharePreferenceHelper.setStringValue("setting_principal_phone", "setting_principal_phone_default_null");
                    }

                    if (!TextUtils.isEmpty(pricipalNameTmp)) {
                        mSharePreferenceHelper.setStringValue("setting_principal_name", pricipalNameTmp);
                    } else {
                        //设置默认值
                        mSharePreferenceHelper.setStringValue("setting_principal_name", "setting_principal_name_default_null");
                    }

                    // Event 3 tells listeners that the lock position or principal info was
                    // updated.
                    RemoteParamsChangedEvent changedEvent = new RemoteParamsChangedEvent(3);
                    EventBusUtil.post(changedEvent);
                }
            } catch (Exception e) {
                LogUtils.logException(TAG, e, "==set pad info==");
            }
        } else {
            log("pad info not changed");
        }
    }

    /**
     * 处理日志参数设置
     */
    private void handleLogParams(RemoteSettingParams remoteSettingParams) {

    }

    /**
     * Each remote value that passes its check goes into its global field and is saved to
     * preferences. A value that fails keeps the current local value.
     */
    private void handleAccountParams(RemoteSettingParams remoteSettingParams) {
        if (ParamsCheckHelper.checkEngineerPwdValid(remoteSettingParams.getEngineerPwd())) {
            GlobalVariable.sEngineerPwd = remoteSettingParams.getEngineerPwd();
            mSharePreferenceHelper.setStringValue("sp_engineer_pwd", GlobalVariable.sEngineerPwd);
        }

        if (ParamsCheckHelper.checkOpenDoorPwdValid(remoteSettingParams.getPwdOpenDoorPwd())) {
            GlobalVariable.sOpenDoorPwd = remoteSettingParams.getPwdOpenDoorPwd();
            mSharePreferenceHelper.setStringValue("sp_open_door_pwd", GlobalVariable.sOpenDoorPwd);
        }

        if (ParamsCheckHelper.checkRecordPostHostValid(remoteSettingParams.getRecordHostPost())) {
            GlobalVariable.sUploadRecordServerHost = remoteSettingParams.getRecordHostPost();
            mSharePreferenceHelper.setStringValue("upload_record_host", GlobalVariable.sUploadRecordServerHost);
        } else {
            LogUtils.d(TAG, "upload to other server host is invalid :" + remoteSettingParams.getRecordHostPost());
        }
        //判定上传记录时，是否传递图片
        if (remoteSettingParams.isRecordWithPictureEnable() != -1) {
            GlobalVariable.sUploadRecordWithPictureEnable = remoteSettingParams.isRecordWithPictureEnable() == 1 ? true : false;
            mSharePreferenceHelper.setBoolValue("upload_record_with_picture_enable", GlobalVariable.sUploadRecordWithPictureEnable);
            LogUtils.d(TAG, "upload to other server host with picture:" + GlobalVariable.sUploadRecordWithPictureEnable);
        } else {
            LogUtils.d(TAG, "upload to other server host with picture is invalid");
        }

        //group识别方式
        if (ParamsCheckHelper.checkGroupRecognizeValid(remoteSettingParams.getGroupRecognizeType())) {
            GlobalVariable.sGroupRecognizeType = remoteSettingParams.getGroupRecognizeType();
            mSharePreferenceHelper.setIntValue("group_recognize_type", GlobalVariable.sGroupRecognizeType);
            updateParamsChangeTimestamp(System.currentTimeMillis());
            uploadLocalParams();
        } else {
            updateParamsChangeTimestamp(System.currentTimeMillis());
            uploadLocalParams();
            log("remote face argument is illegal, group recognize type = " + remoteSettingParams.getGroupRecognizeType());
        }
    }

    /**
     * Applies the door settings. Each valid value replaces the static field and is saved, and an
     * invalid one is logged and skipped.
     */
    private void handleDoorInfoParams(RemoteSettingParams remoteSettingParams) {
        if (ParamsCheckHelper.checkSignalTimeValid(remoteSettingParams.getOpenDoorSignalTime())) {
            LogUtils.d(TAG, "remote signal time, signal time = " + remoteSettingParams.getOpenDoorSignalTime());
            AbstractFaceConfig.sOpenDoorDelayTime = remoteSettingParams.getOpenDoorSignalTime();
            mSharePreferenceHelper.setIntValue("open_door_delay", AbstractFaceConfig.sOpenDoorDelayTime);
        } else {
            LogUtils.d(TAG, "remote signal time, signal time = " + remoteSettingParams.getOpenDoorSignalTime());
        }
        // Tri-state again, with -1 keeping the current value. The preference below is written on
        // every pull, even when nothing changed.
        if (-1 != remoteSettingParams.isFireEnable()) {
            GlobalVariable.sFireEnable = remoteSettingParams.isFireEnable() == 1 ? true : false;
        }
        mSharePreferenceHelper.setBoolValue("door_info_fire_enable", GlobalVariable.sFireEnable);
        // The fire signal time is taken only when the remote explicitly enables fire (value 1).
        // With -1 or 0 the stored time is left alone.
        if (remoteSettingParams.isFireEnable() == 1 && ParamsCheckHelper.checkFireSignalTimeValid(remoteSettingParams.getFireOpenDoorTime())) {
            GlobalVariable.sFireSignalTime = remoteSettingParams.getFireOpenDoorTime();
            mSharePreferenceHelper.setIntValue("door_info_fire_signal_time", GlobalVariable.sFireSignalTime);
        } else {
            LogUtils.d(TAG, "remote fire signal time, fire signal time = " + remoteSettingParams.getFireOpenDoorTime());
        }

        if (-1 != remoteSettingParams.isShowPopEnable()) {
            AbstractFaceConfig.sShowIcon = remoteSettingParams.isShowPopEnable() == 1 ? true : false;
        } else {
            LogUtils.d(TAG, "remote show popenable is -1 ");
        }
        mSharePreferenceHelper.setBoolValue("show_default_icon", AbstractFaceConfig.sShowIcon);

        if (ParamsCheckHelper.checkOpenDoorToneValid(remoteSettingParams.getOpenDoorTone())) {
            AbstractFaceConfig.sOpenDoorTone = remoteSettingParams.getOpenDoorTone();
            mSharePreferenceHelper.setIntValue("open_door_tone", AbstractFaceConfig.sOpenDoorTone);
        } else {
            LogUtils.d(TAG, "remote open door tone is illegal, open door tone = " + remoteSettingParams.getOpenDoorTone());
        }

        if (-1 != remoteSettingParams.isStandbyEnable()) {
            GlobalVariable.sStandByEnable = remoteSettingParams.isStandbyEnable() == 1 ? true : false;
        }

        mSharePreferenceHelper.setBoolValue("door_info_standby_enable", GlobalVariable.sStandByEnable);
        // Same gating for the standby time: it is applied only when the remote payload enables
        // standby with 1.
        if (remoteSettingParams.isStandbyEnable() == 1 &&
                ParamsCheckHelper.checkStandbyTimeValid(remoteSettingParams.getStandbyTime())) {
            GlobalVariable.sStandbyTime = remoteSettingParams.getStandbyTime();
            mSharePreferenceHelper.setIntValue("door_info_standby_time", GlobalVariable.sStandbyTime);
        } else {
            LogUtils.d(TAG, "remote standby time is illegal, standby time = " + remoteSettingParams.getStandbyTime());
        }

        if (ParamsCheckHelper.checkLedThresholdIsValid(remoteSettingParams.getLedThreshold())) {
            AbstractFaceConfig.sLedThreshold = remoteSettingParams.getLedThreshold();
            mSharePreferenceHelper.setIntValue("led_threshold", AbstractFaceConfig.sLedThreshold);
        } else {
            LogUtils.d(TAG, "remote led threshold is illegal, led threshold = " + remoteSettingParams.getLedThreshold());
        }

        if (ParamsCheckHelper.checkReRecognizeValid(remoteSettingParams.getRetryRecognizeTime())) {
            GlobalVariable.sRetryRecognizeTime = remoteSettingParams.getRetryRecognizeTime();
            mSharePreferenceHelper.setIntValue("door_info_retry_recognize_time", GlobalVariable.sRetryRecognizeTime);
        } else {
            LogUtils.d(TAG, "remote retry recognize time  is illegal, retry recognize time = " + remoteSettingParams.getRetryRecognizeTime());
        }

        if (ParamsCheckHelper.checkISPParamsValid(remoteSettingParams.getIsp())) {
            GlobalVariable.sISPParams = remoteSettingParams.getIsp();
            mSharePreferenceHelper.setFloatValue("door_info_isp_params", GlobalVariable.sISPParams);
        } else {
            LogUtils.d(TAG, "remote isp params is illegal, isp params = " + remoteSettingParams.getIsp());
        }

        if (ParamsCheckHelper.checkOpenDoorMethodValid(remoteSettingParams.getOpenDoorMethod())) {
            GlobalVariable.sOpenDoorMethod = remoteSettingParams.getOpenDoorMethod();
            mSharePreferenceHelper.setIntValue("door_info_open_door_method", GlobalVariable.sOpenDoorMethod);
        } else {
            LogUtils.d(TAG, "remote open door method is illegal,method = " + remoteSettingParams.getOpenDoorMethod());
        }

        if (ParamsCheckHelper.checkNonLivingToneValid(remoteSettingParams.getNonLivingTone())) {
            GlobalVariable.sNonLivingTone = remoteSettingParams.getNonLivingTone();
            mSharePreferenceHelper.setIntValue("nonliving_tone", GlobalVariable.sNonLivingTone);
        } else {
            LogUtils.d(TAG, "remote NonLivingTone is illegal,NonLivingTone = " + remoteSettingParams.getNonLivingTone());
        }
        // An invalid face-pass mode bumps the timestamp without queuing an upload of its own. The
        // upload queued by handleAccountParams carries it.
        if (!ParamsCheckHelper.checkFacePassModeValid(remoteSettingParams.getFacePassMode())) {
            updateParamsChangeTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Runs only when isChangeFacePassConfig found a difference. Each threshold is checked on its
     * own, so a partly valid payload is partly applied.
     */
    private void handleFaceArgueParams(RemoteSettingParams remoteSettingParams) {
        if (ParamsCheckHelper.checkFaceArgumentMinFaceValid(remoteSettingParams.getThresholdFaceMin())) {
            AbstractFaceConfig.sMinFaceSize = remoteSettingParams.getThresholdFaceMin();
            mSharePreferenceHelper.setIntValue("min_face_size", AbstractFaceConfig.sMinFaceSize);
        } else {
            log("remote face argument is illegal, remote face min =" + remoteSettingParams.getThresholdFaceMin());
        }

        // Roll, pitch and yaw share one validator, so they have the same allowed range.
        if (ParamsCheckHelper.checkRollYawPitchValid(remoteSettingParams.getThresholdRoll())) {
            AbstractFaceConfig.sMaxFaceRoll = remoteSettingParams.getThresholdRoll();
            mSharePreferenceHelper.setIntValue("max_face_roll", AbstractFaceConfig.sMaxFaceRoll);
        } else {
            log("remote face argument is illegal, remote roll=" + remoteSettingParams.getThresholdRoll());
        }

        if (ParamsCheckHelper.checkRollYawPitchValid(remoteSettingParams.getThresholdPitch())) {
            AbstractFaceConfig.sMaxFacePitchPositive = remoteSettingParams.getThresholdPitch();
            mSharePreferenceHelper.setIntValue("min_face_pitch", AbstractFaceConfig.sMaxFacePitchPositive);
        } else {
            log("remote face argument is illegal, remote pitch=" + remoteSettingParams.getThresholdPitch());
        }

        if (ParamsCheckHelper.checkRollYawPitchValid(remoteSettingParams.getThresholdYaw())) {
            AbstractFaceConfig.sMaxFaceYawPositive = remoteSettingParams.getThresholdYaw();
            mSharePreferenceHelper.setIntValue("min_face_yaw", AbstractFaceConfig.sMaxFaceYawPositive);
        } else {
            log("remote face argument is illegal, remote yaw=" + remoteSettingParams.getThresholdYaw());
        }

        if (ParamsCheckHelper.checkMaxBrightnessValid(remoteSettingParams.getMaxBrightness())) {
            AbstractFaceConfig.sMaxBrightness = remoteSettingParams.getMaxBrightness();
            mSharePreferenceHelper.setIntValue("max_brightness", AbstractFaceConfig.sMaxBrightness);
        } else {
            log("remote face argument is illegal, max brightness=" + remoteSettingParams.getMaxBrightness());
        }

        if (ParamsCheckHelper.checkMinBrightnessValid(remoteSettingParams.getMinBrightness())) {
            AbstractFaceConfig.sMinBrightness = remoteSettingParams.getMinBrightness();
            mSharePreferenceHelper.setIntValue("min_brightness", AbstractFaceConfig.sMinBrightness);
        } else {
            log("remote face argument is illegal, min brightness=" + remoteSettingParams.getMinBrightness());
        }

        if (ParamsCheckHelper.checkSTDBrightnessValid(remoteSettingParams.getStdBrightness())) {
            AbstractFaceConfig.sMaxStdDeviation = remoteSettingParams.getStdBrightness();
            mSharePreferenceHelper.setIntValue("max_std_deviation", AbstractFaceConfig.sMaxStdDeviation);
        } else {
            log("remote face argument is illegal, std brightness=" + remoteSettingParams.getStdBrightness());
        }

        if (ParamsCheckHelper.checkBlurThresholdValid(remoteSettingParams.getThresholdBlur())) {
            // The blur value is kept as a String in the static field but saved as a float in
            // preferences. isChangeFacePassConfig parses it back to compare.
            AbstractFaceConfig.sDefaultBlurriness = String.valueOf(remoteSettingParams.getThresholdBlur());
            mSharePreferenceHelper.setFloatValue("min_face_blurriness2", remoteSettingParams.getThresholdBlur());
        } else {
            log("remote face argument is illegal, blur=" + remoteSettingParams.getThresholdBlur());
        }

        // Liveness enable: -1 keeps the current value. The preference is rewritten either way.
        if (-1 != remoteSettingParams.isLivenessEnable()) {
            AbstractFaceConfig.sLivenessEnable = remoteSettingParams.isLivenessEnable() == 1 ? true : false;
        }
        mSharePreferenceHelper.setBoolValue("liveness_enable", AbstractFaceConfig.sLivenessEnable);

        if (ParamsCheckHelper.checkSearchThresholdValid(remoteSettingParams.getThresholdSearch())) {
            AbstractFaceConfig.sSearchThreshold = remoteSettingParams.getThresholdSearch();
            mSharePreferenceHelper.setIntValue("search_threshold", AbstractFaceConfig.sSearchThreshold);
        } else {
            log("remote face argument is illegal, search =" + remoteSettingParams.getThresholdSearch());
        }

        // The liveness threshold is applied only when the remote payload explicitly enables
        // liveness with 1.
        if (remoteSettingParams.isLivenessEnable() == 1 &&
                ParamsCheckHelper.checkLivenessThresholdValid(remoteSettingParams.getThresholdLiveness())) {
            AbstractFaceConfig.sLivenessThreshold2 = String.valueOf(remoteSettingParams.getThresholdLiveness());
            mSharePreferenceHelper.setFloatValue("liveness_threshold2", remoteSettingParams.getThresholdLiveness());
        }

        // As in handleAccountParams, both branches bump the timestamp and queue an immediate
        // upload.
        if (remoteSettingParams.isLivenessEnable() == 1
                && ParamsCheckHelper.checkLiveCheckMethodValid(remoteSettingParams.getLivenessMode())) {
            GlobalVariable.sLiveMethod = remoteSettingParams.getLivenessMode();
            mSharePreferenceHelper.setIntValue("nonliving_method", GlobalVariable.sLiveMethod);
            updateParamsChangeTimestamp(System.currentTimeMillis());
            uploadLocalParams();
        } else {
            log("remote face argument is illegal, live mode =" + remoteSettingParams.getLivenessMode());
            updateParamsChangeTimestamp(System.currentTimeMillis());
            uploadLocalParams();
        }
    }

    /**
     * 判断是否更改摄像头状态
     */
    private boolean checkCameraStatusNeedChanged(RemoteSettingParams remoteSettingParams) {
        // The camera needs a change if either the liveness switch or the liveness method differs.
        // Example: local enabled with method 1, remote enabled with mode 2, gives true.
        if ((AbstractFaceConfig.sLivenessEnable == (remoteSettingParams.isLivenessEnable() == 1 ? true : false))
                && (GlobalVariable.sLiveMethod == remoteSettingParams.getLivenessMode())) {
            log("Camera status not need Changed!");
            return false;
        } else {
            log("Camera status need Changed!");
            return true;
        }
    }

    /**
     * 判断是否需要修改识别认证参数
     */
    public boolean isChangeFacePassConfig(RemoteSettingParams remoteSettingParams) {

        // Returns at the first field that differs, so only that field is logged. A null payload
        // counts as no change.
        if (remoteSettingParams == null) {
            log("remoteSettingParams is null , not need changed!!");
            return false;
        }
        if (AbstractFaceConfig.sMinFaceSize != remoteSettingParams.getThresholdFaceMin()) {
            log("face min changed !");
            return true;
        }
        if (AbstractFaceConfig.sMaxFaceRoll != remoteSettingParams.getThresholdRoll()) {
            log("max roll changed !");
            return true;
        }
        if (AbstractFaceConfig.sMaxFaceYawPositive != remoteSettingParams.getThresholdYaw()) {
            log("max yaw changed !");
            return true;
        }
        if (AbstractFaceConfig.sMaxFacePitchPositive != remoteSettingParams.getThresholdPitch()) {
            log("max pitch changed !");
            return true;
        }
        if (AbstractFaceConfig.sMaxBrightness != remoteSettingParams.getMaxBrightness()) {
            log("max brightness changed !");
            return true;
        }
        if (AbstractFaceConfig.sMinBrightness != remoteSettingParams.getMinBrightness()) {
            log("min brightness changed !");
            return true;
        }
        if (AbstractFaceConfig.sMaxStdDeviation != remoteSettingParams.getStdBrightness()) {
            log("std brightness changed !");
            return true;
        }
        try {
            // If the local blur text does not parse, the field is skipped rather than counted as a
            // change, and the checks go on.
            float blur = Float.valueOf(AbstractFaceConfig.sDefaultBlurriness);
            if (blur != remoteSettingParams.getThresholdBlur()) {
                log("blur changed !");
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "blur");
        }
        //判断活体开关是否更改
        if (AbstractFaceConfig.sLivenessEnable != (remoteSettingParams.isLivenessEnable() == 1 ? true : false)) {
            log("live enable changed !");
            return true;
        }
        //判断识别阈值是否更改
        if (AbstractFaceConfig.sSearchThreshold != remoteSettingParams.getThresholdSearch()
                && AbstractFaceConfig.sFaceMode == 1) {
            log("search threshold changed!");
            return true;
        }

        try {
            // Same parse-and-compare as for blur: an unparsable local liveness threshold is logged
            // and not counted as a change.
            float livessdes = Float.valueOf(AbstractFaceConfig.sLivenessThreshold2);
            if (livessdes != remoteSettingParams.getThresholdLiveness()) {
                log("live threshold changed !");
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "liveness");
        }

        // Compared here as well as in checkCameraStatusNeedChanged, so a method change alone is
        // enough to start the face update.
        if (GlobalVariable.sLiveMethod != remoteSettingParams.getLivenessMode()) {
            log("live method changed !");
            return true;
        }

        log("nothing changed");
        return false;
    }

    /**
     * Every debug log in this class goes through LogUtils with the shared TAG.
     */
    private void log(String str) {
        LogUtils.d(TAG, str);
    }
}
