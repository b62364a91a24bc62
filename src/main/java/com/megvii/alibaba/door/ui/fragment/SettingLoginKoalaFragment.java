/*
 * Drives a login screen where a host URL, an email account and a password are entered, along with
 * a face mode picked from a popup list. Text watchers on the three fields clear pending presenter
 * messages and set the next button's selected state as a live validity hint. A click on next
 * repeats the checks with toasts, requires a positive search model version, then shows progress
 * and passes the values to the presenter's login. Callbacks such as onLoginSuccess, showError,
 * initPadInfoFailed, setPadInfoSuccess and showChangeCompanyDialog switch fragments, start the
 * recognition activity or reset local data. The fragment registers with the event bus in init and
 * unregisters in onDestroy, taking auth status updates on the main thread.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.event.AuthStatusEvent;
import com.megvii.alibaba.door.data.event.ResetFactoryEvent;
import com.megvii.alibaba.door.data.manager.FacePassManager;
import com.megvii.alibaba.door.presenter.SettingLoginKoalaPresenter;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.ui.adapter.SelectArrayAdapter;
import com.megvii.alibaba.door.util.DoorTextWatcher;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.StringCheckUtils;
import com.megvii.alibaba.door.util.SystemUtil;
import com.megvii.alibaba.door.util.ToastUtil;

import megvii.facepass.auth.FacePassAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingLoginKoalaFragment extends BaseDoorFragment<SettingLoginKoalaPresenter> {
    @BindView(R.id.et_host)
    EditText mEtHost;
    @BindView(R.id.et_account)
    EditText mEtAccount;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.tv_auth_status)
    TextView mAuthStatusTv;
    @BindView(R.id.btn_next)
    ImageView mNextBtn;
    @BindView(R.id.spinner_mode)
    TextView mSPMode;
    @BindView(R.id.iv_triangle)
    ImageView mIvDownMenu;
    /**
     * Built once in initPopupMenu and holding the mode list; showModeMenu and dispatchTouchEvent
     * dereference it, so init must have run first.
     */
    PopupWindow mPopupWindow;
    @BindView(R.id.tv_version_code)
    TextView mTvVersion;
    /**
     * Its selected position mirrors AbstractFaceConfig.sFaceMode, and onViewClicked copies it back
     * into that static field.
     */
    SelectArrayAdapter<String> mModeAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    @Override
    protected void init() {
        EventBusUtil.register(this);
        // The host text is set before any watcher is attached, so this first setText does not
        // trigger the prefix reset or the button check.
        mEtHost.setText("http://");
        mTvVersion.setText("V3.2.0");
        mEtAccount.addTextChangedListener(mAccountTextWatcher);
        mEtPwd.addTextChangedListener(mPwdTextWatcher);
        mEtHost.addTextChangedListener(mTextWatcher);
        initPopupMenu();
        mSPMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeMenu();
                mIvDownMenu.setSelected(true);
            }
        });
    }

    private void initPopupMenu() {
        // Inflated with no parent, so the popup's size comes from the explicit height and width
        // set below rather than from the layout root.
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
        ListView lv = (ListView) menuView.findViewById(R.id.lv_menu);
        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px628));
        mPopupWindow.setContentView(menuView);
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvDownMenu.setSelected(false);
            }
        });
        mModeAdapter = new SelectArrayAdapter<>(getActivity(), R.layout.layout_spinner_mode);
        mModeAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
        String[] modeArray = getResources().getStringArray(R.array.mode);
        for (int i = 0; i < modeArray.length; i++) {
            mModeAdapter.add(modeArray[i]);
        }
        // sFaceMode is used directly as an index into the mode array; it must lie between 0 and
        // length minus 1. With a three-entry array and sFaceMode 1, the second entry is shown and
        // marked selected.
        mSPMode.setText(modeArray[AbstractFaceConfig.sFaceMode]);
        mModeAdapter.setSelectedPosition(AbstractFaceConfig.sFaceMode);
        lv.setAdapter(mModeAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSPMode.setText(mModeAdapter.getItem(position));
                mIvDownMenu.setSelected(false);
                mModeAdapter.setSelectedPosition(position);
                mPopupWindow.dismiss();
                // The static mode is updated first, then saved through the presenter, and only
                // then is the default live threshold re-initialised.
                AbstractFaceConfig.sFaceMode = position;
                mPresenter.saveMode(AbstractFaceConfig.sFaceMode);
                DoorApplication.getAppComponent().sharedPreferences().initDefaultLiveThreshold();
            }
        });
    }

    private void showModeMenu() {
        // The guard stops a second showAsDropDown while open; the list drops below mSPMode with a
        // small vertical offset.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mSPMode, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is open, any down press dismisses it and returns true, so that tap is
        // consumed and reaches no other view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEtHost.requestFocus();
        // Only a granted status changes the label here; otherwise the text from the layout or the
        // last AuthStatusEvent stays.
        if (FacePassAuth.getAuthStatus()) {
            mAuthStatusTv.setText(getString(R.string.text_has_auth));
            mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.removeMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // removeMessage runs on both pause and stop, so pending presenter messages are dropped
        // whenever the screen leaves the foreground.
        mPresenter.removeMessage();
    }

    private DoorTextWatcher mAccountTextWatcher = new DoorTextWatcher() {
        @Override
        public void onEditViewChange(CharSequence s, int start, int before, int count) {
            mPresenter.removeMessage();
            changeNextBtnImage();
        }
    };

    private DoorTextWatcher mPwdTextWatcher = new DoorTextWatcher() {
        @Override
        public void onEditViewChange(CharSequence s, int start, int before, int count) {
            mPresenter.removeMessage();
            changeNextBtnImage();
        }
    };

    private DoorTextWatcher mTextWatcher = new DoorTextWatcher() {
        @Override
        public void onEditViewChange(CharSequence s, int start, int before, int count) {
            // keep the "http://" prefix in the host field
            if (TextUtils.isEmpty(s) || s.length() < 7) {
                mEtHost.setText("http://");
                mEtHost.setSelection(7);
            }
            mPresenter.removeMessage();
            changeNextBtnImage();
        }
    };

    /**
     * Sets the next button's selected look only; the click handler runs its own checks whatever
     * this state is.
     */
    private void changeNextBtnImage() {
        String host = mEtHost.getText().toString().trim();
        String account = mEtAccount.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if ("http://".equals(host) || !(host.startsWith("http://") || host.startsWith("https://"))
                || (TextUtils.isEmpty(account) || !StringCheckUtils.isRightEmail(account))
                || TextUtils.isEmpty(pwd)) {
            mNextBtn.setSelected(false);
        } else {
            mNextBtn.setSelected(true);
        }
    }

    public void setLoginInfo(String host, String account, String pwd) {
        if (host != null) {
            mEtHost.setText(host);
        }
        if (account != null) {
            mEtAccount.setText(account);
        }
        if (pwd != null) {
            mEtPwd.setText(pwd);
        }
    }

    /**
     * The checks run in a fixed order: host, empty account, email format, empty password, then
     * search model readiness. The first failure focuses the relevant field, shows a toast and
     * returns without logging in.
     */
    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        LogUtils.d("LoginFragment", "click next button");
        mPresenter.removeMessage();
        String host = mEtHost.getText().toString().trim();
        String account = mEtAccount.getText().toString().trim();
        // Unlike host and account, the password is not trimmed, so surrounding spaces are sent as
        // typed and a password of only spaces passes the empty check.
        String pwd = mEtPwd.getText().toString();

        // The adapter's selection is copied into the static mode before validation, so the mode
        // changes even when the click then fails a check.
        if (mModeAdapter != null) {
            AbstractFaceConfig.sFaceMode = mModeAdapter.getSelectedPosition();
        }

        if (!StringCheckUtils.isValidUrl(host) || "http://".equals(host) || (!host.startsWith("http://") && !host.startsWith("https://"))) {
            mEtHost.requestFocus();
            ToastUtil.shortShow(getString(R.string.input_service_host_error));
            LogUtils.d("LoginFragment", "click next button ,server host error");
            return;
        }
        if (TextUtils.isEmpty(account)) {
            mEtAccount.requestFocus();
            ToastUtil.shortShow(getString(R.string.input_account_error));
            LogUtils.d("LoginFragment", "click next button ,account is null");
            return;
        }
        if (!StringCheckUtils.isRightEmail(account)) {
            mEtAccount.requestFocus();
            ToastUtil.shortShow(getString(R.string.input_account_type_error));
            LogUtils.d("LoginFragment", "click next button ,email is illegal");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            mEtPwd.requestFocus();
            ToastUtil.shortShow(getString(R.string.input_pwd_error));
            LogUtils.d("LoginFragment", "click next button ,pwd is null");
            return;
        }

        // A version of zero or less stops the login and asks the face pass manager to initialise;
        // the user must press next again once it is ready.
        if (GlobalVariable.sSearchModelVersion <= 0) {
            ToastUtil.shortShow(getString(R.string.remind_prepare_init));
            FacePassManager.getInstance(DoorApplication.getInstance()).sendMsgInitFacePassHandler();
            LogUtils.d("LoginFragment", "click next button ,search mode is < 0");
            return;
        }
        
        // Progress is shown before the presenter calls; the timestamp update is made before login
        // is called.
        getRecognizeActivity().showProgressBar();
        mPresenter.updateParamsTimestamp();
        mPresenter.login(host, account, pwd);
        LogUtils.d("LoginFragment", "click next button ,go to lock fragment");
    }

    @OnClick(R.id.btn_quit)
    public void onQuitClicked() {
        LogUtils.d("LoginFragment", "click quit go to setting");
        mPresenter.removeMessage();
        // Cancel only closes the dialog. Confirm opens the system Settings activity in a new task
        // and calls HwitManager to show the system bar before closing the dialog.
        new AlertDialog.Builder(mContext).setTitle(R.string.remind).setMessage(R.string.remind_quit).setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LogUtils.d("LoginFragment", "dismiss setting dialog");
            }
        }).setPositiveButton(R.string.key_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d("LoginFragment", "go to setting");
                ComponentName componentName = new ComponentName("com.android.settings",
                        "com.android.settings.Settings");

                final Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                HwitManager.HwitSetShowSystemBar(DoorApplication.getInstance());
                HwitManager.HwitSetDisableSlideShowSysBar(0);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The host activity is cast to SettingActivity; a different activity type would throw
     * ClassCastException.
     */
    public void onLoginSuccess() {
        getRecognizeActivity().dismissProgressBar();
        ((SettingActivity)getRecognizeActivity()).transformFragment(SettingLockFragment.class);
    }

    @Override
    public void showError(String error) {
        // The base class handles the error first, then the progress bar started in onViewClicked
        // is hidden.
        super.showError(error);
        getRecognizeActivity().dismissProgressBar();
    }

    public void dismissProgressBar() {
        getRecognizeActivity().dismissProgressBar();
    }

    public void showProgressBar() {
        getRecognizeActivity().showProgressBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void authStatusChange(AuthStatusEvent event) {
        if (getResources() == null) {
            return;
        }
        // Status 1 shows success and 0 shows failure in red; 2 shows checking. Any other value
        // leaves the label unchanged.
        switch (event.authStatus) {
            case 1:
                mAuthStatusTv.setText(R.string.text_auth_success);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
                break;
            case 0:
                mAuthStatusTv.setText(R.string.text_auth_fail);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_red));
                break;
            case 2:
                mAuthStatusTv.setText(R.string.text_auth_checking);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
                break;
        }
    }

    @Override
    public void onNetworkConnected() {
        // Each reconnect asks the presenter to send a retry-login message.
        mPresenter.sendRetryLoginMsg();
    }

    /**
     * Moves to the lock fragment in the same way onLoginSuccess does.
     */
    public void initPadInfoFailed() {
        getRecognizeActivity().dismissProgressBar();
        ((SettingActivity)getRecognizeActivity()).transformFragment(SettingLockFragment.class);
    }

    /**
     * Progress is hidden, RecognizeActivity is started and the keyboard is hidden before the host
     * activity finishes.
     */
    public void setPadInfoSuccess() {
        ((BaseDoorActivity) getActivity()).dismissProgressBar();
        RecognizeActivity.startActivity(mContext);
        SystemUtil.hideSoftKeyboard(getActivity());
        getRecognizeActivity().finish();
    }

    public void showChangeCompanyDialog(String message) {
        String msg = DoorApplication.getInstance().getString(R.string.remind_unbind_other_host);
        // The dialog title is always the unbind-other-host string resource; confirm dismisses and
        // then clears local data.
        new AlertDialog.Builder(mContext).setTitle(msg).setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.key_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearLocalData();

            }
        }).create().show();
    }

    /**
     * Posts a ResetFactoryEvent with code 1, hides the progress bar as soon as the post call
     * returns, then asks the face pass manager to initialise again.
     */
    public void clearLocalData() {
        LogUtils.d("TAG_CLEAR_CACHE", "表示该pad在其他账号登陆过，离线模式需要清除本地数据 ");
        showProgressBar();
        FacePassManager facePassManager = FacePassManager.getInstance(DoorApplication.getInstance());
        ResetFactoryEvent resetFactoryEvent = new ResetFactoryEvent();
        resetFactoryEvent.code = 1;
        EventBusUtil.post(resetFactoryEvent);
        dismissProgressBar();
        facePassManager.sendMsgInitFacePassHandler();
    }
}
