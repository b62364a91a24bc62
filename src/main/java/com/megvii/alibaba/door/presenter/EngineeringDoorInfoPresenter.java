/*
 * Presenter for the engineering door-info screen that reads door settings and pushes them to
 * EngineeringDoorInfoFragment. It combines preference values with in-memory statics from
 * AbstractFaceConfig and GlobalVariable into one DoorInfoWrapper. attachView must run first,
 * because onViewShow and reloadPadInfo write to mView without a null check. The save methods each
 * write a single preference key. request sends position and principal data to the server and
 * stores it locally only after a 200 reply. A 301 or 302 reply triggers a login and then the same
 * request again.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.NetworkUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EngineeringDoorInfoPresenter extends BaseDoorPresenter<EngineeringDoorInfoFragment> {
    
    private SharePreferenceHelper mSharePreferenceHelper;
    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private BoxDataManager mBoxDataManager;
    private AccountDataManager mAccountDataManager;

    /**
     * Copies of the last arguments passed to request. The login callback reads these fields to
     * resend the same values after a 301 or 302 reply, and every call to request overwrites them.
     */
    private String mLockPosition;
    private String mPrincipalName;
    private String mPrincipalPhone;

    /**
     * Dagger builds this through EngineeringDoorInfoPresenter_Factory, which passes the helpers in
     * the order preferences, Retrofit helper, account manager, box manager.
     */
    @Inject
    public EngineeringDoorInfoPresenter(SharePreferenceHelper sharePreferenceHelper,
            KoalaRetrofitHelper koalaRetrofitHelper, AccountDataManager accountDataManager, BoxDataManager boxDataManager) {
        mSharePreferenceHelper = sharePreferenceHelper;
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mBoxDataManager = boxDataManager;
        mAccountDataManager = accountDataManager;
    }

    @Override
    public void attachView(EngineeringDoorInfoFragment fragment, Context context) {
        super.attachView(fragment, context);
        // Called after super.attachView so that mView is set before onViewShow pushes data into
        // it.
        onViewShow();
    }

    /**
     * Builds the full snapshot in one pass. Position, principal fields, delay, tone, standby
     * enable, fire settings and open method come from preferences. Icon, LED threshold, standby
     * time, retry time and ISP params are taken straight from the static config fields.
     */
    public void onViewShow() {
        String doorPosition = mSharePreferenceHelper
                .getStringValue("setting_lock_position");
        String principalPhone = mSharePreferenceHelper
                .getStringValue("setting_principal_phone");
        String principalName = mSharePreferenceHelper
                .getStringValue("setting_principal_name");
        // A missing value and the placeholder that request stores for an empty field both become
        // an empty string. For example, saving an empty phone writes
        // setting_principal_phone_default_null, and this check turns it back into "" so the view
        // never shows the placeholder.
        if (TextUtils.isEmpty(principalPhone) || principalPhone
                .equals("setting_principal_phone_default_null")) {
            principalPhone = "";
        }
        if (TextUtils.isEmpty(principalName) || principalName
                .equals("setting_principal_name_default_null")) {
            principalName = "";
        }
        // Integer keys fall back to the static config value when they have never been written. The
        // standby flag defaults to true.
        int openDoorTime = mSharePreferenceHelper
                .getIntValue("open_door_delay", AbstractFaceConfig.sOpenDoorDelayTime);
        int openTone = mSharePreferenceHelper
                .getIntValue("open_door_tone", AbstractFaceConfig.sOpenDoorTone);
        boolean standbyEnable = mSharePreferenceHelper
                .getBoolValue("door_info_standby_enable", true);
        boolean showDefaultIcon = AbstractFaceConfig.sShowIcon;
        int ledThreshold = AbstractFaceConfig.sLedThreshold;
        int standbyTime = GlobalVariable.sStandbyTime;
        int retryRecognizeTime = GlobalVariable.sRetryRecognizeTime;
        float ispParams = GlobalVariable.sISPParams;

        // The fire settings also fall back to GlobalVariable statics, so a fresh install shows
        // those values until the fragment saves its own.
        boolean fireEnable = mSharePreferenceHelper.getBoolValue("door_info_fire_enable",
                GlobalVariable.sFireEnable);
        int fireSignalTime = mSharePreferenceHelper.getIntValue("door_info_fire_signal_time",
                GlobalVariable.sFireSignalTime);

        int openDoorMethod = mSharePreferenceHelper.getIntValue("door_info_open_door_method",
                GlobalVariable.sOpenDoorMethod);

        // Arguments must follow DoorInfoWrapper's constructor order, with phone before name.
        // setPadInfo and request take name before phone, so the two orders are easy to swap by
        // mistake.
        DoorInfoWrapper wrapper = new DoorInfoWrapper(
                doorPosition, principalPhone, principalName, openDoorTime, showDefaultIcon,
                openTone, ledThreshold, standbyTime, retryRecognizeTime, ispParams, standbyEnable,
                fireEnable, fireSignalTime, openDoorMethod);
        mView.setDoorInfo(wrapper);
    }

    /**
     * Plain value holder carrying one settings snapshot to the view. The fields are public and
     * mutable. retryRecognize receives the constructor's retryRecognizeTime argument.
     */
    public static class DoorInfoWrapper {
        public String doorPosition;
        public String principalPhone;
        public String principalName;
        public int openDoorTime;
        public boolean isShowIcon;
        public int openDoorTone;
        public int ledThreshold;
        public int standbyTime;
        public int retryRecognize;
        public float ispParams;
        public boolean standbyEnable;

        public boolean fireEnable;
        public int fireSignalTime;
        public int openDoorMethod;

        public DoorInfoWrapper(String doorPosition,
                String principalPhone,
                String principalName,
                int openDoorTime,
                boolean isShowIcon,
                int openDoorTone,
                int ledThreshold,
                int standbyTime,
                int retryRecognizeTime,
                float ispParams,
                boolean standbyEnable,
                boolean fireEnable,
                int fireSignalTime,
                int openDoorMethod) {
            this.doorPosition = doorPosition;
            this.principalPhone = principalPhone;
            this.principalName = principalName;
            this.openDoorTime = openDoorTime;
            this.isShowIcon = isShowIcon;
            this.openDoorTone = openDoorTone;
            this.ledThreshold = ledThreshold;
            this.standbyTime = standbyTime;
            this.retryRecognize = retryRecognizeTime;
            this.ispParams = ispParams;
            this.standbyEnable = standbyEnable;
            this.fireEnable = fireEnable;
            this.fireSignalTime = fireSignalTime;
            this.openDoorMethod = openDoorMethod;
        }
    }

    /**
     * Refreshes only the position and principal fields, using the same placeholder-to-empty
     * mapping as onViewShow. doorPosition is passed exactly as stored, with no mapping. The view
     * receives the arguments as name then phone.
     */
    public void reloadPadInfo() {
        String doorPosition = mSharePreferenceHelper
                .getStringValue("setting_lock_position");
        String principalPhone = mSharePreferenceHelper
                .getStringValue("setting_principal_phone");
        String principalName = mSharePreferenceHelper
                .getStringValue("setting_principal_name");
        if (TextUtils.isEmpty(principalPhone) || principalPhone
                .equals("setting_principal_phone_default_null")) {
            principalPhone = "";
        }
        if (TextUtils.isEmpty(principalName) || principalName
                .equals("setting_principal_name_default_null")) {
            principalName = "";
        }
        mView.setPadInfo(doorPosition, principalName, principalPhone);
    }

    /**
     * Writes the show_default_icon key only. onViewShow takes the icon flag from
     * AbstractFaceConfig.sShowIcon, not from this key.
     */
    public void saveShowIcon(boolean isShow) {
        mSharePreferenceHelper.setBoolValue("show_default_icon", isShow);
    }

    /**
     * Uses the same key that onViewShow reads, so a value saved here appears the next time
     * onViewShow runs.
     */
    public void saveOpenDoorTime(int openDoorTime) {
        mSharePreferenceHelper.setIntValue("open_door_delay", openDoorTime);
    }

    public void saveOpenTone(int openTone) {
        mSharePreferenceHelper.setIntValue("open_door_tone", openTone);
    }

    public void saveLedThreshold(int ledThreshold) {
        // Stored under led_threshold. onViewShow reads the threshold from
        // AbstractFaceConfig.sLedThreshold rather than from this key.
        mSharePreferenceHelper.setIntValue("led_threshold", ledThreshold);
    }

    public void saveStandbyTime(int time) {
        mSharePreferenceHelper.setIntValue(
                "door_info_standby_time", time);
    }

    public void saveRetryRecognizeTime(int time) {
        mSharePreferenceHelper.setIntValue(
                "door_info_retry_recognize_time", time);
    }

    /**
     * Stored as a float under door_info_isp_params. onViewShow reads GlobalVariable.sISPParams
     * instead of this key.
     */
    public void saveISPRecognizeTime(float ispRecognizeTime) {
        mSharePreferenceHelper.setFloatValue(
                "door_info_isp_params", ispRecognizeTime);
    }

    public void saveStandbyEnable(boolean standbyEnable) {
        mSharePreferenceHelper.setBoolValue("door_info_standby_enable", standbyEnable);
    }

    public void saveFireEnable(boolean fireEnable) {
        mSharePreferenceHelper.setBoolValue("door_info_fire_enable", fireEnable);
    }

    public void saveFireSignalTime(int fireSignalTime) {
        mSharePreferenceHelper.setIntValue("door_info_fire_signal_time", fireSignalTime);
    }

    /**
     * Stamps the current time in milliseconds on the shared RemoteParamsSettingManager instance.
     * The save methods do not call it themselves.
     */
    public void updateParamsChangeTime() {
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
    }

    public void saveOpenDoorMethod(int openDoorMethod) {
        mSharePreferenceHelper.setIntValue("door_info_open_door_method", openDoorMethod);
    }

    /**
     * Saves the three values locally only after a 200 reply. Offline, failed or rejected calls
     * therefore leave the stored preferences unchanged.
     */
    public void request(String doorPosition,
            String principalName,
            String principalPhone) {

        mLockPosition = doorPosition;
        mPrincipalName = principalName;
        mPrincipalPhone = principalPhone;

        // Returns before any network call when offline and shows the network_disconnected string.
        // The retry fields above have already been updated by then.
        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(DoorApplication.getInstance());
        if (!isNetworkConnected) {
            mView.showError(DoorApplication.getInstance().getString(R.string.network_disconnected));
            return;
        }

        String padToken = AppUtil.getDeviceToken();
        // When AbstractFaceConfig.sFaceMode is 1, the pad token is also sent as the box token.
        // Otherwise the token comes from the box currently selected in BoxDataManager.
        String boxToken = AbstractFaceConfig.sFaceMode == 1 ?
                padToken : mBoxDataManager.getSelectBox().getToken();
        Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call = mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(
                padToken, boxToken, doorPosition, principalName, principalPhone);
        call.enqueue(new Callback<BaseKoalaResponse<KoalaSetLockInfoResponse>>() {
            @Override
            public void onResponse(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call,
                    Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response) {
                // HTTP 301 and 302 are handled as a lost session. A successful login resends the
                // saved fields. A failed login closes all activities and starts SettingActivity in
                // a new task.
                if (response.code() == 301 || response.code() == 302) {
                    mAccountDataManager.requestLogin(mView, new AccountDataManager.LoginRequestFinishListener() {
                        @Override
                        public void onLoginSuccess() {
                            request(mLockPosition, mPrincipalName, mPrincipalPhone);
                        }

                        @Override
                        public void onLoginFailed() {
                            DoorApplication.getInstance().finishAllActivity();
                            SettingActivity.startNewTaskActivity(DoorApplication.getInstance());
                        }
                    });
                    return;
                }
                // Any other non-200 code shows the HTTP reason phrase and keeps the old stored
                // values.
                if (response.code() != 200) {
                    if (mView != null) {
                        mView.showError(response.message());
                    }
                    return;
                }
                // Sets the global pad-info flag, then stores the position exactly as it was sent.
                GlobalVariable.sSetPadInfo = true;
                mSharePreferenceHelper.setStringValue("setting_lock_position", doorPosition);
                // An empty phone or name is stored as its placeholder string. onViewShow and
                // reloadPadInfo map that placeholder back to an empty string.
                if (!TextUtils.isEmpty(principalPhone)) {
                    mSharePreferenceHelper.setStringValue("setting_principal_phone",
                            principalPhone);
                } else {
                    mSharePreferenceHelper.setStringValue("setting_principal_phone",
                            "setting_principal_phone_default_null");
                }
                if (!TextUtils.isEmpty(principalName)) {
                    mSharePreferenceHelper.setStringValue("setting_principal_name",
                            principalName);
                } else {
                    mSharePreferenceHelper.setStringValue("setting_principal_name",
                            "setting_principal_name_default_null");
                }
                // The reply arrives asynchronously, so mView may already be null here. The
                // preferences are written either way.
                if (mView != null) {
                    mView.onSetSuccess(doorPosition, principalName, principalPhone);
                }
            }

            @Override
            public void onFailure(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Throwable t) {
                if (mView != null) {
                    // Transport failures such as timeouts or unreachable hosts go to
                    // NetworkUtils.handleNetworkError with the presenter's context and view.
                    NetworkUtils.handleNetworkError(t, mContext, mView);
                }
            }
        });
    }
}
