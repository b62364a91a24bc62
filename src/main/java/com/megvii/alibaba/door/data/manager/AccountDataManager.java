/*
 * Keeps this device's session with the account server and keeps its local subject and face data in
 * step with that server. requestLogin and requestPadSync run asynchronously through Retrofit's
 * enqueue. On success they pick the first service box, build its host URL and re-initialise
 * mBoxRetrofitHelper. Periodic sync runs blocking on one dedicated HandlerThread. Each
 * MSG_SYNC_SUBJECT message calls requestSubjectSync, which checks the search model version, syncs
 * SDK face groups through requestObjectSync, writes added, deleted and modified subjects and the
 * door rules to the database, then posts the next round while isCanSync is true. Logout is posted
 * to the same thread, so it never overlaps a sync round; shared state lives in GlobalVariable
 * flags and mNeedToClearModeArray.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseContractView;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.bean.FacePassSyncGroupInfo;
import com.megvii.alibaba.door.data.bean.FaceTokenSubjectMapping;
import com.megvii.alibaba.door.data.bean.GroupSyncRequestGroupInfo;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.event.ModeVersionNotMatchEvent;
import com.megvii.alibaba.door.data.event.ResetFactoryEvent;
import com.megvii.alibaba.door.data.local.OpenDoorController;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.local.db.FaceTokenSubjectMappingDao;
import com.megvii.alibaba.door.data.local.db.SubjectDao;
import com.megvii.alibaba.door.data.local.download.DownloadManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaLoginResponse;
import com.megvii.alibaba.door.data.remote.response.PadSyncResponse;
import com.megvii.alibaba.door.data.remote.response.SyncPadResponse;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;
import com.megvii.alibaba.door.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import megvii.facepass.types.FacePassGroupSyncDetail;
import megvii.facepass.types.FacePassSyncInfo;
import megvii.facepass.types.FacePassSyncResult;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.DeleteQuery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One injected instance is shared, and its constructor starts a background thread that lives as
 * long as the object; all sync and logout work runs on that thread in message order.
 */
@Singleton
public class AccountDataManager {
    private static final String TAG = "AccountDataManager";
    /**
     * Data from the last login that returned code 0; logoutRequest sets it back to null.
     */
    private KoalaLoginResponse mAccount;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private SharePreferenceHelper mSharePreferenceHelper;
    private Context mContext;
    private BoxDataManager mBoxDataManager;
    private BoxRetrofitHelper mBoxRetrofitHelper;
    private FacePassManager mFacePassManager;
    private Gson mGson = new Gson();
    private HandlerThread mSyncHandlerThread;
    private Handler mSyncHandler;
    /**
     * Set true by both start methods and false by stopSyncRequest; the finally block of
     * requestSubjectSync reads it to decide whether to post another round.
     */
    private boolean isCanSync;
    /**
     * Maps a local search model version to the server version it was last cleared for, so a
     * repeated mismatch between the same pair clears data only once. Example: local 3, server 5
     * with the map empty clears data and stores 3→5; a later round that still sees local 3 and
     * server 5 finds last = 5 and skips the clear.
     */
    private SparseArray<Integer> mNeedToClearModeArray = new SparseArray<>();
    private DataBaseManager mDataBaseManager;

    /**
     * Pause in milliseconds between rounds when a round counts as successful, so 5000 gives 5 s.
     */
    public static final int DELAY_TIME_SYNC_SUBJECT = 5000;

    //人体数据的最大数量
    public static final int SUBJECT_SYNC_MAX_NUMBER_COUNT = 2000;
    /**
     * Message codes handled by mSyncCallBack; removeMessages on these codes keeps at most one of
     * each pending.
     */
    public static final int MSG_SYNC_SUBJECT =1;
    public static final int MSG_LOGOUT =2;

    /**
     * Stores the injected helpers, takes the FacePassManager and DataBaseManager singletons from
     * the application, and starts the sync thread.
     */
    @Inject
    public AccountDataManager(SharePreferenceHelper sharePreferenceHelper,
                              KoalaRetrofitHelper retrofitHelper, Context context,
                              BoxRetrofitHelper boxRetrofitHelper,
                              BoxDataManager boxDataManager) {
        mSharePreferenceHelper = sharePreferenceHelper;
        mKoalaRetrofitHelper = retrofitHelper;
        this.mBoxDataManager = boxDataManager;
        mContext = context;
        this.mBoxRetrofitHelper = boxRetrofitHelper;
        mFacePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
        mDataBaseManager = DataBaseManager.getInstance(DoorApplication.getInstance());
        mSyncHandlerThread = new HandlerThread("Sync-Thread");
        mSyncHandlerThread.start();
        // mSyncCallBack is a field initializer, so it is already set when the constructor body
        // runs and binds the handler to the new thread's looper.
        mSyncHandler = new Handler(mSyncHandlerThread.getLooper(), mSyncCallBack);
    }

    public void setAccount(KoalaLoginResponse response) {
        mAccount = response;
    }

    public KoalaLoginResponse getAccount() {
        return mAccount;
    }

