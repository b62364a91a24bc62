/*
 * Sends the lock position, principal name and phone to the server and shows them in
 * SettingLockFragment. onResume fills the view from shared preferences and schedules a resend 30
 * seconds later. The four-argument request also stores the open-door delay, checks the network and
 * re-logs in on a redirect, and writes the values to preferences after an HTTP 200. The handler
 * drives the three-argument request from the saved values, and each failed or rejected send
 * reschedules itself, so it repeats every 30 seconds until the body code is 0 or onStop sets
 * mStopped and clears the pending message.
 */
package com.megvii.alibaba.door.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.NetworkUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置锁的信息（负责人和锁的位置信息）
 */

public class SettingLockPresenter extends BaseDoorPresenter<SettingLockFragment> {

    private KoalaRetrofitHelper mKoalaRetrofitHelper;

    private BoxDataManager mBoxDataManager;

    private SharePreferenceHelper mSharePreferenceHelper;

    /**
     * Last values passed to either request, reused by the four-argument request when it repeats
     * itself after a successful login.
     */
    private String mLockPosition;

    private String mPrincipalName;

    private String mPrincipalPhone;

    /**
     * Holds at most one pending MSG_SET_PAD_INFO; its handler resends the settings saved in
     * preferences.
     */
    private Handler mRetrySetPadInfoHandler;

    /**
     * Set in onStop and cleared in onResume; while true, retrySetPadInfo schedules nothing, so
     * callbacks that arrive after stop do not restart the loop.
     */
    private boolean mStopped;

    private static final int MSG_SET_PAD_INFO = 0X01;
    /**
     * 1000 * 30 ms, that is 30 seconds between resend attempts.
     */
    private static final int DELAY_SET_PAD_INFO = 1000 * 30;
    private AccountDataManager mAccountDataManager;

    @Inject
    SettingLockPresenter(KoalaRetrofitHelper koalaRetrofitHelper, BoxDataManager boxDataManager, AccountDataManager accountDataManager, SharePreferenceHelper sharePreferenceHelper) {
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mBoxDataManager = boxDataManager;
        mSharePreferenceHelper = sharePreferenceHelper;
        mAccountDataManager = accountDataManager;
        initRetrySetPadInfoHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStopped = false;
        String principalName = mSharePreferenceHelper.getStringValue("setting_principal_name");
        String principalPhone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        if (!TextUtils.isEmpty(mSharePreferenceHelper.getStringValue("setting_lock_position"))) {
            mView.setLockPosition(mSharePreferenceHelper.getStringValue("setting_lock_position"));
        }
        // After a successful send, an empty name is stored as this sentinel string, so reading it
        // back shows an empty field rather than the sentinel text.
        if (!TextUtils.isEmpty(principalName) && principalName.equals("setting_principal_name_default_null")) {
            mView.setPrincipalName("");
        } else {
            mView.setPrincipalName(principalName);
        }
        if (!TextUtils.isEmpty(principalPhone) && principalPhone.equals("setting_principal_phone_default_null")) {
            mView.setPrincipalPhone("");
        } else {
            mView.setPrincipalPhone(principalPhone);
        }
        // Starts the background resend loop; the first attempt fires after DELAY_SET_PAD_INFO, not
        // immediately.
        retrySetPadInfo();
    }

