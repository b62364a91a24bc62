/*
 * Logs the device into the Koala server from the settings screen and, when the login succeeds,
 * picks a box and registers the pad's lock info. Two login paths send the same request. The
 * interactive one takes its values from the form and reports each outcome to the fragment. The
 * parameterless one reuses credentials saved in SharedPreferences and, on success, chains into
 * setPadInfo. Both call initKoalaHost before any request and need a positive search model version
 * in GlobalVariable, and a Handler created in attachView lets the view schedule the parameterless
 * login again after a fixed delay.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaLoginResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingLoginKoalaPresenter extends BaseDoorPresenter<SettingLoginKoalaFragment> {
    private static final String TAG = "SettingLoginPresenter";
    /**
     * Message code that the handler turns into a call to the parameterless login.
     */
    private static final int MSG_RETRY_LOGIN = 1;
    /**
     * Delay in milliseconds before a scheduled retry runs; 5000 ms is five seconds.
     */
    private static final int DELAY_MILLIS_LOGIN = 5000;
    /**
     * Set only in initHandler, which runs from attachView, so sendRetryLoginMsg and removeMessage
     * throw a NullPointerException if called before the view is attached.
     */
    private Handler mHanlder;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private BoxRetrofitHelper mBoxRetrofitHelper;
    private SharePreferenceHelper mSharePreferenceHelper;
    private BoxDataManager mBoxDataManager;
    private AccountDataManager mAccountDataManager;
    private FacePassManager mFacePassManager;

    @Inject
    SettingLoginKoalaPresenter(SharePreferenceHelper sharePreferenceHelper,
                               KoalaRetrofitHelper koalaRetrofitHelper,
                               BoxDataManager boxDataManager,
                               BoxRetrofitHelper boxRetrofitHelper,
                               AccountDataManager accountDataManager) {
        mSharePreferenceHelper = sharePreferenceHelper;
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mBoxDataManager = boxDataManager;
        mAccountDataManager = accountDataManager;
        mBoxRetrofitHelper = boxRetrofitHelper;
        // FacePassManager is fetched as an application-wide instance rather than injected; only
        // the parameterless login reads from it.
        mFacePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
    }

    @Override
    public void attachView(SettingLoginKoalaFragment view, Context context) {
        super.attachView(view, context);
        // The no-argument Handler binds to the Looper of the calling thread, so attachView must
        // run on a thread that has a Looper, and retry logins then run on that thread.
        initHandler();
        mSharePreferenceHelper.loadGlobalVariable();
    }

    private void initHandler() {
        mHanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only MSG_RETRY_LOGIN is handled and any other code is ignored; the retry
                    // uses the saved credentials, not what is currently typed in the form.
                    case MSG_RETRY_LOGIN:
                        login();
                        break;
                }
            }
        };
    }

    public void sendRetryLoginMsg() {
        // Each call queues another message, so two calls within the delay cause two logins;
        // removeMessage cancels all pending ones at once.
        mHanlder.sendEmptyMessageDelayed(MSG_RETRY_LOGIN, DELAY_MILLIS_LOGIN);
    }

    public void removeMessage() {
        mHanlder.removeMessages(MSG_RETRY_LOGIN);
    }

    public void saveMode(int mode) {
        // Stored under sp_koala_mode; the interactive login writes the current
        // AbstractFaceConfig.sFaceMode here after choosing a box.
        mSharePreferenceHelper.setIntValue("sp_koala_mode", mode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefills the form on every resume with the values that the last successful login stored
        // under these same keys.
        String host = mSharePreferenceHelper.getStringValue("service_address");
        String account = mSharePreferenceHelper.getStringValue("account");
        String pwd = mSharePreferenceHelper.getStringValue("password");
        mView.setLoginInfo(host, account, pwd);
    }

    public void updateParamsTimestamp(){
        // Records the current wall-clock time in milliseconds as the moment the remote parameters
        // changed.
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
    }

    /**
     * Interactive login with values from the form. Credentials are saved as soon as the server
     * returns code 0, before the box check, so a mode-0 account with no boxes still leaves them
     * stored.
     */
    public void login(final String host, final String account, final String pwd) {
        // The host is applied before the network check, so even an attempt that stops here leaves
        // the Retrofit helper set to this host.
        initKoalaHost(host);
        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
            mView.showError(DoorApplication.getInstance().getString(R.string.network_disconnected));
            return;
        }

        // Unlike the parameterless login, this path does not refresh sSearchModelVersion from
        // FacePassManager; it uses the value already set, and zero or a negative value stops the
        // attempt.
        if (GlobalVariable.sSearchModelVersion <= 0) {
            mView.showError(DoorApplication.getInstance().getString(R.string.remind_prepare_init));
            return;
        }

        mKoalaRetrofitHelper.requestLogin(account, pwd, AppUtil.getDeviceToken(), GlobalVariable.sSearchModelVersion)
                .enqueue(new Callback<BaseKoalaResponse<KoalaLoginResponse>>() {
                    @Override
                    public void onResponse(Call<BaseKoalaResponse<KoalaLoginResponse>> call, Response<BaseKoalaResponse<KoalaLoginResponse>> response) {
                        // The cookie is captured before the status check, so it is kept even when
                        // the reply is not successful.
                        if (response.headers() != null) {
                            String cookie = response.headers().get("Set-Cookie");
                            if (!TextUtils.isEmpty(cookie)){
                                mKoalaRetrofitHelper.setCookie(cookie);
                            }
                        }

                        // An HTTP status outside 200 to 299 is reported as a host connection error
                        // and the body code is never examined.
                        if (!response.isSuccessful()) {
                            mView.showError(DoorApplication.getInstance().getString(R.string.host_connect_error_msg));
                            return;
                        }

                        // Marks the network as up for any successful HTTP reply, whatever login
                        // code follows.
                        GlobalVariable.sNetworkStatus = true;
                        BaseKoalaResponse<KoalaLoginResponse> body = response.body();
                        switch (body.getCode()) {
                            case 0:
                                    mSharePreferenceHelper.setStringValue("service_address", host);
                                    mSharePreferenceHelper.setStringValue("account", account);
                                    mSharePreferenceHelper.setStringValue("password", pwd);
                                    KoalaLoginResponse data = response.body().getData();
                                    mAccountDataManager.setAccount(data);
                                    // Only face mode 0 needs a box; any other mode skips box
                                    // selection and goes straight to onLoginSuccess.
                                    if (AbstractFaceConfig.sFaceMode == 0) {
                                        // An account without boxes is refused: the user sees the
                                        // pad sync error and a logout for the device token is
                                        // sent. Only a completed logout clears sSetPadInfo, and a
                                        // logout failure is ignored.
                                        if (data.getBoxes() == null || data.getBoxes().size() == 0) {
                                            mView.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                                            // The try covers only building and enqueueing the
                                            // logout call, not its callbacks.
                                            try {
                                                mKoalaRetrofitHelper.requestLogout(AppUtil.getDeviceToken()).enqueue(new Callback<BaseKoalaResponse<BaseKoalaResponse>>() {
                                                    @Override
                                                    public void onResponse(Call<BaseKoalaResponse<BaseKoalaResponse>> call, Response<BaseKoalaResponse<BaseKoalaResponse>> response) {
                                                        GlobalVariable.sSetPadInfo = false;
                                                    }

                                                    @Override
                                                    public void onFailure(Call<BaseKoalaResponse<BaseKoalaResponse>> call, Throwable t) {
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Log.e(TAG, "logout error !");
                                            }
                                            return;
                                        }
                                        mBoxDataManager.setBoxes(data.getBoxes());
                                        // The first box from getServiceBoxes is always chosen; the
                                        // user is not asked.
                                        BoxBean selectBox = mBoxDataManager.getServiceBoxes().get(0);
                                        mBoxDataManager.setSelectBox(selectBox);
                                        AbstractUrlConstants.sSelectedBoxHost = "http://" + mBoxDataManager.getSelectBoxAddress() + ":8866";
                                        mSharePreferenceHelper.setIntValue("select_box_id", selectBox.getId());
                                        mSharePreferenceHelper.setStringValue("select_box_address", AbstractUrlConstants.sSelectedBoxHost);
                                        mSharePreferenceHelper.setStringValue("selected_box_token", selectBox.getToken());
                                        saveMode(AbstractFaceConfig.sFaceMode);
                                        mBoxRetrofitHelper.init();
                                    }
                                    mView.onLoginSuccess();
                                break;
                            // Code -2014 hides the progress bar and passes the server's
                            // description to a dialog instead of an error message.
                            case -2014:
                                mView.dismissProgressBar();
                                mView.showChangeCompanyDialog(body.getDesc());
                                break;
                            case -1013:
                                mView.showError(DoorApplication.getInstance().getString(R.string.remind_offline_is_not_support));
                                break;
                            case -2007:
                                mView.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                                break;
                            // Any other code shows the server's own description text.
                            default:
                                mView.showError(response.body().getDesc());
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseKoalaResponse<KoalaLoginResponse>> call, Throwable t) {
                        // Every transport failure, such as a timeout or an unreachable host, maps
                        // to the same host connection message.
                        mView.showError(DoorApplication.getInstance().getString(R.string.host_connect_error_msg));
                    }
                });
    }

    /**
     * Parameterless login from saved credentials, which the delayed retry calls. It returns
     * silently when any saved value is empty or the model version is not ready, and most view
     * calls in its callbacks first check mView for null.
     */
    public void login() {
        String host = mSharePreferenceHelper.getStringValue("service_address");
        String account = mSharePreferenceHelper.getStringValue("account");
        String pwd = mSharePreferenceHelper.getStringValue("password");
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
            return;
        }
        initKoalaHost(host);

        // Refreshes the shared search model version from FacePassManager before using it, so a
        // model that became ready after attach is picked up.
        GlobalVariable.sSearchModelVersion = mFacePassManager.getSearchModelVersion();
        if (GlobalVariable.sSearchModelVersion <= 0) {
            return;
        }
        mKoalaRetrofitHelper.requestLogin(account, pwd, AppUtil.getDeviceToken(), GlobalVariable.sSearchModelVersion)
                .enqueue(new Callback<BaseKoalaResponse<KoalaLoginResponse>>() {
                    @Override
                    public void onResponse(Call<BaseKoalaResponse<KoalaLoginResponse>> call, Response<BaseKoalaResponse<KoalaLoginResponse>> response) {
                        if (response.headers() != null) {
                            String cookie = response.headers().get("Set-Cookie");
                            if (!TextUtils.isEmpty(cookie)){
                                mKoalaRetrofitHelper.setCookie(cookie);
                            }
                        }

                        if (!response.isSuccessful()) {
                            if (mView != null) {
                                mView.showError(DoorApplication.getInstance().getString(R.string.host_connect_error_msg));
                            }
                            return;
                        }

                        BaseKoalaResponse<KoalaLoginResponse> body = response.body();
                        switch (body.getCode()) {
                            // On code 0 the box is chosen as in the interactive path. Then
                            // credentials are saved and setPadInfo registers the lock info instead
                            // of calling onLoginSuccess, and saveMode is not called here.
                            case 0:
                                KoalaLoginResponse data = response.body().getData();
                                mAccountDataManager.setAccount(data);
                                if (AbstractFaceConfig.sFaceMode == 0) {
                                    if (data.getBoxes() == null || data.getBoxes().size() == 0) {
                                        mView.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                                        try {
                                            mKoalaRetrofitHelper.requestLogout(AppUtil.getDeviceToken()).enqueue(new Callback<BaseKoalaResponse<BaseKoalaResponse>>() {
                                                @Override
                                                public void onResponse(Call<BaseKoalaResponse<BaseKoalaResponse>> call, Response<BaseKoalaResponse<BaseKoalaResponse>> response) {
                                                    GlobalVariable.sSetPadInfo = false;
                                                }

                                                @Override
                                                public void onFailure(Call<BaseKoalaResponse<BaseKoalaResponse>> call, Throwable t) {
                                                }
                                            });
                                        } catch (Exception e) {
                                            Log.e(TAG, "logout error !");
                                        }
                                        return;
                                    }
                                    mBoxDataManager.setBoxes(data.getBoxes());
                                    BoxBean selectBox = mBoxDataManager.getServiceBoxes().get(0);
                                    mSharePreferenceHelper.setIntValue("select_box_id", selectBox.getId());
                                    mBoxDataManager.setSelectBox(selectBox);
                                    AbstractUrlConstants.sSelectedBoxHost = "http://" + mBoxDataManager.getSelectBoxAddress() + ":8866";
                                    mSharePreferenceHelper.setStringValue("select_box_address", AbstractUrlConstants.sSelectedBoxHost);
                                    mSharePreferenceHelper.setStringValue("selected_box_token", selectBox.getToken());
                                    mBoxRetrofitHelper.init();
                                }
                                // Saved only after the box setup, so a mode-0 account with no
                                // boxes returns earlier and the previously stored values stay.
                                mSharePreferenceHelper.setStringValue("service_address", host);
                                mSharePreferenceHelper.setStringValue("account", account);
                                mSharePreferenceHelper.setStringValue("password", pwd);
                                setPadInfo();
                                break;
                            // Here -2014 is shown as an error message rather than the
                            // change-company dialog of the interactive path.
                            case -2014:
                                if (mView != null) {
                                    mView.showError(DoorApplication.getInstance().getString(R.string.remind_unbind_other_host));
                                }
                                break;
                            case -1013:
                                if (mView != null) {
                                    mView.showError(DoorApplication.getInstance().getString(R.string.remind_offline_is_not_support));
                                }
                                break;
                            case -2007:
                                if (mView != null) {
                                    mView.showError(DoorApplication.getInstance().getString(R.string.pad_sync_failed));
                                }
                                break;
                            default:
                                if (mView != null) {
                                    mView.showError(body.getDesc());
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseKoalaResponse<KoalaLoginResponse>> call, Throwable t) {
                        // Failure reporting is delegated to NetworkUtils with the current context
                        // and view.
                        NetworkUtils.handleNetworkError(t, mContext, mView);
                    }
                });
    }

    /**
     * Sends the lock position and principal details to the server, then updates GlobalVariable and
     * the view. A 301 or 302 reply leads to a fresh login and, if it succeeds, a new call to this
     * method, so each redirect costs one more login round trip.
     */
    private void setPadInfo() {
        LogUtils.d(TAG, "start to set pad info!");
        String lockPosition = mSharePreferenceHelper.getStringValue("setting_lock_position");
        String principalPhone = mSharePreferenceHelper.getStringValue("setting_principal_phone");
        String principalName = mSharePreferenceHelper.getStringValue("setting_principal_name");
        // The stored placeholder strings and empty values both become empty strings before
        // sending; for example, a phone saved as setting_principal_phone_default_null is sent as
        // empty.
        if ("setting_principal_phone_default_null".equals(principalPhone) || TextUtils.isEmpty(principalPhone)) {
            principalPhone = "";
        }
        if ("setting_principal_name_default_null".equals(principalName) || TextUtils.isEmpty(principalName)) {
            principalName = "";
        }
        // The lock position is required; without it no request is made and the view is told that
        // setup failed.
        if (TextUtils.isEmpty(lockPosition)) {
            mView.initPadInfoFailed();
        } else {
            // The second token depends on face mode: mode 1 sends the device token twice, and any
            // other mode sends the token of the selected box, so a box must have been chosen by a
            // login first.
            mKoalaRetrofitHelper.requestPadSetInfoWithSwitcher(
                    AppUtil.getDeviceToken(),
                    AbstractFaceConfig.sFaceMode == 1 ? AppUtil.getDeviceToken() :
                            mBoxDataManager.getSelectBox().getToken(),
                    lockPosition, principalName, principalPhone).enqueue(new Callback<BaseKoalaResponse<KoalaSetLockInfoResponse>>() {
                @Override
                public void onResponse(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Response<BaseKoalaResponse<KoalaSetLockInfoResponse>> response) {
                    // A null response is treated as a failure.
                    if (response == null) {
                        if (mView != null) {
                            mView.initPadInfoFailed();
                        }
                        return;
                    }
                    if (response.code() == 301 ||
                            response.code() == 302) {
                        // AccountDataManager logs in again. On failure every activity is finished
                        // and SettingActivity is started in a new task.
                        mAccountDataManager.requestLogin(mView, new AccountDataManager.LoginRequestFinishListener() {
                            @Override
                            public void onLoginSuccess() {
                                setPadInfo();
                            }

                            @Override
                            public void onLoginFailed() {
                                DoorApplication.getInstance().finishAllActivity();
                                SettingActivity.startNewTaskActivity(DoorApplication.getInstance());
                            }
                        });
                        return;
                    }
                    // Only exactly 200 counts as success, so 204 would also take this branch; the
                    // HTTP reason phrase is shown and the body is not inspected.
                    if (response.code() != 200) {
                        if (mView != null) {
                            mView.showError(response.message());
                            mView.initPadInfoFailed();
                        }

                        return;
                    }
                    // Success is judged by the HTTP status alone; the body code is never read.
                    GlobalVariable.sSetPadInfo = true;
                    //更新网络状态
                    GlobalVariable.sNetworkStatus = true;
                    if (mView != null) {
                        mView.setPadInfoSuccess();
                    }
                    // Mode 1 starts an immediate sync after registration; other modes do not.
                    if (AbstractFaceConfig.sFaceMode == 1){
                        mAccountDataManager.startSyncRequestImmediately();
                    }
                }

                @Override
                public void onFailure(Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> call, Throwable t) {
                    // The shared error handler runs first, then the view is told setup failed.
                    NetworkUtils.handleNetworkError(t, mContext, mView);
                    if (mView != null) {
                        mView.initPadInfoFailed();
                    }
                }
            });
        }
    }

    private void initKoalaHost(String host) {
        // Sets the shared Koala host and reinitialises the Retrofit helper; both login paths call
        // this before sending any request.
        AbstractUrlConstants.sKoalaHost = host;
        mKoalaRetrofitHelper.init();
    }
}