    /**
     * Sends the stored "account" and "password" values together with the device token and the
     * current search model version. The result arrives on Retrofit's callback executor, which on
     * Android is the main thread. Every path ends in exactly one listener call, except the reset
     * codes that requestLogin does not handle specially.
     */
    public void requestLogin(final BaseContractView view,final LoginRequestFinishListener listener) {
        String account = mSharePreferenceHelper.getStringValue("account");
        String pwd = mSharePreferenceHelper.getStringValue("password");
        Call<BaseKoalaResponse<KoalaLoginResponse>> call = mKoalaRetrofitHelper.requestLogin(
                account, pwd, AppUtil.getDeviceToken(), GlobalVariable.sSearchModelVersion);
        call.enqueue(new Callback<BaseKoalaResponse<KoalaLoginResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<KoalaLoginResponse>> call,
                                   Response<BaseKoalaResponse<KoalaLoginResponse>> response) {
                // The cookie is saved before the status is checked, so an error reply that carries
                // Set-Cookie still replaces the stored session cookie.
                if (response.headers() != null && response.headers().get("Set-Cookie") != null) {
                    String setCookie = response.headers().get("Set-Cookie");
                    if (!TextUtils.isEmpty(setCookie)) {
                        mKoalaRetrofitHelper.setCookie(setCookie);
                    }
                }
                // Any HTTP reply, even an error status, counts as the network being reachable.
                GlobalVariable.sNetworkStatus=true;
                if (!response.isSuccessful()) {
                    view.showError(response.message());
                    listener.onLoginFailed();
                    return;
                }

                BaseKoalaResponse<KoalaLoginResponse> koalaBoxResponse = response.body();
                // Code 0 is success, -1013 fails without a message, -2007 shows the pad sync
                // failure text, and any other code shows the server's description.
                switch (koalaBoxResponse.getCode()) {
                    case 0:
                        KoalaLoginResponse account = response.body().getData();
                        AccountDataManager.this.setAccount(account);
                            // Only face mode 0 ties login to a box; in other modes login succeeds
                            // without choosing one.
                            if (AbstractFaceConfig.sFaceMode == 0) {

                                if (account.getBoxes() == null || account.getBoxes().size() == 0) {
                                    view.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                                    listener.onLoginFailed();
                                    return;
                                }
                                AccountDataManager.this.mBoxDataManager.setBoxes(account.getBoxes());
                                BoxBean selectBox = AccountDataManager.this.mBoxDataManager.getServiceBoxes().get(0);
                                AccountDataManager.this.mBoxDataManager.setSelectBox(selectBox);
                                AbstractUrlConstants.sSelectedBoxHost = "http://" + AccountDataManager.this.mBoxDataManager.getSelectBoxAddress() + ":8866";
                                // The id, the full host URL with scheme and port, and the box
                                // token are saved to preferences. requestPadSync does not save
                                // them.
                                mSharePreferenceHelper.setIntValue("select_box_id", selectBox.getId());
                                mSharePreferenceHelper.setStringValue("select_box_address", AbstractUrlConstants.sSelectedBoxHost);
                                mSharePreferenceHelper.setStringValue("selected_box_token", selectBox.getToken());
                                // Re-initialised only after sSelectedBoxHost and the selected box
                                // have been updated.
                                AccountDataManager.this.mBoxRetrofitHelper.init();
                            }

                        listener.onLoginSuccess();


                        break;
                    case -1013:
                        //login failed
                        listener.onLoginFailed();
                        break;
                    case -2007:
                        view.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                        listener.onLoginFailed();
                        break;
                    default:
                        view.showError(response.body().getDesc());
                        listener.onLoginFailed();
                }


            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<KoalaLoginResponse>> call, Throwable t) {
                // A transport failure with no HTTP reply marks the network as down after the
                // listener has been told.
                NetworkUtils.handleNetworkError(t, mContext, view);
                listener.onLoginFailed();
                GlobalVariable.sNetworkStatus=false;
                // The log call is wrapped because the throwable's message may be null.
                try {
                    LogUtils.d(TAG, " login failed ! " + t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Refreshes the box list with the device token. FAILED_SERVER_ERROR covers an unsuccessful
     * HTTP status or a transport failure; FAILED_BOX_ERROR covers a missing body, missing data, an
     * empty box list or a non-zero code.
     */
    public void requestPadSync(final PadSyncRequestFinishListener syncRequestFinishListener) {
        Call<BaseKoalaResponse<PadSyncResponse>> call = mKoalaRetrofitHelper.requestPadSync(AppUtil.getDeviceToken());
        call.enqueue(new Callback<BaseKoalaResponse<PadSyncResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<PadSyncResponse>> call, Response<BaseKoalaResponse<PadSyncResponse>> response) {
                // Unlike requestLogin, an unsuccessful HTTP status leaves sNetworkStatus unchanged
                // here.
                if (response == null || !response.isSuccessful()) {
                    syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_SERVER_ERROR);
                    LogUtils.d("TAG_SYNC_BOX", "response is null or not success ! ");
                    return;
                }
                GlobalVariable.sNetworkStatus=true;
                BaseKoalaResponse<PadSyncResponse> baseKoalaResponse = response.body();
                if (baseKoalaResponse== null){
                    LogUtils.d("TAG_SYNC_BOX","body is null!");
                    syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_BOX_ERROR);
                    return;
                }
                // Codes -2008 and -2009 post a factory reset event and switch to face mode 0, and
                // the listener gets no call at all; requestSubjectSync handles the same two codes
                // the same way.
                if (baseKoalaResponse.getCode() == -2009 ||baseKoalaResponse.getCode() == -2008){
                    LogUtils.d("TAG_SYNC_BOX"," sync box code :" + baseKoalaResponse.getCode());
                    EventBusUtil.post(new ResetFactoryEvent());
                    AbstractFaceConfig.sFaceMode =0;
                    return;
                }
                if (baseKoalaResponse.getCode() != 0) {
                    LogUtils.d("TAG_SYNC_BOX", " sync box code :" + baseKoalaResponse.getCode());
                    syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_BOX_ERROR);
                    return;
                }
                PadSyncResponse padSyncResponse = baseKoalaResponse.getData();

                if (padSyncResponse ==null){
                    LogUtils.d("TAG_SYNC_BOX"," data is null !");
                    syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_BOX_ERROR);
                    return;
                }

                List<BoxBean> boxList = padSyncResponse.getBoxes();
                if (boxList == null || boxList.size() == 0) {
                    LogUtils.d("TAG_SYNC_BOX", " box list  is null !");
                    syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_BOX_ERROR);
                    return;
                }
                // This uses the same first-service-box selection and port 8866 host as login, but
                // nothing is written to preferences.
                mBoxDataManager.setBoxes(boxList);
                BoxBean selectBox = mBoxDataManager.getServiceBoxes().get(0);
                mBoxDataManager.setSelectBox(selectBox);
                AbstractUrlConstants.sSelectedBoxHost = "http://"
                        + mBoxDataManager.getSelectBoxAddress() + ":8866";
                mBoxRetrofitHelper.init();
                syncRequestFinishListener.onSyncSuccess();
            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<PadSyncResponse>> call, Throwable t) {
                syncRequestFinishListener.onSyncFailed(PadSyncRequestFinishListener.FAILED_SERVER_ERROR);
                GlobalVariable.sNetworkStatus=false;
                LogUtils.d("TAG_SYNC_BOX", " sync failed " + (t != null ? t.getMessage() : ""));
            }
        });
    }


    /**
     * 从服务器请求数据
     */

    public void requestSubjectSync(int currentDataVersion) {
        // Runs blocking on the sync thread and is called from mSyncCallBack with the stored
        // subject data version. It fetches incremental changes, checks the search model, syncs
        // face groups, stores subjects and door rules, and its finally block always decides the
        // next round.
        LogUtils.d("TAG_SYNC_GROUP", "底库当前version = " + currentDataVersion);
        boolean isSyncSuccess = false;
        // With no network, sync enabled means the round is skipped and retried after the normal
        // delay. With sync disabled, the request is still attempted.
        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
            GlobalVariable.sNetworkStatus = false;
            LogUtils.d("TAG_SYNC_GROUP", "网络不可用!");
            if (isCanSync) {
                startSyncRequest();
                return;
            }
            LogUtils.d("TAG_SYNC_GROUP", "network not available,not can sync!");
        }

        BaseKoalaResponse<SyncPadResponse> baseKoalaResponse = null;
        SyncPadResponse syncPadResponse ;
        try {
            // Returns inside the try still pass through finally. With isCanSync true and
            // isSyncSuccess still false, that posts the next round without delay.
            if (mKoalaRetrofitHelper == null || !mKoalaRetrofitHelper.isInit()) {
                return;
            }
            Call<BaseKoalaResponse<SyncPadResponse>> call = mKoalaRetrofitHelper.requestSubjectIncrementSync
                    (AppUtil.getDeviceToken(), currentDataVersion,SUBJECT_SYNC_MAX_NUMBER_COUNT);
            // The blocking execute call is acceptable because this runs on the sync thread, never
            // the main thread.
            Response<BaseKoalaResponse<SyncPadResponse>> response = call.execute();
            // Status 500 or above marks the network as down; any lower status marks it as up.
            if (response.code() >= 500) {
                GlobalVariable.sNetworkStatus = false;
            } else {
                GlobalVariable.sNetworkStatus = true;
            }
            // Zero means the reply gave no feature version; only the default branch below reads
            // one from the reply.
            int featureVersion=0;
            // For a 302 reply the Location URL is fetched by hand with a new OkHttp client (20 s
            // read and write, 10 s connect). Its JSON body is parsed into the same
            // BaseKoalaResponse<SyncPadResponse> type.
            if (response.code() == 302) {
//                返回重定向的url
                String url = response.headers().get("Location");

                okhttp3.OkHttpClient.Builder builder =   new okhttp3.OkHttpClient.Builder();
                OkHttpClient okHttpClient = builder.readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder().url(url).build() ;
                okhttp3.Response okhttpResponse = okHttpClient.newCall(request).execute();
                ResponseBody responseBody = okhttpResponse.body();
                byte[]  bytesResult = responseBody.bytes();//这里获取到字节数组

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String resultString = new String(bytesResult);
                baseKoalaResponse = new Gson().fromJson(resultString,new TypeToken<BaseKoalaResponse<SyncPadResponse>>(){}.getType());
                syncPadResponse = baseKoalaResponse.getData();

                LogUtils.d("TAG_SYNC_GROUP", "sync code 302");
            } else if (response.code() == 304) {
                isSyncSuccess = true;
                syncPadResponse = null;
                LogUtils.d("TAG_SYNC_GROUP", "is not need sync, http code 304");
            } else {
                baseKoalaResponse = response.body();
                syncPadResponse = baseKoalaResponse.getData();
                featureVersion = syncPadResponse.getFeatureVersion();
            }
            if (baseKoalaResponse!=null){
                GlobalVariable.sNetworkStatus = true;
            }

            // A return here also runs finally, so the reset codes still reschedule while isCanSync
            // is true.
            if (baseKoalaResponse!=null
                    && (baseKoalaResponse.getCode() == -2008 ||baseKoalaResponse.getCode() == -2009)
                    ){
                EventBusUtil.post(new ResetFactoryEvent());
                LogUtils.d("TAG_CLEAR_CACHE", "requestSubjectSyncbaseKoalaResponse code" + baseKoalaResponse.getCode());
                AbstractFaceConfig.sFaceMode =0;
                return;
            }
            // Falls back to the stored "feature_version"; in this method the value is only logged.
            if(featureVersion ==0){
                featureVersion = mSharePreferenceHelper.getIntValue("feature_version",0);
            }

            //模式匹配
            int handleSearchModeResult = handleSearchMode(syncPadResponse);
            if (handleSearchModeResult != -1) {
                isSyncSuccess = true;
            }
            LogUtils.d("TAG_SYNC_GROUP", "feature version=" + featureVersion);

            // Group sync is skipped on a model mismatch or while sFacePassReleaseAtomic is set;
            // requestObjectSync resets that flag in its own finally block.
            if (handleSearchModeResult==1
                    || (GlobalVariable.sFacePassReleaseAtomic.get()) ) {//模型不一致
                LogUtils.d("TAG_SYNC_GROUP", "feature not match not need sync group! ");
            } else {

                boolean isSyncGroupSuccess = requestObjectSync();
                if (isSyncGroupSuccess) {
                    LogUtils.d("TAG_SYNC_GROUP", "sync feature success! ");
                } else {
                    LogUtils.d("TAG_SYNC_GROUP", "sync feature false! ");
                }
            }

            // Subjects are written before the door rules and data version; both methods return
            // early on null.
            resolveSubjectsData(syncPadResponse);
            resolveOpenDoorInfo(syncPadResponse);

        } catch (IOException ex) {
            LogUtils.logException("TAG_SYNC_GROUP", ex, "sync group :");
        } catch (Exception e) {
            LogUtils.logException("TAG_SYNC_GROUP", e, "sync group :");
        } finally {
            if (isCanSync) {

                if (isSyncSuccess) {
                    startSyncRequest();
                } else {
                    startSyncRequestImmediately();
                }
            }
        }
    }

    /**
     * 对比本地与服务器的搜索模型版本
     */
    private int handleSearchMode(SyncPadResponse syncPadResponse) {
        // Returns 0 when there is no reply data, 1 on a mismatch between the local and server
        // search model versions, and -1 otherwise.
        if (syncPadResponse == null) {
            LogUtils.d("TAG_SYNC_GROUP", "syncPadResponse is null!");
            return 0;
        }
        int localModeVersion = mFacePassManager.getSearchModelVersion();
        LogUtils.d("AccountDataManager", "handleSearchMode local search model :" + localModeVersion + " server search model" + syncPadResponse.getSearchModel());

        // mode可用，对比服务器模型，
        // 本地模型和服务器返回的模型不一致，删除数据库，和服务器匹配的模型.
        if (!(localModeVersion==-1 || localModeVersion==0 || syncPadResponse.getSearchModel()==0) ) {
            if (localModeVersion != syncPadResponse.getSearchModel()) {
                Integer last = mNeedToClearModeArray.get(localModeVersion);
                ModeVersionNotMatchEvent mVNME = new ModeVersionNotMatchEvent(1);
                EventBusUtil.post(mVNME);
                // The pair was already handled, for example 3→5 stored and the server still at 5,
                // so the data is not cleared again.
                if (last != null && syncPadResponse.getSearchModel() == last) {
                    LogUtils.d("AccountDataManager", "It is not need clear DB");
                    return 1;
                } else {
                    // The version pair is stored only if the clear and the re-init do not throw,
                    // so a failed clear is tried again next round; the method returns 1 either
                    // way.
                    try {
                        DataBaseManager.getInstance(DoorApplication.getInstance()).clearOfflineData();
                        FacePassManager facePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
                        facePassManager.sendMsgInitFacePassHandler();
                        mNeedToClearModeArray.put(localModeVersion, syncPadResponse.getSearchModel());


                    } catch (Exception e) {
                    }

                    LogUtils.d("TAG_CLEAR_CACHE", "requestObjectSync: 模型版本不一致");
                    return 1;
                }
            } else {//modeVersion和模型一致
                ModeVersionNotMatchEvent mVNME = new ModeVersionNotMatchEvent();
                EventBusUtil.post(mVNME);

            }
        }
        return -1;
    }

    /**
     * Returns the first non-null entry whose group name equals the device token. It returns null
     * for a null or empty list, or when no entry matches.
     */
    private GroupSyncRequestGroupInfo getLocalGroupInfo(List<GroupSyncRequestGroupInfo> groupsRequest) {
        if (groupsRequest == null || groupsRequest.size() == 0) {
            return null;
        }
        GroupSyncRequestGroupInfo faceListData;
        for (int i = 0; i < groupsRequest.size(); i++) {
            faceListData = groupsRequest.get(i);
            if (faceListData != null) {
                if (AppUtil.getDeviceToken().equals(faceListData.getGroupName())) {
                    return faceListData;
                }
            }
        }
        return null;
    }

    /**
     * 请求sdk的group版本信息。成功返回true
     */
    public boolean requestObjectSync() {
        // Without the SDK database file there is nothing to sync. Otherwise the SDK builds the
        // request JSON, the device's own group is moved to index 0, the server reply bytes go back
        // to the SDK, and the device group's result code decides the return value.
        if (!FacePassManager.checkFacePassDBFileExists(DoorApplication.getInstance())) {
            return false;
        }
        String requestJson = mFacePassManager.getSyncRequestData();
        if (TextUtils.isEmpty(requestJson)) {
            LogUtils.d("TAG_SYNC_GROUP", " getSyncRequestData is null !");
            return false;
        } else {

            try {
                FacePassSyncGroupInfo requestGroup = mGson.fromJson(requestJson, FacePassSyncGroupInfo.class);
                if (requestGroup != null) {
                    FacePassSyncGroupInfo.GroupInfo[] innerGroup = requestGroup.getGroups();
                    // Position ends at the last group named after the device token, or stays 0
                    // when none is found, so no swap happens. Example: [A, device, B] gives
                    // position 1 and becomes [device, A, B].
                    int position = 0;
                    for (int i = 0; i < innerGroup.length; i++) {
                        if (AppUtil.getDeviceToken().equals(innerGroup[i].group_name)) {
                            position = i;
                        }
                    }
                    if (position != 0) {
                        FacePassSyncGroupInfo.GroupInfo temp = innerGroup[0];
                        innerGroup[0] = innerGroup[position];
                        innerGroup[position] = temp;
                        requestGroup.setGroups(innerGroup);
                        // The reordered request is used only if it serialises to a non-empty
                        // string.
                        String rejsonst = mGson.toJson(requestGroup);
                        if (!TextUtils.isEmpty(rejsonst)) {
                            requestJson = rejsonst;
                        }
                    }
                }

            } catch (Exception e) {
                LogUtils.logException("TAG_SYNC_GROUP", e, "==");
            }
        }
        LogUtils.d("TAG_SYNC_GROUP", "request feature sync : " + requestJson);
        try {
            Response<ResponseBody> response = mKoalaRetrofitHelper.requestGroupSync(requestJson).execute();
            // A 304 reply means the groups are current and counts as success.
            if (response.code() == 304) {
                //not need sync
                LogUtils.d("TAG_SYNC_GROUP", "requestObjectSync 304 not need sync");
                return true;
            }

            //获取到字节数组
            byte[] responseBodyBytes = response.body().bytes();

            try {
                LogUtils.d("TAG_SYNC_GROUP", "protobuf size: "+responseBodyBytes.length);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // With track logging on, the protobuf reply is parsed and written as text under a
            // folder named after the first group's local_version. Errors here are printed and do
            // not affect the sync.
            if (AbstractFaceConfig.sShowTrackLog) {

                try {

                    FacePassSyncGroupInfo facePassSyncGroupInfo = mGson.fromJson(requestJson, FacePassSyncGroupInfo.class);
                    pb.Message.BaseResponse baseResponse = pb.Message.BaseResponse.parseFrom(responseBodyBytes);
                    pb.Message.SyncResult syncResult = baseResponse.getData().unpack(pb.Message.SyncResult.class);
                    FacePassSyncGroupInfo.GroupInfo[] groupInfos = facePassSyncGroupInfo.getGroups();
                    File file = new File("/sdcard/koala/feature/" + groupInfos[0].local_version + "/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    FileUtils.write2FileData(file.getAbsolutePath() + "/protobuf", syncResult.toString());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            FacePassSyncResult syncResult = null;

            // compareAndSet lets only one caller at a time pass the reply to the SDK, and the step
            // is skipped while a release is flagged. In either skip case syncResult stays null and
            // the method returns false.
            if (GlobalVariable.sGroupSyncAtomic.compareAndSet(false, true) &&!GlobalVariable.sFacePassReleaseAtomic.get()) {
                LogUtils.d("TAG_SYNC_GROUP", "start handle Sync");
                long startTime = System.currentTimeMillis();
                //服务器返回的group信息
                syncResult = mFacePassManager.handleSyncResultData(responseBodyBytes);
                LogUtils.d("TAG_SYNC_GROUP", "end handle Sync" + ", totalTime:" + (System.currentTimeMillis() - startTime));
                GlobalVariable.sGroupSyncAtomic.set(false);
            }
            if (syncResult == null || syncResult.facePassGroupSyncDetails == null || syncResult.facePassGroupSyncDetails.length == 0) {
                LogUtils.d("TAG_SYNC_GROUP", "handle sync result is failed!");
                return false;
            } else {
                FacePassSyncInfo syncInfo = syncResult.facePassSyncInfo;
                StringBuilder builder = new StringBuilder();
                boolean isSyncSuccess=false;
                // Every group is logged, but only the group named after the device token sets the
                // result: true only when its result is 0. If that group is absent, the result
                // stays false.
                for (FacePassGroupSyncDetail detail : syncResult.facePassGroupSyncDetails) {
                    builder.append("========" + detail.groupName + "==========\r\n");
                    builder.append("groupName :" + detail.groupName + " \r\n");
                    builder.append("facetokenadded :" + detail.faceAdded + " \r\n");
                    builder.append("facetokendeleted :" + detail.faceDeleted + " \r\n");
                    builder.append("resultcode :" + detail.result + " \r\n");
                    builder.append("cloudModeVersion :" + syncInfo.searchModelVersion);


                    if (AppUtil.getDeviceToken().equals(detail.groupName)
                            ){
                        isSyncSuccess = (detail.result == 0);
                    }
                }
                LogUtils.d("TAG_SYNC_GROUP", "requestObjectSync: " + builder.toString());
                int localModeVersion = FacePassManager.getInstance(DoorApplication.getInstance()).getSearchModelVersion();
                int serverModeVersion = Integer.valueOf(syncInfo.searchModelVersion);
                LogUtils.d("TAG_SYNC_GROUP", "localModeVersion: " + localModeVersion + " serverModeVersion:" + serverModeVersion);
                // This is the same mismatch bookkeeping as handleSearchMode. An already recorded
                // pair returns true regardless of the group result; otherwise the data is cleared,
                // the SDK handler is re-initialised, the pair is stored, and the group result is
                // returned.
                if (localModeVersion != serverModeVersion) {
                    Integer last = mNeedToClearModeArray.get(localModeVersion);
                    if (last != null && serverModeVersion == last) {
                        LogUtils.d("AccountDataManager", "It is not need clear feature db 2");
                        return true;
                    } else {
                        LogUtils.d("AccountDataManager", "clear feature db 2 need to release facepass");

                        DataBaseManager.getInstance(DoorApplication.getInstance()).clearOfflineData();
                        FacePassManager facePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
                        facePassManager.sendMsgInitFacePassHandler();
                        mNeedToClearModeArray.put(localModeVersion, serverModeVersion);
                        LogUtils.d("TAG_CLEAR_CACHE", "requestObjectSync: 模型版本不一致");

                    }

                }
                return isSyncSuccess;
            }
        } catch (Exception e) {
            LogUtils.d("TAG_SYNC_GROUP", "exception: " + (e == null ? "" : e.getMessage()));
            e.printStackTrace();
            return false;
        } finally {
            GlobalVariable.sGroupSyncAtomic.set(false);
            GlobalVariable.sFacePassReleaseAtomic.set(false);
        }
    }

    /**
     * doorRange is read as two [hour, minute] lists, index 0 for opening and index 1 for closing;
     * [[8,30],[18,0]] sets open at 08:30 and close at 18:00. Missing parts throw inside the try,
     * which also skips the allowed subject IDs, but the updates after the try still run.
     */
    private void resolveOpenDoorInfo(SyncPadResponse syncPadResponse) {
        if (syncPadResponse == null) {
            LogUtils.d("TAG_SYNC_GROUP", "syncPadResponse is null!");
            return;
        } else {
            LogUtils.d("TAG_SYNC_GROUP", "SyncPadResponse: " + syncPadResponse);
        }
        OpenDoorController sOpenDoorController = GlobalVariable.sOpenDoorController;
        try {
            java.util.List<Integer> openDoorTimes = syncPadResponse.getDoorRange().get(0);
            java.util.List<Integer> closeDoorTimes = syncPadResponse.getDoorRange().get(1);
            sOpenDoorController.updateOpenDoorHour(openDoorTimes.get(0));
            sOpenDoorController.updateOpenDoorMinute(openDoorTimes.get(1));
            sOpenDoorController.updateCloseDoorHour(closeDoorTimes.get(0));
            sOpenDoorController.updateCloseDoorMinute(closeDoorTimes.get(1));
            sOpenDoorController.updateAllowSubjectIds(syncPadResponse.getScreen().getAllowedSubjectIds());
        } catch (Exception e) {
        }
        updateDataVersion(syncPadResponse);
        // These calls are outside the try, so a missing screen object throws to
        // requestSubjectSync, which logs it and reschedules.
        sOpenDoorController.updateUploadStranger(syncPadResponse.isUploadStranger());
        sOpenDoorController.updateUploadNotDetermined(syncPadResponse.isUploadNotDetermined());
        sOpenDoorController.updateOpenYellowListWarn(syncPadResponse.isOpenYellowListWarn());
        sOpenDoorController.updateIsAllowAllSubjects(syncPadResponse.getScreen().isAllowAllSubjects());
        sOpenDoorController.updateIsAllowAllVisitors(syncPadResponse.getScreen().isAllowVisitor());
        sOpenDoorController.updateFeatureVersion(syncPadResponse.getFeatureVersion());
        sOpenDoorController.updateDoorDays(syncPadResponse.getDoorDays());

    }

    /**
     * 更新dataversion
     */
    private void updateDataVersion(SyncPadResponse syncPadResponse) {
        if (syncPadResponse == null) {
            LogUtils.d("TAG_SYNC_GROUP", "syncPadResponse is null!");
            return;
        }
        OpenDoorController sOpenDoorController = GlobalVariable.sOpenDoorController;
        sOpenDoorController.updateSubjectDataVersion(syncPadResponse.getDataVersion());
    }

    /**
     * 保存并处理subjects数据（新增，删除和修改）
     */
    private void resolveSubjectsData(SyncPadResponse syncPadResponse) {

        // A value of 1 from getNothing, or no reply data, skips all writes and leaves the
        // last-sync time unchanged. Otherwise adds run first, then deletes, then modifies, so an
        // ID listed for deletion is removed even if it was just added.
        if (syncPadResponse == null || syncPadResponse.getNothing() == 1) {
            LogUtils.d("TAG_SYNC_GROUP", "syncPadResponse is null or nothing");
            return;
        }

        long startTime = System.currentTimeMillis();
        //添加
        resolveAddSubject(syncPadResponse.getSubjects());
        //删除
        resolveDeleteSubject(syncPadResponse.getDelete());
        //修改
        resolveModifySubject(syncPadResponse.getModify());
        long time = System.currentTimeMillis() - startTime;
        LogUtils.d("TAG_SYNC_GROUP", "sync person time:" + time);
        // One timestamp is written to the global variable, to the remote params manager and to the
        // "feature_last_sync_time_millis" preference.
        GlobalVariable.sFeatureLastSyncTime = System.currentTimeMillis();
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
        mSharePreferenceHelper.setLongValue("feature_last_sync_time_millis", GlobalVariable.sFeatureLastSyncTime);
        LogUtils.d("TAG_SYNC_GROUP", "sync time " + DateUtil.getLocalFormatTime(DoorApplication.getInstance(), GlobalVariable.sFeatureLastSyncTime));

    }

    /**
     * 处理服务器返回的add数据
     */
    private void resolveAddSubject(List<Subject> subjects) {
        // Subjects are batch inserted with insert-or-replace, so an existing ID is overwritten.
        // Each face token then gets one mapping row to its subject; subjects with no tokens add no
        // mappings.
        if (subjects == null || subjects.size() == 0) {
            return;
        }
        LogUtils.d("TAG_SYNC_GROUP", "resolveAddSubject: add subject");
        SubjectDao subjectDao = mDataBaseManager.getSubjectDao();
        for (Subject subject : subjects) subject.parseGroupList2String();
        //插入subject
        subjectDao.insertOrReplaceInTx(subjects);

        FaceTokenSubjectMappingDao tokenDao = mDataBaseManager.getFaceTokenSubjectMappingDao();
        List<FaceTokenSubjectMapping> mappings = new ArrayList<>();
        for (int i = 0; i < subjects.size(); i++) {

            Subject subject = subjects.get(i);
            List<String> faceTokens = subject.faceTokens;
            if (faceTokens == null || faceTokens.size() == 0) {
                continue;
            }
            for (int j = 0; j < faceTokens.size(); j++) {
                FaceTokenSubjectMapping mopping = new FaceTokenSubjectMapping(faceTokens.get(j), subject.getSubjectId());
                mappings.add(mopping);
            }
        }
        tokenDao.insertOrReplaceInTx(mappings);
        // Clears greenDAO's identity cache so later loads read the rows just written, not cached
        // entities.
        mDataBaseManager.getDaoSession().clear();
        if (AbstractFaceConfig.sShowTrackLog) {
            try {
                Gson gson = new Gson();
                String add = gson.toJson(subjects);
                LogUtils.d("TAG_SYNC_GROUP", "resolveAddSubject : subject " + add);
                String add2 = gson.toJson(mappings);
                LogUtils.d("TAG_SYNC_GROUP", "resolveAddSubject: mapping" + add2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 处理服务器返回的需要删除的数据
     */
    private void resolveDeleteSubject(List<Long> delets) {

        // For each non-null ID the mapping rows are deleted first, then the subject is loaded to
        // cancel its avatar download, keyed by the MD5 of the avatar URL, and only then deleted.
        // The subject has to be loaded before deleteByKey, because the URL is gone once the row is
        // deleted.
        if (delets == null || delets.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        String add = gson.toJson(delets);
        LogUtils.d("TAG_SYNC_GROUP", "resolveDeleteSubject: delete:" + add);
        SubjectDao subjectDao = mDataBaseManager.getSubjectDao();
        FaceTokenSubjectMappingDao faceTokenSubjectMappingDao = mDataBaseManager.getFaceTokenSubjectMappingDao();
        for (int i = 0; i < delets.size(); i++) {
            Long subjectID = delets.get(i);
            if (subjectID != null) {

                //删除人脸映射
                DeleteQuery<FaceTokenSubjectMapping> subjectMappingDeleteQuery = faceTokenSubjectMappingDao
                        .queryBuilder()
                        .where(FaceTokenSubjectMappingDao.Properties.SubjectId.eq(subjectID))
                        .buildDelete();
                // This delete bypasses greenDAO's cached entities, which is why the session is
                // cleared once after the loop.
                subjectMappingDeleteQuery.executeDeleteWithoutDetachingEntities();

                Subject subject = subjectDao.load(subjectID);
                //获取人的头像，删除对应的下载任务
                if (subject != null) {
                    String url = subject.getAvatar();
                    if (!TextUtils.isEmpty(url)) {
                        DownloadManager.getInstance(DoorApplication.getInstance()).deleteTask(Md5.md5String(subject.getAvatar()));
                    }
                }

                //删除人
                subjectDao.deleteByKey(subjectID);


            }


        }
        mDataBaseManager.getDaoSession().clear();


    }

    /**
     * 处理服务器返回的需要修改的数据
     */
    private void resolveModifySubject(List<Subject> modifies) {

        // Rebuilds each modified subject's face token mappings; all subjects in the list,
        // including those with no tokens, are replaced by the batch insert at the end.
        if (modifies == null || modifies.size() == 0) {
            return;
        }
        LogUtils.d("TAG_SYNC_GROUP", "resolveModifySubject: " + modifies.size());
        SubjectDao subjectDao = mDataBaseManager.getSubjectDao();
        FaceTokenSubjectMappingDao faceTokenSubjectMappingDao = mDataBaseManager.getFaceTokenSubjectMappingDao();
        ArrayList<FaceTokenSubjectMapping> subjectTokenMappings = new ArrayList<>();

        for (int i = 0; i < modifies.size(); i++) {
            Subject modifySubject = modifies.get(i);
            modifySubject.parseGroupList2String();

            List<String> faceTokens = modifySubject.faceTokens;

            //faceTokens为空，表明该subject所有的facetoken都已经全部删除
            if (faceTokens == null || faceTokens.size() == 0) {

                LogUtils.d("TAG_SYNC_GROUP", "resolveModifySubject: delete facetokens subjectID" + modifySubject.getSubjectId());

                //删除人脸映射
                faceTokenSubjectMappingDao.queryBuilder()
                        .where(FaceTokenSubjectMappingDao.Properties.SubjectId.eq(modifySubject.getSubjectId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                continue;
            }

            //先找到modifySubject已经存在的人脸，然后对比，删去不再包含在服务器的人脸数据

            List<FaceTokenSubjectMapping> faceTokensMysql = faceTokenSubjectMappingDao.queryBuilder()
                    .where(FaceTokenSubjectMappingDao.Properties.SubjectId.eq(modifySubject.getSubjectId()))
                    .build()
                    .list();

            // A stored token that no longer appears in the server list is deleted by token value,
            // which removes that token's rows for any subject. Example: stored [a, b] and server
            // [b, c] deletes a, and b and c are written below.
            if (faceTokensMysql != null && faceTokensMysql.size() > 0) {
                for (int j = 0; j < faceTokensMysql.size(); j++) {
                    FaceTokenSubjectMapping faceToken = faceTokensMysql.get(j);
                    if (faceToken != null && !TextUtils.isEmpty(faceToken.getFaceToken())) {
                        String token = faceToken.getFaceToken();
                        //如果服务器新数据中，不包括原来数据库中的人脸，则删除原来数据库中的人脸
                        if (!faceTokens.contains(token)) {
                            faceTokenSubjectMappingDao.queryBuilder()
                                    .where(FaceTokenSubjectMappingDao.Properties.FaceToken.eq(token))
                                    .buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                    }
                }
            }

            // Empty tokens are skipped; mappings for all subjects are collected and written in one
            // transaction after the loop.
            for (int j = 0; j < faceTokens.size(); j++) {
                String facetoken = faceTokens.get(j);
                if (TextUtils.isEmpty(facetoken)) {
                    continue;
                }
                FaceTokenSubjectMapping token = new FaceTokenSubjectMapping(facetoken, modifySubject.getSubjectId());
                subjectTokenMappings.add(token);
            }
        }
        faceTokenSubjectMappingDao.insertOrReplaceInTx(subjectTokenMappings);
        subjectDao.insertOrReplaceInTx(modifies);
        mDataBaseManager.getDaoSession().clear();
        try {
            if (AbstractFaceConfig.sShowTrackLog) {
                Gson gson = new Gson();
                String add2 = gson.toJson(subjectTokenMappings);
                String modify = gson.toJson(modifies);

                LogUtils.d("TAG_SYNC_GROUP", "resolveModifySubject modify =" + modify);

                LogUtils.d("TAG_SYNC_GROUP", "resolve subject mapping  " + add2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据subjectId，删除特征
     */
    public void deleteFaceBySubjectId(Long subjectId, FaceTokenSubjectMappingDao faceTokenSubjectMappingDao) {

        //查询一个subject的所有faceToken
        List<FaceTokenSubjectMapping> subjectList = faceTokenSubjectMappingDao.queryBuilder()
                .where(FaceTokenSubjectMappingDao.Properties.SubjectId.eq(subjectId)).build().list();
        if (subjectList == null || subjectList.size() == 0) {
            return;
        }
        //根据faceToken删除特征
        for (int i = 0; i < subjectList.size(); i++) {
            FaceTokenSubjectMapping faceTokenMapping = subjectList.get(i);
            String faceToken = faceTokenMapping.getFaceToken();
            if (TextUtils.isEmpty(faceToken)) {
                continue;
            }
            boolean deleteSuccess = mFacePassManager.deleteFace(faceToken.getBytes());
            LogUtils.d(TAG, "deleteFaceBySubjectId: faceToken=" + faceToken + (deleteSuccess ? "success" : "failed") + " subjectId=" + subjectId);
        }

    }

    /**
     * Enables sync and replaces any pending round with one due in 5 s.
     */
    public void startSyncRequest() {

        LogUtils.d("TAG_SYNC_GROUP", "startSyncRequest");
        isCanSync = true;
        mSyncHandler.removeMessages(MSG_SYNC_SUBJECT);
        mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_SUBJECT, DELAY_TIME_SYNC_SUBJECT);
    }

    /**
     * Enables sync and replaces any pending round with one that runs as soon as the sync thread is
     * free.
     */
    public void startSyncRequestImmediately() {

        LogUtils.d("TAG_SYNC_GROUP", "startSyncRequestImmediately");
        isCanSync = true;
        mSyncHandler.removeMessages(MSG_SYNC_SUBJECT);
        mSyncHandler.sendEmptyMessage(MSG_SYNC_SUBJECT);
    }

    /**
     * Clearing the flag stops the finally block from posting further rounds; a round already
     * running still finishes.
     */
    public void stopSyncRequest() {
        LogUtils.d("TAG_SYNC_GROUP", "stop sync");
        isCanSync = false;
        mSyncHandler.removeMessages(MSG_SYNC_SUBJECT);

    }

    /**
     * 注销
     */
    public void logout() {
        // Runs on the sync thread after any round already in progress; pending MSG_SYNC_SUBJECT
        // messages are not removed.
        mSyncHandler.removeMessages(MSG_LOGOUT);
        mSyncHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    /**
     * Runs on the sync thread and reports every message as handled.
     */
    private Handler.Callback mSyncCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case MSG_SYNC_SUBJECT:

                    // Outside face mode 1 the message is dropped. Since only requestSubjectSync
                    // posts the next round, the cycle stops until a start method is called again.
                    if (AbstractFaceConfig.sFaceMode == 1) {
                        // The stored subject data version is the starting point of the incremental
                        // request, with 0 when none is stored.
                        int dataVersion = mSharePreferenceHelper.getIntValue("subject_data_version", 0);
                        requestSubjectSync(dataVersion);
                    }
                    break;
                case MSG_LOGOUT:
                    RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
                    logoutRequest();
                    break;
            }
            return true;
        }
    };

    /**
     * The server's answer is only logged. The finally block clears local state whatever the
     * result: it stops remote parameter and remote-open tasks, resets the HTTP helper, drops the
     * account and boxes, clears local data, deletes the SDK database file, closes all activities
     * and opens the settings screen in a new task.
     */
    private void logoutRequest() {
        try {
            Response<BaseKoalaResponse<BaseKoalaResponse>> response = mKoalaRetrofitHelper.requestLogout(AppUtil.getDeviceToken()).execute();
            if (response == null || !response.isSuccessful()
                    || response.body() == null ||
                    response.body().getCode() != 0) {

                LogUtils.d(TAG, "注销识别,logout failed");
            } else {
                LogUtils.d(TAG, "注销成功,logout success");
            }
        } catch (IOException e) {
            LogUtils.logException(TAG, e, " logout failed ");
        } catch (Exception ex) {
            LogUtils.logException(TAG, ex, " logout failed ");
        } finally {
            //重置逻辑标志位
            GlobalVariable.sSetPadInfo = false;
            RemoteParamsSettingManager.getInstance().stopObtainRemoteParams();
            RemoteParamsSettingManager.getInstance().stopUploadRemoteParams();
            DoorApplication.getAppComponent().commandManager().stopRemoteOpenDoor();
            mKoalaRetrofitHelper.reset();
            setAccount(null);
            mBoxDataManager.setBoxes(null);
            mBoxDataManager.setSelectBox(null);
            mDataBaseManager.clearCommonLocalData();
            FacePassManager.deleteFacePassDBFile();
            //跳转到设置界面
            DoorApplication.getInstance().finishAllActivity();
            SettingActivity.startNewTaskActivity(DoorApplication.getInstance());

        }

    }


    /**
     * Called from Retrofit's callback thread by requestLogin.
     */
    public interface LoginRequestFinishListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /**
     * onSyncFailed receives FAILED_SERVER_ERROR for HTTP or transport failures and
     * FAILED_BOX_ERROR for unusable reply content.
     */
    public interface PadSyncRequestFinishListener {
        int FAILED_SERVER_ERROR = 1;
        int FAILED_BOX_ERROR = 2;

        void onSyncSuccess();

        void onSyncFailed(int errorCode);
    }
}
