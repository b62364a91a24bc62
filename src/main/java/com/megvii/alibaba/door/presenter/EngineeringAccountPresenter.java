/*
 * Drives the engineering account screen: login host and account, the label for the record-host
 * setting, network status, group sync time, and face group size. A Handler message with what 0
 * acts as a polling loop. attachView sends it once; each handling refreshes the view and requests
 * the group size, and requestFeatureInfo re-arms it 10 seconds later. The loop runs until
 * detachView removes the queued message and cancels the call in flight. In face mode 1 the size is
 * read locally from FacePassManager; otherwise it is fetched from the server by device token.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.UpdateCommandState;
import com.megvii.alibaba.door.data.event.ResetFactoryEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.manager.UpdateManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.FeatureInfoResponse;
import com.megvii.alibaba.door.ui.fragment.EngineeringAccountFragment;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.StringCheckUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EngineeringAccountPresenter extends BaseDoorPresenter<EngineeringAccountFragment> {

    private BoxDataManager mBoxDataManager;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private AccountDataManager mAccountDataManager;
    private SharePreferenceHelper mSharePreferenceHelper;
    /**
     * Holds the last enqueued feature-info request so detachView can cancel it; each remote-mode
     * requestFeatureInfo call replaces it.
     */
    private Call mFeatureInfoCall;

    @Inject
    public EngineeringAccountPresenter(SharePreferenceHelper sharePreferenceHelper, KoalaRetrofitHelper koalaRetrofitHelper,
                                       AccountDataManager accountDataManager, BoxDataManager boxDataManager) {
        mBoxDataManager = boxDataManager;
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mAccountDataManager = accountDataManager;
        mSharePreferenceHelper = sharePreferenceHelper;

        mSharePreferenceHelper = sharePreferenceHelper;
    }


    @Override
    public void detachView() {
        // Cancel the call and drop the queued poll before the base detach, so nothing restarts
        // polling once the view is gone. A canceled call reports through onFailure, which returns
        // before re-arming.
        if (mFeatureInfoCall != null) {
            mFeatureInfoCall.cancel();
        }
        mHandler.removeMessages(0);
        super.detachView();
    }

    @Override
    public void attachView(EngineeringAccountFragment v, Context context) {
        super.attachView(v, context);
        mView.setLoginInfo(AbstractUrlConstants.sKoalaHost, mSharePreferenceHelper.getStringValue("account"));
        // Starts the polling loop only after the view is attached, since each handling touches
        // mView.
        mHandler.sendEmptyMessage(0);
    }

    public void chooseGroupRecognizeType(int type) {
        // Type 0 selects the device-token group and any other value selects the branch group. The
        // type is kept in memory and persisted, the params change time is stamped, and then the
        // local group size is refreshed.
        GlobalVariable.sGroupRecognizeType = type;
        mSharePreferenceHelper.setIntValue("group_recognize_type", type);
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
        updateOfflineGroupSize();
    }

    public void onLogout() {
        clearAllInfo();
    }

    private void clearAllInfo() {
        /*
         * 重启OTA上报心跳
         * */
        UpdateManager.getInstance().startHeartBeatImmediately(UpdateCommandState.UPDATE_STATE_STOP);
        // Local data is not removed here; clearing is left to whoever subscribes to this reset
        // event.
        EventBusUtil.post(new ResetFactoryEvent());
        LogUtils.d("TAG_CLEAR_CACHE", "clearAllInfo: 注销登录清除本地数据");
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRecognizeRecordHost();
    }

    @Override
    public void onShow() {
        super.onShow();

        // onShow rechecks the host like onResume, but also fetches the group size at once instead
        // of waiting for the next poll.
        checkRecognizeRecordHost();

        requestFeatureInfo();
    }

    private void checkRecognizeRecordHost() {
        // The button reads "change" when a valid upload host URL is already set, and "setting"
        // otherwise.
        if (StringCheckUtils.isValidUrl(GlobalVariable.sUploadRecordServerHost)) {
            mView.updateRecognizeRecordHostView(DoorApplication.getInstance().getString(R.string.change));
        } else {
            mView.updateRecognizeRecordHostView(DoorApplication.getInstance().getString(R.string.setting));
        }
    }


    private void updateOfflineGroupSize() {

        String groupName;
        if (GlobalVariable.sGroupRecognizeType == 0) {
            groupName = AppUtil.getDeviceToken();
        } else {
            groupName = AppUtil.getBranchGroupName();
        }

        // -1 means unknown. It stays -1 while a group sync is running (sGroupSyncAtomic true), so
        // the view shows N/A rather than a partial count.
        long count = -1;
        if (!GlobalVariable.sGroupSyncAtomic.get()) {
            count = FacePassManager.getInstance(DoorApplication.getInstance()).getGroupSize(groupName);
        }
        String groupSize;
        if (count == -1) {
            groupSize = "N/A";
        } else {
            groupSize = count + "";
        }

        LogUtils.d("group_Name", "group_branch groupName" + groupName + " count=" + count);

        // Needed because chooseGroupRecognizeType may call this when no view is attached.
        if (mView != null) {
            mView.updateGroupSize(groupSize);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * view updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mView != null) {
                mView.updateNetworkStatus();
                mView.updateGroupSyncTime();
            }

            // If building or enqueuing the request throws, the poll is re-armed for 10 seconds
            // later, so the loop does not stop.
            try {
                requestFeatureInfo();
            } catch (Exception e) {
                removeMessages(0);
                sendEmptyMessageDelayed(0, 10000);
            }
        }
    };

    private void requestFeatureInfo() {

        // Local mode reads the size on this thread and re-arms the poll directly, because no
        // callback will do it.
        if (AbstractFaceConfig.sFaceMode == 1) {
            updateOfflineGroupSize();
            if (mHandler != null) {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 10000);
            }
        } else {
            mFeatureInfoCall = mKoalaRetrofitHelper.requestFeatureInfo(AppUtil.getDeviceToken());
            mFeatureInfoCall.enqueue(new Callback<BaseKoalaResponse<FeatureInfoResponse>>() {
                @Override
                public void onResponse(Call<BaseKoalaResponse<FeatureInfoResponse>> call, Response<BaseKoalaResponse<FeatureInfoResponse>> response) {
                    // The view is gone: stop polling without touching the UI.
                    if (mView == null) {
                        mHandler.removeMessages(0);
                        return;
                    }
                    // Re-arm before parsing, so every outcome below keeps the 10-second poll
                    // alive.
                    if (mHandler != null) {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 10000);
                    }

                    if (response == null) {
                        if (mView != null) {
                            mView.updateGroupSize("N/A");
                        }
                        return;
                    }

                    int rCode = response.code();
                    // 5xx shows N/A. Other error codes fall through, and Retrofit gives them a
                    // null body, which also ends in N/A.
                    if (rCode >= 500) {
                        if (mView != null) {
                            mView.updateGroupSize("N/A");
                        }
                        return;
                    }

                    BaseKoalaResponse<FeatureInfoResponse> baseKoalaResponse = response.body();
                    // Only an app-level code 0 with data shows a count; for example, featureCount
                    // 120 displays "120".
                    if (baseKoalaResponse != null && baseKoalaResponse.getCode() == 0) {
                        FeatureInfoResponse featureInfoResponse = baseKoalaResponse.getData();
                        if (featureInfoResponse != null) {
                            if (mView != null) {
                                mView.updateGroupSize(featureInfoResponse.getFeatureCount() + "");
                            }
                        } else {
                            if (mView != null) {
                                mView.updateGroupSize("N/A");
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.updateGroupSize("N/A");
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseKoalaResponse<FeatureInfoResponse>> call, Throwable t) {
                    if (mView != null) {
                        mView.updateGroupSize("N/A");
                    }
                    // A canceled call, as from detachView, stops here, so cancellation ends the
                    // loop while other failures retry after 10 seconds.
                    if (call != null && call.isCanceled()) {
                        return;
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 10000);
                    }
                }
            });
        }
    }
}
