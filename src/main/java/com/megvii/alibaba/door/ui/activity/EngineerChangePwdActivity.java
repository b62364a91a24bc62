/*
 * Lets the user change one of two stored passwords, either the engineer password or the open-door
 * password, chosen by an int extra that the two static starters set. Three masked input fields
 * each have a text watcher that caps input at 12 characters, restyles the text and shows hint
 * toasts. The finish button runs checkValid. If it passes, the new password goes into
 * GlobalVariable and shared preferences, the local params are uploaded, and the injected presenter
 * records the change time. The screen then closes after one second. A Handler also closes the
 * screen once three minutes pass with no text change and no resume.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.presenter.PwdChangePwsPresenter;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.ToastUtil;

import java.util.Locale;

public class EngineerChangePwdActivity extends BaseDoorActivity<PwdChangePwsPresenter> {
    /**
     * The extra holds TYPE_ENGINEER or TYPE_OPEN_DOOR. The value 0, meaning absent, makes
     * handleData finish the screen.
     */
    private static final String EXTRA_PWD_CHANGE = "extra_pwd_change";   // 传递要修改的密码类型
    private ImageView mIvBack;
    private FrameLayout mFLOldPwdStatus;
    private FrameLayout mFLNewPwdStatus;
    private FrameLayout mFLConfirmPwdStatus;
    private TextView mTvFinish;
    private ImageView mIvOldPwdStatus;
    private ImageView mIvNewPwdStatus;
    private ImageView mIvConfirmStatus;
    private EditText mEtOldPwd;
    private EditText mEtNewPwd;
    private EditText mEtConfirmPwd;
    private String mOldPwd;
    private String mNewPwd;
    private String mConfirmPwd;
    private static final int TYPE_ENGINEER = 1;     // 工程密码类型
    private static final int TYPE_OPEN_DOOR = 2;    // 开门密码类型
    /**
     * Read by the watchers, by checkValid and by the finish handler to pick which stored password
     * is checked and replaced. Any value other than TYPE_ENGINEER is treated as the open-door
     * password.
     */
    private int mPwdChangeType;
    private TextView mTvTitle;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen restarts the three-minute idle close timer.
        resetTouchEventHandler();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtOldPwd = (EditText) findViewById(R.id.et_engineer_old_pwd);

        mEtNewPwd = (EditText) findViewById(R.id.et_engineer_new_pwd);
        mEtConfirmPwd = (EditText) findViewById(R.id.et_engineer_confirm_new_pwd);

        mFLOldPwdStatus = (FrameLayout) findViewById(R.id.fl_old_pwd_status);
        mFLNewPwdStatus = (FrameLayout) findViewById(R.id.fl_new_pwd_status);
        mFLConfirmPwdStatus = (FrameLayout) findViewById(R.id.fl_confirm_new_pwd_status);

        mIvOldPwdStatus = (ImageView) findViewById(R.id.iv_old_pwd_status);
        mIvNewPwdStatus = (ImageView) findViewById(R.id.iv_new_pwd_status);
        mIvConfirmStatus = (ImageView) findViewById(R.id.iv_confirm_pwd_status);

        // The eye icons start unselected, so all three fields begin masked. A selected icon means
        // the text is shown in plain form.
        mEtOldPwd.setTransformationMethod(mIvOldPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        mEtNewPwd.setTransformationMethod(mIvNewPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        mEtConfirmPwd.setTransformationMethod(mIvConfirmStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());

        // 更新edittext 的输入提示 UI
        updateEditHintSize(mEtConfirmPwd);
        updateEditHintSize(mEtNewPwd);
        updateEditHintSize(mEtOldPwd);
    }

    private void initListener() {
        // The cached mOldPwd, mNewPwd and mConfirmPwd strings are only filled by these watchers.
        // They stay null until the user types in that field.
        mEtOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOldPwd = mEtOldPwd.getText().toString();
                updateEditHintSize(mEtOldPwd);
                // Calling setText with the 12-character prefix fires this watcher again. That
                // second pass sees exactly 12 characters and skips the truncation. For example, 13
                // typed characters are cut back to the first 12, with the cursor at the end.
                if(mOldPwd.length() > 12){
                    String old = mOldPwd.subSequence(0,12).toString();
                    mEtOldPwd.setText(old);
                    mEtOldPwd.setSelection(12);
                    ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_max), 12));
                }

                String needChangePwd;
                // The same old-or-new choice as in checkValid, repeated so the live hint uses the
                // password that is being changed.
                if (TYPE_ENGINEER == mPwdChangeType) {
                    needChangePwd = GlobalVariable.sEngineerPwd;
                } else {
                    needChangePwd = GlobalVariable.sOpenDoorPwd;
                }

                // The live warning appears only once the typed length equals the stored length and
                // the text still differs. With a stored "123456", typing "12345" gives no toast,
                // but "123457" does.
                if (!TextUtils.isEmpty(mOldPwd) && needChangePwd.length() == mOldPwd.length()  && !needChangePwd.equals(mOldPwd)) {
                    ToastUtil.shortShow(getString(R.string.remind_change_pwd_old_error));
                }
                // Every edit counts as activity and pushes the idle close back another three
                // minutes.
                resetTouchEventHandler();
            }
        });

        mEtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewPwd = mEtNewPwd.getText().toString();
                updateEditHintSize(mEtNewPwd);
                if(mNewPwd.length() > 12){
                    String old = mNewPwd.subSequence(0,12).toString();
                    mEtNewPwd.setText(old);
                    mEtNewPwd.setSelection(12);
                    ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_max), 12));
                }

                // The minimum-length hint shows only when the field becomes empty. The real
                // 6-character minimum is enforced in checkValid.
                if (TextUtils.isEmpty(mNewPwd)) {
                    ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_min), 6));
                }
                resetTouchEventHandler();
            }
        });


        mEtConfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mConfirmPwd = mEtConfirmPwd.getText().toString();
                updateEditHintSize(mEtConfirmPwd);
                if(mConfirmPwd.length() > 12){
                    String old = mConfirmPwd.subSequence(0,12).toString();
                    mEtConfirmPwd.setText(old);
                    mEtConfirmPwd.setSelection(12);
                    ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_max), 12));
                }

                // The empty check here also only shows a hint. The match against the new password
                // is tested at submit time.
                if (TextUtils.isEmpty(mConfirmPwd)) {
                    ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_min), 6));
                }
                resetTouchEventHandler();
            }
        });

        /*标题栏*/
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved unless every check in checkValid passes. A failing check has
                // already shown its own toast.
                if (checkValid()) {

                    // The in-memory global is updated so the rest of the app uses the new password
                    // at once. The matching preference key keeps it across restarts.
                    if (TYPE_ENGINEER == mPwdChangeType) {
                        GlobalVariable.sEngineerPwd = mNewPwd;
                        SharePreferenceHelper helper = new SharePreferenceHelper(v.getContext());
                        helper.setStringValue("sp_engineer_pwd", mNewPwd);
                    } else{
                        GlobalVariable.sOpenDoorPwd = mNewPwd;
                        SharePreferenceHelper helper = new SharePreferenceHelper(v.getContext());
                        helper.setStringValue("sp_open_door_pwd", mNewPwd);
                    }
                    // 同步更改的密码到云端
                    RemoteParamsSettingManager.getInstance().uploadLocalParams();

                    try {
                        ToastUtil.toast(DoorApplication.getInstance());
                        // The one-second delay leaves the toast visible before the screen closes.
                        mTvFinish.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);

                        /**更新密码修改时间*/
                        mPresenter.updateParamsChangeTime();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });

        /*按钮事件*/
        mFLConfirmPwdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the frame flips the icon's selected state, then the field's masking is
                // set from that state.
                if(mIvConfirmStatus.isSelected()){
                    mIvConfirmStatus.setSelected(false);
                }else{
                    mIvConfirmStatus.setSelected(true);
                }
                mEtConfirmPwd.setTransformationMethod(mIvConfirmStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });

        mFLOldPwdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIvOldPwdStatus.isSelected()){
                    mIvOldPwdStatus.setSelected(false);
                }else{
                    mIvOldPwdStatus.setSelected(true);
                }
                mEtOldPwd.setTransformationMethod(mIvOldPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
             }
        });

        mFLNewPwdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIvNewPwdStatus.isSelected()){
                    mIvNewPwdStatus.setSelected(false);
                }else{
                    mIvNewPwdStatus.setSelected(true);
                }
                mEtNewPwd.setTransformationMethod(mIvNewPwdStatus.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Non-empty text always gets wide letter spacing and the larger size. An empty field keeps
     * that style only under a Chinese-language locale, and otherwise falls back to no spacing and
     * the smaller size so the hint text shows in it.
     */
    private void updateEditHintSize(EditText editText) {
        // 更新edittext 的输入提示 UI
        String input = editText.getText().toString();
        Configuration conf = DoorApplication.getInstance().getResources().getConfiguration();
        Locale locale = conf.locale;
        if (!TextUtils.isEmpty(input)) {
            editText.setLetterSpacing(0.5f);
            editText.setTextSize(getResources().getDimension(R.dimen.dimen_px28));
        } else if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
            editText.setLetterSpacing(0.5f);
            editText.setTextSize(getResources().getDimension(R.dimen.dimen_px28));
        } else {
            editText.setLetterSpacing(0f);
            editText.setTextSize(getResources().getDimension(R.dimen.dimen_px18));
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast appears:
     * old password must match, then new length is checked, then the confirmation must match.
     */
    private boolean checkValid() {
        String needChangePwd;
        if (TYPE_ENGINEER == mPwdChangeType) {
            needChangePwd = GlobalVariable.sEngineerPwd;
        } else {
            needChangePwd = GlobalVariable.sOpenDoorPwd;
        }
        // This is an exact comparison against the stored password of the selected type, so a null
        // mOldPwd from an untouched field fails here.
        if (!needChangePwd.equals(mOldPwd)) {
            ToastUtil.shortShow(getString(R.string.remind_change_pwd_old_error));
            return false;
        }

        // The length rules count the trimmed text, but the untrimmed text is what gets saved. For
        // example, "abcde " trims to 5 characters and is rejected, while " abcdef " trims to 6 and
        // passes.
        if (TextUtils.isEmpty(mNewPwd) || (mNewPwd.trim().length() < 6)) {
            ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_min), 6));
            return false;
        }

        // The watcher already caps input at 12, so this branch only matters if a longer value
        // reaches mNewPwd some other way.
        if (mNewPwd.trim().length() > 12) {
            ToastUtil.shortShow(String.format(getString(R.string.remind_change_pwd_new_size_max), 12));
            return false;
        }


        // The confirmation must equal the untrimmed new password exactly, including any spaces.
        if (TextUtils.isEmpty(mConfirmPwd) || !mConfirmPwd.equals(mNewPwd)) {
            ToastUtil.shortShow(getString(R.string.remind_change_pwd_confirm_not_equal));
            return false;
        }
        return true;

    }


    /**
     * 保证重置不会一直进行，在界面没啥变化时候close
     */
    private Handler mOnTouchEventHandler = new Handler(new Handler.Callback() {
        // The only message sent to this handler is the delayed idle timeout, so any delivered
        // message closes the screen.
        @Override
        public boolean handleMessage(Message msg) {
            finish();
            return false;
        }
    });

    /**
     * 3 × 60 × 1000 = 180000 ms, so the idle close happens after three minutes.
     */
    private static final int CLOSE_ENGINEER_ACTIVITY_TIME = 3 * 60 * 1000;


    /**
     * Removing the pending what=0 message before posting a new one keeps only one timeout queued.
     * Each call therefore restarts the full three minutes instead of adding another close.
     */
    public void resetTouchEventHandler() {
        mOnTouchEventHandler.removeMessages(0);
        mOnTouchEventHandler.sendEmptyMessageDelayed(0,CLOSE_ENGINEER_ACTIVITY_TIME);
    }


    @Override
    protected void onDestroy() {
        // Pending messages are dropped so the timeout cannot fire after the activity is destroyed.
        mOnTouchEventHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * initView must run before initListener because the listeners use the found views. handleData
     * then sets the type and title, which the watchers read only when later edits happen.
     */
    @Override
    protected void init() {
        initView();
        initListener();
        handleData();

    }

    public void handleData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // A missing extra yields 0, which finishes the screen. TYPE_ENGINEER and TYPE_OPEN_DOOR
        // each get their own title.
        mPwdChangeType = intent.getIntExtra(EXTRA_PWD_CHANGE, 0);
        if (mPwdChangeType == 0) {
            finish();
        }

        switch (mPwdChangeType) {
            case TYPE_ENGINEER:
                mTvTitle.setText(R.string.text_engineer_change_pwd_title);
                break;
            case TYPE_OPEN_DOOR:
                mTvTitle.setText(R.string.text_open_door_change_pwd_title);
                break;
        }
    }

    @Override
    protected void onSetContentViewBefore() {
        ActivityUtil.hideNavigationBar(this);
        // 使APP在全屏模式下
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回键可用
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_engineer_change_pwd;
    }


    @Override
    protected void initInject() {
        getActivityComponent()
                .inject(this);
    }

    /**
     * Each starter fixes the password type in the intent, so callers never pass the raw int
     * themselves.
     */
    public static void startActivityForChangeEngineerPwd(Context context) {
        Intent intent = new Intent(context, EngineerChangePwdActivity.class);
        intent.putExtra(EXTRA_PWD_CHANGE, TYPE_ENGINEER);
        context.startActivity(intent);
    }

    public static void startActivityForChangeOpenDoorPwd(Context context) {
        Intent intent = new Intent(context, EngineerChangePwdActivity.class);
        intent.putExtra(EXTRA_PWD_CHANGE, TYPE_OPEN_DOOR);
        context.startActivity(intent);
    }

}
