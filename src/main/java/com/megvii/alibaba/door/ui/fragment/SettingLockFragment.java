/*
 * Collects the lock position, principal name, principal phone and open-door delay, and submits
 * them through SettingLockPresenter. One text watcher is shared by all four inputs. On every edit
 * it re-runs silent validation, which toggles the next button's selected state and the in-range or
 * out-of-range hint for the delay, and it cancels any pending retry in the presenter. Pressing
 * next validates with user-facing messages, then either focuses the first bad field or shows a
 * progress bar and sends the request; onSetSuccess or showError must follow to dismiss that bar.
 * The quit button asks for confirmation, then moves the host SettingActivity to the login
 * fragment.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.presenter.SettingLockPresenter;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.door.util.DoorTextWatcher;
import com.megvii.alibaba.door.util.InputUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.SystemUtil;
import com.megvii.alibaba.door.util.ToastUtil;

import java.util.Stack;

public class SettingLockFragment extends BaseDoorFragment<SettingLockPresenter> {
    @BindView(R.id.et_lock_position)
    EditText mEtLockPosition;
    @BindView(R.id.et_principal_name)
    EditText mEtPrincipalName;
    @BindView(R.id.et_principal_phone)
    EditText mEtPrincipalPhone;
    @BindView(R.id.et_time)
    EditText mEtTime;
    /**
     * Its selected state marks whether all inputs currently pass validation; only
     * changeNextBtnImage sets it.
     */
    @BindView(R.id.btn_next)
    ImageView mNextBtn;

    /**
     * 信号强度布局
     */
    @BindView(R.id.ll_signal)
    LinearLayout mSignalLayout;

    /**
     * 信号正常布局
     */
    @BindView(R.id.ll_normal)
    LinearLayout mSignalSuggestLayout;

    /**
     * 超出范围提示
     */
    @BindView(R.id.tv_out_of_range)
    TextView mOutOfRangeTv;

    /**
     * 开关门延时时间
     */
    private int mOpenDoorTime = AbstractFaceConfig.sOpenDoorDelayTime;

    /**
     * EditText内容改变监听
     */
    private DoorTextWatcher mTextWatcher = new DoorTextWatcher() {
        @Override
        public void onEditViewChange(CharSequence s, int start, int before, int count) {
            // Runs after a change in any of the four fields, so the button state and delay hint
            // follow the current text, and any retry queued by the presenter is dropped.
            changeNextBtnImage();
            changeSignalView();

            // 移除重试
            mPresenter.removeRetrySetPadInfoMessage();
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_lock;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    @Override
    protected void init() {
        // The delay text is set before the listeners are attached, so this initial value does not
        // fire the watcher or cancel a retry.
        mEtTime.setText(String.valueOf(mOpenDoorTime));
        mEtLockPosition.addTextChangedListener(mTextWatcher);
        mEtPrincipalName.addTextChangedListener(mTextWatcher);
        mEtPrincipalPhone.addTextChangedListener(mTextWatcher);
        mEtTime.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        mEtLockPosition.requestFocus();
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                String lockPosition = mEtLockPosition.getText().toString().trim();
                String principalName = mEtPrincipalName.getText().toString().trim();
                String principalPhone = mEtPrincipalPhone.getText().toString().trim();
                // 开关门延时时间
                int time;

                try {
                    // Empty text, non-numeric text, or a number beyond int range such as
                    // 99999999999 throws NumberFormatException; the user then sees the 100 to
                    // 10000 range message and nothing is sent.
                    time = Integer.valueOf(mEtTime.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.fillInStackTrace();

                    ToastUtil.show(String.format(mContext.getString(R.string.et_time_invalid),
                            100, 10000));
                    return;
                }

                // The returned code decides focus below: 0 lets the submit go ahead, 1 and 2 both
                // focus the lock position, 3 the name, 4 the phone and 5 the delay, each stopping
                // the submit.
                int result = InputUtil.isInputAvailable(getActivity(),
                        lockPosition, principalName, principalPhone, time);

                // 输入有误时聚焦到对应输入框
                if (result == 0) {
                } else if (result == 1) {
                    mEtLockPosition.requestFocus();
                    return;
                } else if (result == 2) {
                    mEtLockPosition.requestFocus();
                    return;
                } else if (result == 3) {
                    mEtPrincipalName.requestFocus();
                    return;
                } else if (result == 4) {
                    mEtPrincipalPhone.requestFocus();
                    return;
                } else if (result == 5) {
                    mEtTime.requestFocus();
                    return;
                }

                // Stored only after validation passes, so a rejected entry never replaces the kept
                // delay.
                mOpenDoorTime = time;

                // 更新设备上次修改参数时间戳
                RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
                ((BaseDoorActivity) getActivity()).showProgressBar();

                // 移除重试
                mPresenter.removeRetrySetPadInfoMessage();

                // Before the request goes out, the change timestamp is recorded, the progress bar
                // is shown and any pending retry is cancelled; the bar stays until onSetSuccess or
                // showError dismisses it.
                mPresenter.request(lockPosition, principalName, principalPhone, time);
                break;
        }
    }

    /**
     * When called after init, setting text fires the shared watcher, so the button state and delay
     * hint are refreshed as well.
     */
    public void setLockPosition(String position) {
        mEtLockPosition.setText(position);
    }

    public void setPrincipalName(String name) {
        mEtPrincipalName.setText(name);
    }

    public void setPrincipalPhone(String phone) {
        mEtPrincipalPhone.setText(phone);
    }

    /**
     * Hides the progress bar shown at submit, opens RecognizeActivity, hides the soft keyboard and
     * finishes the activity returned by getRecognizeActivity().
     */
    public void onSetSuccess() {
        ((BaseDoorActivity) getActivity()).dismissProgressBar();
        RecognizeActivity.startActivity(mContext);
        // 隐藏输入法
        SystemUtil.hideSoftKeyboard(getActivity());
        getRecognizeActivity().finish();
    }

    // 退出登录
    @OnClick(R.id.btn_quit)
    public void onQuitClicked() {
        LogUtils.d("LockFragment", "click quit button");

        // Cancel only closes the dialog; confirm also needs the host to be a SettingActivity,
        // since mActivity is cast to it.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.remind)
                .setMessage(R.string.remind_quit)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 消除dialog
                        dialog.dismiss();

                        LogUtils.d("LockFragment", "click dialog cancel");
                    }
                })
                .setPositiveButton(R.string.key_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 消除dialog
                        dialog.dismiss();

                        // 弹出栈顶fragment
                        Stack<BaseDoorFragment> fragmentStack = ((SettingActivity) mActivity).getFragmentStack();
                        // The top stack entry is removed before switching to
                        // SettingLoginKoalaFragment; with no stack the switch still happens.
                        if (fragmentStack != null) {
                            fragmentStack.pop();
                        }
                        ((SettingActivity) mActivity).transformFragment(SettingLoginKoalaFragment.class);

                        LogUtils.d("LockFragment", "click dialog sure");
                    }
                }).create().show();
    }

    /***
     * 根据输入时间展示信号栏布局
     */
    private void changeSignalView() {
        int time;
        try {
            // The range is inclusive: 100 and 10000 show the normal hint, 99 or 10001 the
            // out-of-range one, and empty text counts as out of range because parsing throws.
            time = Integer.valueOf(mEtTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            showRemindInfo(false);
            return;
        }

        if (time >= 100
                && time <= 10000) {
            showRemindInfo(true);
        } else {
            showRemindInfo(false);
        }
    }

    private void showRemindInfo(boolean isValid) {
        // INVISIBLE keeps each view's space, so the layout does not shift when the hints swap; out
        // of range, the delay text turns white and the signal layout becomes selected.
        mSignalSuggestLayout.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
        mOutOfRangeTv.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);
        mEtTime.setTextColor(isValid ? getResources().getColor(R.color.color_normal_text) : getResources().getColor(R.color.color_white));
        mSignalLayout.setSelected(!isValid);
        // Rebuilt on each call from the same 100 and 10000 bounds used by the range check and the
        // submit toast.
        String outRangeString = String.format(mContext.getString(R.string.et_time_invalid),
                100, 10000);
        mOutOfRangeTv.setText(outRangeString);
    }

    /***
     * 改变登录按钮样式
     */
    private void changeNextBtnImage() {
        String lockPosition = mEtLockPosition.getText().toString().trim();
        String principalName = mEtPrincipalName.getText().toString().trim();
        String principalPhone = mEtPrincipalPhone.getText().toString().trim();
        int time;

        try {
            time = Integer.valueOf(mEtTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            mNextBtn.setSelected(false);
            return;
        }

        // Uses the variant without a toast because this runs on every keystroke; only code 0
        // selects the button, and unparseable delay text deselects it before this call.
        int result = InputUtil.isInputAvailableNoToast(getActivity(),
                lockPosition, principalName, principalPhone, time);

        if (result == 0) {
            mNextBtn.setSelected(true);
        } else {
            mNextBtn.setSelected(false);
        }
    }

    @Override
    public void showError(String msg) {
        // Also hides the progress bar shown on submit, so a failed request does not leave it on
        // screen.
        super.showError(msg);
        ((BaseDoorActivity) getActivity()).dismissProgressBar();
    }
}
