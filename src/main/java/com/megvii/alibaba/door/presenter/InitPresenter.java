/*
 * Decides the app's first screen on start-up from saved preferences. When a view attaches, saved
 * settings are loaded, the saved box is rebuilt into the box manager, and then login() checks the
 * saved server address, account and password. If the checks pass, login() sets up the network
 * helpers. It then opens either the lock-setting page or the recognition page; otherwise it opens
 * the login page. initBoxInfo() has to run before login(), because login() tests the static box
 * host that initBoxInfo() assigns.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.AccountDataManager;
import com.megvii.alibaba.door.data.manager.BoxDataManager;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.BoxRetrofitHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.door.util.StringCheckUtils;

import javax.inject.Inject;

public class InitPresenter extends BaseDoorPresenter<InitActivity> {

    private final static String TAG = "InitPresenter";

    private SharePreferenceHelper mSharePreferenceHelper;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;

    private AccountDataManager mAccountDataManager;

    private BoxDataManager mBoxDataManager;

    private BoxRetrofitHelper mBoxRetrofitHelper;

    @Inject
    InitPresenter(SharePreferenceHelper sharePreferenceHelper,
                  KoalaRetrofitHelper koalaRetrofitHelper,
                  AccountDataManager accountDataManager,
                  BoxDataManager boxDataManager,
                  BoxRetrofitHelper boxRetrofitHelper) {
        mSharePreferenceHelper = sharePreferenceHelper;
        mKoalaRetrofitHelper = koalaRetrofitHelper;
        mAccountDataManager = accountDataManager;
        mBoxDataManager = boxDataManager;
        mBoxRetrofitHelper = boxRetrofitHelper;
    }

    @Override
    public void attachView(InitActivity view, Context context) {
        super.attachView(view, context);
        mSharePreferenceHelper.loadGlobalVariable();
        // Runs before login() so that AbstractUrlConstants.sSelectedBoxHost already holds the
        // saved box address when login() tests it.
        initBoxInfo();
        login();
    }

    private void login() {
        String serverHost = mSharePreferenceHelper.getStringValue("service_address", "http://");
        String phone = mSharePreferenceHelper.getStringValue("account");
        String password = mSharePreferenceHelper.getStringValue("password");
        String settingLockPosition = mSharePreferenceHelper.getStringValue("setting_lock_position");
        if ("http://".equals(serverHost) ||
                TextUtils.isEmpty(serverHost) ||
                !serverHost.startsWith("http://") ||
                TextUtils.isEmpty(phone) ||
                !StringCheckUtils.isRightEmail(phone) ||
                TextUtils.isEmpty(password) ||
                (TextUtils.isEmpty(AbstractUrlConstants.sSelectedBoxHost) &&
                        AbstractFaceConfig.sFaceMode == 0)) {
            mView.gotoLoginPage();
        } else {
            // The saved address becomes the shared static host before the Koala helper's init()
            // call.
            AbstractUrlConstants.sKoalaHost = serverHost;
            mKoalaRetrofitHelper.init();
            GlobalVariable.sSearchModelVersion = FacePassManager
                    .getInstance(DoorApplication.getInstance()).getSearchModelVersion();
            // A negative search model version falls back to the login page even though the saved
            // credentials passed.
            if (GlobalVariable.sSearchModelVersion < 0) {
                mView.gotoLoginPage();
                return;
            }
            // The box client is set up only when a box address was saved; with a non-zero face
            // mode the address may be empty.
            if (!TextUtils.isEmpty(AbstractUrlConstants.sSelectedBoxHost)) {
                mBoxRetrofitHelper.init();
            }
            // An empty saved lock position means setup is unfinished, so the lock-setting page
            // comes before recognition.
            if (TextUtils.isEmpty(settingLockPosition)) {
                mView.gotoSettingLockPage();
            } else {
                mView.gotoRecognizePage();
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * 初始化显示盒子信息
     */
    private void initBoxInfo() {
        AbstractUrlConstants.sSelectedBoxHost = mSharePreferenceHelper
                .getStringValue("select_box_address");
        int boxId = mSharePreferenceHelper.getIntValue("select_box_id");
        String token = mSharePreferenceHelper.getStringValue("selected_box_token");
        // A bean is built and set even when the stored values are empty, so the box manager is
        // always given a selected box here.
        BoxBean boxBean = new BoxBean();
        boxBean.setAddress(AbstractUrlConstants.sSelectedBoxHost);
        boxBean.setId(boxId);
        boxBean.setToken(token);
        mBoxDataManager.setSelectBox(boxBean);
    }

}