    public void request(String lockPosition, String principalName, String principalPhone, final int time) {
        mLockPosition = lockPosition;
        mPrincipalName = principalName;
        mPrincipalPhone = principalPhone;
        // The delay goes into the static config and preferences before the network check, so it
        // takes effect even when the send is skipped offline.
        AbstractFaceConfig.sOpenDoorDelayTime = time;
        mSharePreferenceHelper.setIntValue("open_door_delay", time);
        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
            mView.showError(DoorApplication.getInstance().getString(R.string.network_disconnected));
            return;
        }
        // The first argument is always the device token; the second is the device token again when
        // sFaceMode is 1, otherwise the token of the box chosen in BoxDataManager.
        final Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call = mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(AppUtil.getDeviceToken(), AbstractFaceConfig.sFaceMode == 1 ?
                AppUtil.getDeviceToken() : mBoxDataManager.getSelectBox().getToken(), lockPosition, principalName, principalPhone);
        call.enqueue(new Callback<BaseKoalaResponse<KoalaSetLockInfoResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response) {
                // a redirect means the session is gone: log in again and repeat the request
                if (response.code() == 301 || response.code() == 302) {
                    mAccountDataManager.requestLogin(mView, new AccountDataManager.LoginRequestFinishListener() {
                        @Override
                        public void onLoginSuccess() {
                            // Repeats with the fields saved above and the captured time, so the
                            // delay is written again and the same values are sent.
                            request(mLockPosition, mPrincipalName, mPrincipalPhone,time);
                        }

                        @Override
                        public void onLoginFailed() {
                            // With no valid login, every activity is closed and SettingActivity is
                            // started as a new task.
                            DoorApplication.getInstance().finishAllActivity();
                            SettingActivity.startNewTaskActivity(DoorApplication.getInstance());
                        }
                    });
                    return;
                }
                // Here success is judged by HTTP status alone; any status other than 200 or a
                // redirect shows the response's status message.
                if (response.code() == 200) {
                    GlobalVariable.sSetPadInfo = true;
                    GlobalVariable.sNetworkStatus = true;
                    mSharePreferenceHelper.setStringValue("setting_lock_position", lockPosition);
                    // An empty phone is saved as a sentinel so that onResume and the handler can
                    // turn it back into an empty string.
                    if (!TextUtils.isEmpty(principalPhone)) {
                        mSharePreferenceHelper.setStringValue("setting_principal_phone", principalPhone);
                    } else {
                        mSharePreferenceHelper.setStringValue("setting_principal_phone", "setting_principal_phone_default_null");
                    }
                    if (!TextUtils.isEmpty(principalName)) {
                        mSharePreferenceHelper.setStringValue("setting_principal_name", principalName);
                    } else {
                        mSharePreferenceHelper.setStringValue("setting_principal_name", "setting_principal_name_default_null");
                    }
                    mSharePreferenceHelper.setStringValue("setting_lock_position", lockPosition);
                    if (AbstractFaceConfig.sFaceMode == 1) {
                        mAccountDataManager.startSyncRequestImmediately();
                    }
                    mView.onSetSuccess();
                } else {
                    mView.showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Throwable t) {
                // Transport failures go to NetworkUtils, which reports them through the view; no
                // retry is scheduled on this path.
                NetworkUtils.handleNetworkError(t, mContext, mView);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;
        // Clears the queued resend so no request fires while the screen is stopped.
        removeRetrySetPadInfoMessage();
    }

    private void initRetrySetPadInfoHandler() {
        mRetrySetPadInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String lockPosition = mSharePreferenceHelper.getStringValue("setting_lock_position");
                String principalPhone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
                String principalName = mSharePreferenceHelper.getStringValue("setting_principal_name");
                if ("setting_principal_phone_default_null".equals(principalPhone)) {
                    principalPhone = "";
                }
                if ("setting_principal_name_default_null".equals(principalName)) {
                    principalName = "";
                }
                // With no saved lock position nothing is sent and nothing is rescheduled, so the
                // loop ends until the next onResume.
                if (!TextUtils.isEmpty(lockPosition)) {
                    request(lockPosition, principalName, principalPhone);
                }
            }
        };
    }

    public void removeRetrySetPadInfoMessage() {
        mRetrySetPadInfoHandler.removeMessages(MSG_SET_PAD_INFO);
    }

    private void retrySetPadInfo() {
        if (mStopped) {
            return;
        }
        // Removing first keeps at most one pending resend, so repeated calls push the next attempt
        // 30 seconds out rather than stacking messages.
        mRetrySetPadInfoHandler.removeMessages(MSG_SET_PAD_INFO);
        mRetrySetPadInfoHandler.sendEmptyMessageDelayed(MSG_SET_PAD_INFO, DELAY_SET_PAD_INFO);
    }

    /**
     * Background resend: unlike the four-argument request, it does no network check, no redirect
     * handling and no preference write, and it counts success by the body's code being 0.
     */
    public void request(String lockPosition, String principalName, String principalPhone) {
        mLockPosition = lockPosition;
        mPrincipalName = principalName;
        mPrincipalPhone = principalPhone;
        final Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call = mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(AppUtil.getDeviceToken(), AbstractFaceConfig.sFaceMode == 1 ?
                AppUtil.getDeviceToken() : mBoxDataManager.getSelectBox().getToken(), lockPosition, principalName, principalPhone);
        call.enqueue(new Callback<BaseKoalaResponse<KoalaSetLockInfoResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response) {
                try {
                    // A null response or body, or any non-zero body code, schedules another
                    // attempt in 30 seconds; an exception while reading the response does the
                    // same.
                    if (response == null || response.body() == null || response.body().getCode() != 0) {
                        retrySetPadInfo();
                    } else {
                        if (AbstractFaceConfig.sFaceMode == 1) {
                            mAccountDataManager.startSyncRequestImmediately();
                        }
                        mView.onSetSuccess();
                    }
                } catch (Exception e) {
                    retrySetPadInfo();
                }
            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Throwable t) {
                // Transport failures also reschedule, so the loop survives being offline.
                retrySetPadInfo();
            }
        });
    }
}
