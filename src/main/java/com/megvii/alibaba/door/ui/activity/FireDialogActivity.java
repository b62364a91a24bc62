/*
 * Full-screen fire alarm screen. When started with TYPE_ALARM it asks the presenter to hold the
 * door open and shows the alarm panel. The cancel text swaps that panel for a keypad where a
 * password is typed. Confirming a value equal to GlobalVariable.sEngineerPwd asks the presenter to
 * close the door and finishes, as does the hardware key handled in dispatchKeyEvent. A null intent
 * or a finish-type start just finishes, and onDestroy asks the presenter to close the door in
 * every case. The typed digits live in mPassword and are mirrored into mTvPassword, whose masking
 * follows the eye icon's selected state.
 */
package com.megvii.alibaba.door.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.manager.LanguageManager;
import com.megvii.alibaba.door.presenter.FireDialogPresenter;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.DebouncingOnClickListener;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.ToastUtil;

public class FireDialogActivity extends BaseDoorActivity<FireDialogPresenter> {
    /**
     * Intent type values that handleData reads from EXTRA_TYPE. Any other value matches neither
     * case of its switch and leaves the screen as it is.
     */
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_FINISH = 2;
    public static final String EXTRA_TYPE = "extra_type";
    private static final String TAG = "FireDialogActivity";
    @BindView(R.id.tv_fire_alarm_cancel)
    TextView mTvFireAlarmTv;
    @BindView(R.id.tv_fire_alarm_text)
    TextView mTvTextFireAlarm;
    @BindView(R.id.rl_fire_dialog)
    RelativeLayout mRLFireDialog;
    @BindView(R.id.rl_fire_pwd)
    RelativeLayout mRLFirePwd;
    @BindView(R.id.et_pwd)
    TextView mTvPassword;
    @BindView(R.id.fl_key_pwd_status)
    FrameLayout mFlKeyPwdStatus;
    @BindView(R.id.iv_pwd_status)
    ImageView mIvPwdStatus;
    @BindView(R.id.layout_key_confirm)
    LinearLayout mLLPwdConfirm;
    @BindView(R.id.layout_key_delete)
    LinearLayout mLLPwdDelete;
    @BindView(R.id.tv_key_confirm)
    TextView mTvConfirm;
    /**
     * Digits typed so far. showPwdView and a failed confirm clear it, and the number listener caps
     * it at 12 characters.
     */
    private String mPassword = "";
    /**
     * All ten digit keys share this listener. Each key is a LinearLayout whose first child is a
     * TextView, and that child's text is appended, so the label must stay at index 0 for the casts
     * to hold.
     */
    private DebouncingOnClickListener onPasswordPadNumberClickListener = new DebouncingOnClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Once 12 characters are entered, further digits are dropped and a toast shows the
            // localized limit message with 12 appended.
            if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= 12) {
                ToastUtil.shortShow(LanguageManager.getInstance().getInternationalString("KSP_KEY_PASSWORD_MAX_LENGTH", R.string.key_password_max_length) + "12");
                return;
            }
            mPassword += ((TextView) ((LinearLayout) v).getChildAt(0)).getText();
            mTvPassword.setText(mPassword);
        }
    };
    /**
     * Handles the confirm and delete keys, told apart by the clicked view's id.
     */
    private DebouncingOnClickListener onPasswordPadControlClickListener = new DebouncingOnClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_key_confirm:
                    // A match closes the door through the presenter before finishing. A mismatch
                    // clears the entry and returns to the alarm panel, so the user must tap cancel
                    // again to retry.
                    if (GlobalVariable.sEngineerPwd.equals(mPassword)) {
                        mPresenter.closeDoor();
                        FireDialogActivity.this.finish();
                    } else {
                        ToastUtil.show(LanguageManager.getInstance().getInternationalString("KSP_REMIND_FIRE_VERIFY_FAILED",
                                R.string.remind_fire_verify_failed));
                        mPassword = "";
                        showFireDialog();
                    }
                    break;

                case R.id.layout_key_delete:
                    // Delete on an empty entry backs out of the keypad to the alarm panel.
                    if (TextUtils.isEmpty(mPassword)) {
                        showFireDialog();
                    } else {
                        // Drops the last character, so "123" becomes "12", and trims the shown
                        // text to the new length so the field matches mPassword.
                        mPassword = mPassword.substring(0, mPassword.length() - 1);
                        mTvPassword.setText(mTvPassword.getText().toString().substring(0, mPassword.length()));
                    }
                    break;
            }
        }
    };

    @Override
    protected void init() {
        handleData(getIntent());
        initView();
        updateLanguage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleData(intent);
        updateLanguage();
    }

    /**
     * Looks up the alarm and cancel texts through LanguageManager by key, passing the string
     * resource as the second argument. It runs at init and on each new intent, so a language
     * change shows up on the next delivery.
     */
    private void updateLanguage() {
        LanguageManager languageManager = LanguageManager.getInstance();
        mTvTextFireAlarm.setText(languageManager.getInternationalString("KSP_TEXT_FIRE_ALARM_BREAK_OUT", R.string.text_fire_alarm_break_out));
        mTvFireAlarmTv.setText(languageManager.getInternationalString("KSP_TEXT_FIRE_ALARM_CANCEL", R.string.text_fire_alarm_cancel));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_dialog_fire_alarm;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    public void initView() {
        // The eye icon's selected state decides masking: selected shows the digits, unselected
        // shows dots. This sets the starting state the same way the toggle below does.
        mTvPassword.setTransformationMethod(mIvPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());

        // One listener serves every digit key, since it reads each key's label rather than its id.
        findViewById(R.id.layout_key_i).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_ii).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_iii).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_iv).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_v).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_vi).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_vii).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_viii).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_ix).setOnClickListener(onPasswordPadNumberClickListener);
        findViewById(R.id.layout_key_x).setOnClickListener(onPasswordPadNumberClickListener);

        mTvConfirm.setText(LanguageManager.getInstance().getInternationalString("KSP_KEY_CONFIRM", R.string.key_confirm));
        mLLPwdConfirm.setOnClickListener(onPasswordPadControlClickListener);
        mLLPwdDelete.setOnClickListener(onPasswordPadControlClickListener);

        // Tapping the frame flips the icon's selected state and reapplies the matching
        // transformation to the field.
        mFlKeyPwdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIvPwdStatus.isSelected()) {
                    mIvPwdStatus.setSelected(false);
                } else {
                    mIvPwdStatus.setSelected(true);
                }

                mTvPassword.setTransformationMethod(mIvPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });

    }

    @OnClick(R.id.tv_fire_alarm_cancel)
    public void onFireAlarmCancelClick() {
        // ActivityUtil.canClick gates repeated taps before the keypad opens.
        if (ActivityUtil.canClick()) {
            showPwdView();
        }
    }

    public void showPwdView() {
        // Resets the entry and field text each time the keypad opens, so digits from an earlier
        // attempt do not carry over, then swaps the panels.
        mTvConfirm.setText(LanguageManager.getInstance().getInternationalString("KSP_KEY_CONFIRM", R.string.key_confirm));
        mPassword = "";
        mTvPassword.setText("");
        mRLFireDialog.setVisibility(View.GONE);
        mRLFirePwd.setVisibility(View.VISIBLE);
    }

    public void showFireDialog() {
        mRLFireDialog.setVisibility(View.VISIBLE);
        mRLFirePwd.setVisibility(View.GONE);
    }

    private void handleData(Intent intent) {
        // A null intent finishes at once. A missing EXTRA_TYPE defaults to TYPE_FINISH, so an
        // intent without the extra also closes the screen.
        if (intent == null) {
            finish();
            return;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_FINISH);
        switch (type) {
            case TYPE_ALARM:
                mPresenter.openDoorContinuous();
                showFireDialog();
                break;
            case TYPE_FINISH:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destruction, including after a confirm or the hardware key has already
        // called closeDoor, so the presenter can receive it twice in a row.
        mPresenter.closeDoor();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Sees every key event, press and release alike, before normal dispatch.
        switch (keyCode) {
            // hardware fire-cancel key
            case 216:
                LogUtils.d(TAG, "fire cancel");
                // Closes the door and finishes without any password, and returns true so the event
                // goes no further.
                mPresenter.closeDoor();
                finish();
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Empty, so the back key cannot dismiss the alarm. The exits in this class are a correct
     * password, the hardware key, or a finish-type start.
     */
    @Override
    public void onBackPressed() {

    }

    public static void actionStartFireAlarm(Context context) {
        Intent intent = new Intent(context, FireDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_ALARM);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service or
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void actionStartFinish(Context context) {
        Intent intent = new Intent(context, FireDialogActivity.class);
        // TYPE_FINISH makes a showing instance close through onNewIntent, or a fresh instance
        // finish inside init, depending on how the launch is delivered.
        intent.putExtra(EXTRA_TYPE, TYPE_FINISH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
