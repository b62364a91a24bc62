/*
 * An engineering settings screen where the door pad location, the responsible person's name and
 * phone, and a set of recognition and door-control parameters are edited. The m-prefixed fields
 * hold the last saved values, taken first from the static config in AbstractFaceConfig and
 * GlobalVariable and later replaced by setDoorInfo, setPadInfo or onSetSuccess. Text watchers and
 * switch listeners re-check each field on every edit (updateUI) and enable the Next button only
 * while isChanged finds a difference from those saved values. Pressing Next parses and validates
 * every field, then hands the pad info to the presenter when the network is up, or goes straight
 * to onSetSuccess when it is not. onSetSuccess writes each value into the static config, persists
 * it through the presenter and makes the current values the new saved baseline. init must run
 * before the menus or touch dispatch are used, because both popups are created there.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.presenter.EngineeringDoorInfoPresenter;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.ui.adapter.SelectArrayAdapter;
import com.megvii.alibaba.door.util.InputUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;
import com.megvii.alibaba.door.util.ToastUtil;

/**
 * The presenter supplies saved values through setDoorInfo and setPadInfo, and receives changed
 * values through its save and request methods.
 */
public class EngineeringDoorInfoFragment extends BaseDoorFragment<EngineeringDoorInfoPresenter> {

    @BindView(R.id.et_lock_position)
    EditText mEtLockPosition;
    @BindView(R.id.tv_remind_pad_pos)
    TextView mTvRemindPadPos;
    @BindView(R.id.et_principal_name)
    EditText mEtPrincipalName;
    @BindView(R.id.tv_remind_person_name)
    TextView mTvRemindName;
    @BindView(R.id.et_principal_phone)
    EditText mEtPrincipalPhone;
    @BindView(R.id.tv_remind_person_phone)
    TextView mTvPhone;
    @BindView(R.id.et_time)
    EditText mEtTime;
    @BindView(R.id.et_standby_time)
    EditText mEtStandbyTime;
    @BindView(R.id.et_led_threshold)
    EditText mEtLedThreshold;
    @BindView(R.id.tv_signal_time_suggest)
    TextView mTvSignalTimeSuggest;
    @BindView(R.id.tv_signal_time_error)
    TextView mTvSignalTimeError;
    @BindView(R.id.tv_led_explain)
    TextView mLedExplain;
    @BindView(R.id.switch_icon)
    SwitchCompat mSwitchIcon;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.spinner_open_door_tone_info_fragment)
    TextView mSpinnerOpenDoorTone;
    @BindView(R.id.iv_triangle)
    ImageView mIvDownMenu;
    @BindView(R.id.switch_standby_enable)
    SwitchCompat mSCStandbyEnable;
    @BindView(R.id.et_retry_recognize_time)
    EditText mEtRetryRecognizeTime;
    @BindView(R.id.et_isp_params_threshold)
    EditText mEtISPParams;
    @BindView(R.id.tv_standby_time_explain)
    TextView mTvStandbyTimeHint;
    @BindView(R.id.tv_retry_recognize_time_explain)
    TextView mTvRetryRecognizeTimeHint;
    @BindView(R.id.tv_isp_params_explain)
    TextView mTvISPParamsHint;
    @BindView(R.id.spinner_wiegand_info_fragment)
    TextView mSpinnerOpenDoorMethod;
    @BindView(R.id.iv_triangle_wiegand)
    ImageView mIvOpenMethodDownMenu;
    @BindView(R.id.et_fire_time)
    EditText mEtFireSignalTime;
    @BindView(R.id.tv_fire_time_explain)
    TextView mTvFireSignalTimeExplain;
    @BindView(R.id.tv_fire_signal_time_suggest)
    TextView mTvFireSuggestTime;
    @BindView(R.id.switch_fire_enable)
    SwitchCompat mSCFireEnable;

    /**
     * Both popups are created once by their init methods and then reused. showToneMenu,
     * showOpenDoorMethodMenu and dispatchTouchEvent call them without a null check, so init must
     * have run first.
     */
    private PopupWindow mPopupWindow, mPopupOpenDoorMethodWindow;

    /**
     * Saved baseline, read from the static config when the fragment object is built. isChanged
     * compares the widgets against these fields. setDoorInfo and onSetSuccess replace them, and
     * the switch listener resets the standby and fire ones.
     */
    private int mOpenDoorTime = AbstractFaceConfig.sOpenDoorDelayTime;
    private boolean mShowIcon = AbstractFaceConfig.sShowIcon;
    private int mOpenDoorTone = AbstractFaceConfig.sOpenDoorTone;
    private int mLedThreshold = AbstractFaceConfig.sLedThreshold;
    private int mStandbyTime = GlobalVariable.sStandbyTime;
    private int mRetryRecognizeTime = GlobalVariable.sRetryRecognizeTime;
    private float mISPParams = GlobalVariable.sISPParams;
    private boolean mStandbyEnable = GlobalVariable.sStandByEnable;
    private boolean mFireEnable = GlobalVariable.sFireEnable;
    private int mFireSignalTime = GlobalVariable.sFireSignalTime;
    private int mOpenDoorMethod = GlobalVariable.sOpenDoorMethod;
    /**
     * These start as null until setPadInfo, setDoorInfo or onSetSuccess sets them. Until then
     * isChanged always reports a change, because a String never equals null.
     */
    private String mDoorPosition;
    private String mPrincipalName;
    private String mPrincipalPhone;

    private SelectArrayAdapter<CharSequence> mOpenDoorToneSelectAdapter, mOpenDoorMethodSelectAdapter;
    private String[] mOpenDoorToneStrings, mOpenDoorMethodStrings;
    /**
     * Indexes into the tone and method string arrays. They are also the values saved as the tone
     * and open-door method, so a position past the end of an array makes the label lookups throw.
     */
    private int mSelectedTonePosition, mSelectedOpenDoorMethodPosition;

    /**
     * Shared by most edit fields: every keystroke re-validates all fields, and after the edit the
     * Next button is re-enabled or disabled.
     */
    private TextWatcher mMyTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs every field's check, not only the field that changed, so all error hints stay
            // current.
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable s) {
            onChanged();
        }
    };

    /**
     * Attached only when Next is pressed, so edits made after a failed attempt also reset the
     * activity's touch handler when the host is an EngineerActivity.
     */
    private TextWatcher mOnInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getActivity() != null && getActivity() instanceof EngineerActivity) {
                ((EngineerActivity) getActivity()).resetTouchEventHandler();
            }
        }
    };

    /**
     * Phone-only watcher that caps the text length before re-validating.
     */
    private TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s because it may have just been replaced below.
            String inputText = mEtPrincipalPhone.getText().toString();
            // Truncate the phone number to at most 40 characters
            if (inputText.length() > 40) {
                String resultString = inputText.subSequence(0, 40).toString();
                mEtPrincipalPhone.setText(resultString);
                mEtPrincipalPhone.setSelection(40);
                ToastUtil.shortShow(String.format(getString(R.string.remind_phone), 40));
            }
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable s) {
            onChanged();
        }
    };

    /**
     * One listener serves all three switches and branches on the view id. It is registered after
     * the initial setChecked calls in init, so the starting state does not trigger it. Later
     * setChecked calls that change the state do trigger it.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_icon:
                    onChanged();
                    break;
                case R.id.switch_standby_enable:
                    // Hiding the field does not stop it being parsed: onViewClicked and isChanged
                    // still read the standby time while the switch is off.
                    mEtStandbyTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mTvStandbyTimeHint.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Resets the time field and the saved baseline to the stored static values
                    // rather than keeping the typed text. The setText below fires mMyTextWatcher,
                    // so validation and the Next state update twice in this branch.
                    mStandbyTime = GlobalVariable.sStandbyTime;
                    mEtStandbyTime.setText(String.valueOf(mStandbyTime));
                    // The saved flag goes back to the stored value, so isChanged then compares the
                    // new switch position against what was last saved.
                    mStandbyEnable = GlobalVariable.sStandByEnable;
                    onChanged();
                    break;
                case R.id.switch_fire_enable:
                    // Same pattern as standby: visibility follows the switch, and the time and
                    // saved flag are reset from the static fire values.
                    mEtFireSignalTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mTvFireSignalTimeExplain.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mTvFireSuggestTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    updateFireSignalTime();
                    mFireSignalTime = GlobalVariable.sFireSignalTime;
                    mEtFireSignalTime.setText(String.valueOf(mFireSignalTime));
                    mFireEnable = GlobalVariable.sFireEnable;
                    onChanged();
            }
        }
    };

    @Override
    protected void init() {
        // The arrays must be loaded before initPopupMenu and initOpenDoorMethodPopupMenu, which
        // index into them for the initial labels.
        mOpenDoorToneStrings = getResources().getStringArray(R.array.tones);
        mOpenDoorMethodStrings = getResources().getStringArray(R.array.open_door_method);
        // These texts are set before the watchers are attached below, so they do not trigger
        // validation or onChanged.
        mEtTime.setText(String.valueOf(mOpenDoorTime));
        mEtLedThreshold.setText(String.valueOf(mLedThreshold));
        mEtStandbyTime.setText(String.valueOf(mStandbyTime));
        mEtRetryRecognizeTime.setText(String.valueOf(mRetryRecognizeTime));
        mEtISPParams.setText(String.valueOf(mISPParams));
        // Checked before the listener is attached, so the initial state does not run
        // mOnCheckListener.
        mSwitchIcon.setChecked(mShowIcon);
        mSwitchIcon.setOnCheckedChangeListener(mOnCheckListener);
        // Menu selections start from the stored static values, not from the wrapper; setDoorInfo
        // replaces them later.
        mSelectedTonePosition = AbstractFaceConfig.sOpenDoorTone;
        mSelectedOpenDoorMethodPosition = GlobalVariable.sOpenDoorMethod;
        mEtLockPosition.addTextChangedListener(mMyTextWatcher);
        mEtPrincipalName.addTextChangedListener(mMyTextWatcher);
        mEtPrincipalPhone.addTextChangedListener(mPhoneNumberTextWatcher);
        mEtTime.addTextChangedListener(mMyTextWatcher);
        mEtLedThreshold.addTextChangedListener(mMyTextWatcher);
        mEtStandbyTime.addTextChangedListener(mMyTextWatcher);
        mEtRetryRecognizeTime.addTextChangedListener(mMyTextWatcher);
        mEtISPParams.addTextChangedListener(mMyTextWatcher);
        mEtFireSignalTime.addTextChangedListener(mMyTextWatcher);
        // Builds the tone popup, which also sets the tone label from mSelectedTonePosition.
        initPopupMenu();
        mSpinnerOpenDoorTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToneMenu();
                // Marks the arrow as open; the popup's dismiss listener or an item click clears it
                // again.
                mIvDownMenu.setSelected(true);
            }
        });
        initOpenDoorMethodPopupMenu();
        mSpinnerOpenDoorMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenDoorMethodMenu();
                mIvOpenMethodDownMenu.setSelected(true);
            }
        });
        mSCStandbyEnable.setChecked(mStandbyEnable);
        mSCStandbyEnable.setOnCheckedChangeListener(mOnCheckListener);

        // Applies the initial visibility directly, because setChecked above ran before the
        // listener that would otherwise set it.
        mEtStandbyTime.setVisibility(mStandbyEnable ? View.VISIBLE : View.GONE);
        mTvStandbyTimeHint.setVisibility(mStandbyEnable ? View.VISIBLE : View.GONE);

        mSCFireEnable.setChecked(mFireEnable);
        mSCFireEnable.setOnCheckedChangeListener(mOnCheckListener);

        mEtFireSignalTime.setVisibility(mFireEnable ? View.VISIBLE : View.GONE);
        // This runs after the fire field's watcher is attached, so unlike the earlier texts it
        // triggers updateUI and onChanged.
        mEtFireSignalTime.setText(String.valueOf(mFireSignalTime));
        mTvFireSignalTimeExplain.setVisibility(mFireEnable ? View.VISIBLE : View.GONE);
        mTvFireSuggestTime.setVisibility(mFireEnable ? View.VISIBLE : View.GONE);
        updateFireSignalTime();
    }

    /**
     * The first call builds the popup, its list and adapter. Later calls only re-sync the label
     * and the highlighted row with mSelectedTonePosition.
     */
    private void initPopupMenu() {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
            contentView.setBackgroundResource(R.drawable.shape_bg_edit_white);
            ListView listView = (ListView) contentView.findViewById(R.id.lv_menu);
            mPopupWindow = new PopupWindow(getActivity());
            // Fixed height. The width set here is replaced in showToneMenu with the label's width
            // when the menu opens.
            mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px256));
            mPopupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px416));
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the arrow's selected state however the popup closes, including
                    // through dispatchTouchEvent.
                    mIvDownMenu.setSelected(false);
                }
            });
            mOpenDoorToneSelectAdapter = new SelectArrayAdapter<>(getActivity(), R.layout.layout_spinner_tone);
            mOpenDoorToneSelectAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
            // Adapter rows follow the array order, so a row position equals the tone value that is
            // later saved.
            for (int i = 0; i < mOpenDoorToneStrings.length; i++) {
                mOpenDoorToneSelectAdapter.add(mOpenDoorToneStrings[i]);
            }
            mSpinnerOpenDoorTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mOpenDoorToneSelectAdapter.setSelectedPosition(mSelectedTonePosition);
            listView.setAdapter(mOpenDoorToneSelectAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A choice updates the selection, the label and the highlight, closes the
                    // menu, then re-checks whether Next should be enabled. The saved tone changes
                    // only in onSetSuccess.
                    mSelectedTonePosition = position;
                    mSpinnerOpenDoorTone.setText(mOpenDoorToneSelectAdapter.getItem(position));
                    mIvDownMenu.setSelected(false);
                    mOpenDoorToneSelectAdapter.setSelectedPosition(position);
                    mPopupWindow.dismiss();
                    onChanged();
                }
            });
        } else {
            // Reuse path: mSelectedTonePosition may have been changed by setDoorInfo, so the label
            // and highlight are refreshed from it.
            mSpinnerOpenDoorTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mOpenDoorToneSelectAdapter.setSelectedPosition(mSelectedTonePosition);
        }
    }

    /**
     * Same lazy build-once pattern as initPopupMenu, but for the open-door method list, with a
     * taller fixed height.
     */
    private void initOpenDoorMethodPopupMenu() {
        if (mPopupOpenDoorMethodWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
            contentView.setBackgroundResource(R.drawable.shape_bg_edit_white);
            ListView listView = (ListView) contentView.findViewById(R.id.lv_menu);
            mPopupOpenDoorMethodWindow = new PopupWindow(getActivity());
            mPopupOpenDoorMethodWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px320));
            mPopupOpenDoorMethodWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px416));
            mPopupOpenDoorMethodWindow.setContentView(contentView);
            mPopupOpenDoorMethodWindow.setBackgroundDrawable(null);
            mPopupOpenDoorMethodWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvOpenMethodDownMenu.setSelected(false);
                }
            });
            mOpenDoorMethodSelectAdapter = new SelectArrayAdapter<>(getActivity(), R.layout.layout_spinner_tone);
            mOpenDoorMethodSelectAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
            // Row positions equal the method values saved as GlobalVariable.sOpenDoorMethod.
            for (int i = 0; i < mOpenDoorMethodStrings.length; i++) {
                mOpenDoorMethodSelectAdapter.add(mOpenDoorMethodStrings[i]);
            }
            mSpinnerOpenDoorMethod.setText(mOpenDoorMethodStrings[mSelectedOpenDoorMethodPosition]);
            mOpenDoorMethodSelectAdapter.setSelectedPosition(mSelectedOpenDoorMethodPosition);
            listView.setAdapter(mOpenDoorMethodSelectAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Updates only the pending selection; isChanged compares it against
                    // mOpenDoorMethod.
                    mSelectedOpenDoorMethodPosition = position;
                    mSpinnerOpenDoorMethod.setText(mOpenDoorMethodSelectAdapter.getItem(position));
                    mIvOpenMethodDownMenu.setSelected(false);
                    mOpenDoorMethodSelectAdapter.setSelectedPosition(position);
                    mPopupOpenDoorMethodWindow.dismiss();
                    onChanged();
                }
            });
        } else {
            mSpinnerOpenDoorMethod.setText(mOpenDoorMethodStrings[mSelectedOpenDoorMethodPosition]);
            mOpenDoorMethodSelectAdapter.setSelectedPosition(mSelectedOpenDoorMethodPosition);
        }
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        setPadInfoEditEnable();
    }

    @Override
    public void onNetworkDisconned() {
        super.onNetworkDisconned();
        setPadInfoEditDisable();
    }

    /**
     * Clearing both focusable flags is needed so neither a key nor a touch can focus the field.
     */
    private void setPadInfoEditDisable() {
        mEtLockPosition.setFocusable(false);
        mEtLockPosition.setFocusableInTouchMode(false);
        mEtPrincipalName.setFocusable(false);
        mEtPrincipalName.setFocusableInTouchMode(false);
        mEtPrincipalPhone.setFocusable(false);
        mEtPrincipalPhone.setFocusableInTouchMode(false);
        mPresenter.reloadPadInfo();
    }

    /**
     * Both flags are restored so that touching a field focuses it again.
     */
    private void setPadInfoEditEnable() {
        mEtLockPosition.setFocusable(true);
        mEtLockPosition.setFocusableInTouchMode(true);
        mEtPrincipalName.setFocusable(true);
        mEtPrincipalName.setFocusableInTouchMode(true);
        mEtPrincipalPhone.setFocusable(true);
        mEtPrincipalPhone.setFocusableInTouchMode(true);
    }

    /**
     * The baseline strings are set before the text, so onChanged calls fired by these setText calls
     * compare against the new baseline.
     */
    public void setPadInfo(String padLocation, String name, String phone) {
        // Each setText below fires the field's watcher. For a phone over 40 characters the phone
        // watcher cuts the text, while the baseline keeps the full string, so isChanged reports a
        // change.
        this.mDoorPosition = padLocation;
        this.mPrincipalName = name;
        this.mPrincipalPhone = phone;
        mEtLockPosition.setText(padLocation);
        mEtPrincipalPhone.setText(phone);
        mEtPrincipalName.setText(name);
    }

    /**
     * Does nothing if the menu is already open. The width tracks the label's current width, and
     * the vertical offset places the menu just below the label.
     */
    public void showToneMenu() {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.setWidth(mSpinnerOpenDoorTone.getWidth());
            mPopupWindow.showAsDropDown(mSpinnerOpenDoorTone, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    /**
     * Same as showToneMenu, anchored to the open-door method label.
     */
    public void showOpenDoorMethodMenu() {
        if (!mPopupOpenDoorMethodWindow.isShowing()) {
            mPopupOpenDoorMethodWindow.setWidth(mSpinnerOpenDoorMethod.getWidth());
            mPopupOpenDoorMethodWindow.showAsDropDown(mSpinnerOpenDoorMethod, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down while a popup is open only closes that popup. Returning true consumes the
        // event, so the touch does not also reach the view underneath. The tone popup is checked
        // first.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mPopupOpenDoorMethodWindow.isShowing()) {
            mPopupOpenDoorMethodWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDoorFragmentShow() {
        super.onDoorFragmentShow();
        // Lets the presenter react each time this page is shown.
        mPresenter.onViewShow();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_engineer_door_info;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        // The three pad info strings are trimmed here, and these trimmed values are the ones sent
        // and saved.
        String padLocation = mEtLockPosition.getText().toString().trim();
        String name = mEtPrincipalName.getText().toString().trim();
        String phone = mEtPrincipalPhone.getText().toString().trim();
        // From now on these fields also reset the activity's touch handler on each edit. This is
        // added on every press.
        mEtLockPosition.addTextChangedListener(mOnInputWatcher);
        mEtPrincipalName.addTextChangedListener(mOnInputWatcher);
        mEtPrincipalPhone.addTextChangedListener(mOnInputWatcher);
        mEtTime.addTextChangedListener(mOnInputWatcher);
        mEtLedThreshold.addTextChangedListener(mOnInputWatcher);
        int time, ledThreshold, standByTime, retryRecognizeTime;
        float ispParams;
        try {
            // Each numeric field is parsed in turn, and the first failure shows that field's range
            // and aborts. The open-door time and LED threshold are trimmed first; the other fields
            // are parsed raw, so surrounding spaces fail.
            time = Integer.valueOf(mEtTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.fillInStackTrace();
            // The message quotes the range 100 to 10000 as its format arguments.
            ToastUtil.show(String.format(mContext.getString(R.string.et_time_invalid), 100, 10000));
            return;
        }
        try {
            ledThreshold = Integer.valueOf(mEtLedThreshold.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.fillInStackTrace();
            ToastUtil.show(String.format(mContext.getString(R.string.et_led_invalid), 0, 255));
            return;
        }

        try {
            // Parsed even when the standby switch is off and the field is hidden, so bad text
            // there still blocks saving.
            standByTime = Integer.valueOf(mEtStandbyTime.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_standby_time), 1, 60));
            return;
        }

        try {
            retryRecognizeTime = Integer.valueOf(mEtRetryRecognizeTime.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_retry_recognize), 1, 10));
            return;
        }

        try {
            ispParams = Float.valueOf(mEtISPParams.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_isp_params), 0.5F, 1.5F));
            return;
        }

        int fireSignalTime;
        try {
            // The fire signal time is checked here, outside isInputAvailable. Both a parse failure
            // and a failed range check focus the field and quote the range 0 to 99999.
            fireSignalTime = Integer.valueOf(mEtFireSignalTime.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_fire_signal_time), 0, 99999));
            mEtFireSignalTime.requestFocus();
            return;
        }
        if (!InputUtil.isFireSignalTimeValid(fireSignalTime)) {
            mEtFireSignalTime.requestFocus();
            ToastUtil.show(String.format(mContext.getString(R.string.door_info_remind_fire_signal_time), 0, 99999));
            return;
        }
        // The returned code picks the field to focus, and the toast, if any, comes from
        // isInputAvailable. Codes 1 and 2 both focus the lock position. Any code not listed is
        // treated as valid input.
        switch (InputUtil.isInputAvailable(getActivity(), padLocation, name, phone, time, ledThreshold, standByTime, retryRecognizeTime, ispParams)) {
            case 1:
                mEtLockPosition.requestFocus();
                return;
            case 2:
                mEtLockPosition.requestFocus();
                return;
            case 3:
                mEtPrincipalName.requestFocus();
                return;
            case 4:
                mEtPrincipalPhone.requestFocus();
                return;
            case 5:
                mEtTime.requestFocus();
                return;
            case 6:
                mEtLedThreshold.requestFocus();
                return;
            case 7:
                mEtStandbyTime.requestFocus();
                return;
            case 8:
                mEtRetryRecognizeTime.requestFocus();
                return;
            case 9:
                mEtISPParams.requestFocus();
                return;
            default:
                ((BaseDoorActivity) getActivity()).showProgressBar();
                // With no network the values are applied locally right away. Otherwise only the
                // pad info goes to the presenter here.
                if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
                    mPresenter.request(padLocation, name, phone);
                } else {
                    onSetSuccess(padLocation, name, phone);
                }
                break;
        }
    }

    /**
     * Runs all eight checks and refreshes every hint; the fire signal time has no live check here.
     */
    private void updateUI() {
        updatePadPosition(checkPadPositionValid());
        updatePersonName(checkPersonNameValid());
        updateLedThresholdUI(checkLedThresholdValid());
        updateSignal(checkSignalValid());
        updatePhone(checkPhoneValid());
        updateStandbyTimeUI(checkStandbyTimeValid());
        updateRetryRecognizeTimeUI(checkRetryRecognizeTimeValid());
        updateISPParamsUI(checkISPParamsValid());
    }

    private void updatePadPosition(boolean isValid) {
        if (isValid) {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift as
            // the field switches between valid and invalid.
            mTvRemindPadPos.setVisibility(View.INVISIBLE);
            mEtLockPosition.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            mTvRemindPadPos.setVisibility(View.VISIBLE);
            String remindText = getString(R.string.remind_pad_position);
            // The length limit comes from an integer resource and is inserted into the reminder
            // text.
            int maxLength = mContext.getResources().getInteger(R.integer.int_position_text_max_char);
            mTvRemindPadPos.setText(String.format(remindText, maxLength));
            mEtLockPosition.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            // The hint is only visible on an empty field, so it is set only then.
            if (TextUtils.isEmpty(mEtLockPosition.getText().toString())) {
                mEtLockPosition.setHint(R.string.hint_pad_position);
            }
        }
    }

    private void updatePersonName(boolean isValid) {
        if (isValid) {
            mTvRemindName.setVisibility(View.INVISIBLE);
            mEtPrincipalName.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            mTvRemindName.setVisibility(View.VISIBLE);
            String remindPersonName = getString(R.string.remind_person_name);
            // The name reminder quotes a fixed limit of 40.
            mTvRemindName.setText(String.format(remindPersonName, 40));
            mEtPrincipalName.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }
    }

    private void updatePhone(boolean isValid) {
        if (isValid) {
            mTvPhone.setVisibility(View.INVISIBLE);
            mEtPrincipalPhone.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            mTvPhone.setVisibility(View.VISIBLE);
            mEtPrincipalPhone.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            // Formatted with 40, matching the cut applied by mPhoneNumberTextWatcher.
            String phoneHint = DoorApplication.getInstance().getString(R.string.remind_phone);
            mTvPhone.setText(String.format(phoneHint, 40));
        }
    }

    private void updateSignal(boolean isValid) {
        if (isValid) {
            // When valid the suggestion text shows and the error is hidden; when invalid the two
            // swap.
            mEtTime.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
            mTvSignalTimeError.setVisibility(View.INVISIBLE);
            mTvSignalTimeSuggest.setVisibility(View.VISIBLE);
        } else {
            mEtTime.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            mTvSignalTimeSuggest.setVisibility(View.INVISIBLE);
            String timeError = getResources().getString(R.string.et_time_invalid);
            mTvSignalTimeError.setText(String.format(timeError, 100, 10000));
            mTvSignalTimeError.setVisibility(View.VISIBLE);
        }
    }

    private void updateLedThresholdUI(boolean isValid) {
        if (isValid) {
            mEtLedThreshold.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
            String ledSuggest = getResources().getString(R.string.remind_led_threshold_suggest);
            // While valid the line shows a suggested value of 75 in normal color. When invalid the
            // same view shows the 0 to 255 range in red.
            mLedExplain.setText(String.format(ledSuggest, 75));
            mLedExplain.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            mEtLedThreshold.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            String ledError = getString(R.string.remind_led_threshold);
            mLedExplain.setText(String.format(ledError, 0, 255));
            mLedExplain.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
        }
    }

    public void updateStandbyTimeUI(boolean isValid) {
        if (isValid) {
            mEtStandbyTime.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
            // When valid the hint shows the unit; when invalid the same view shows the range 1 to
            // 60 in red.
            mTvStandbyTimeHint.setText(R.string.door_info_standby_time_unit);
            mTvStandbyTimeHint.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            mEtStandbyTime.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            String tipString = getString(R.string.value_range_int);
            mTvStandbyTimeHint.setText(String.format(tipString, 1, 60));
            mTvStandbyTimeHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
        }
    }

    public void updateRetryRecognizeTimeUI(boolean isValid) {
        if (isValid) {
            mEtRetryRecognizeTime.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
            // When valid the hint shows the unit; when invalid it shows the range 1 to 10 in red.
            mTvRetryRecognizeTimeHint.setText(R.string.door_info_retry_recognize_time_unit);
            mTvRetryRecognizeTimeHint.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            mEtRetryRecognizeTime.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            String tipString = getString(R.string.value_range_int);
            mTvRetryRecognizeTimeHint.setText(String.format(tipString, 1, 10));
            mTvRetryRecognizeTimeHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
        }
    }

    public void updateISPParamsUI(boolean isValid) {
        if (isValid) {
            mEtISPParams.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
            String ispSuggest = getResources().getString(R.string.door_info_isp_params_suggest);
            // When valid the hint suggests 1.0; when invalid it shows the range 0.5 to 1.5 in red.
            mTvISPParamsHint.setText(String.format(ispSuggest, 1.0F));
            mTvISPParamsHint.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            mEtISPParams.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            String tipString = getString(R.string.value_range_float);
            mTvISPParamsHint.setText(String.format(tipString, 0.5F, 1.5F));
            mTvISPParamsHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
        }
    }

    /**
     * Only sets the suggested value of 200; the fire time itself is checked in onViewClicked.
     */
    public void updateFireSignalTime() {
        String suggestTime = DoorApplication.getInstance().getString(R.string.face_argue_suggest_int);
        mTvFireSuggestTime.setText(String.format(suggestTime, 200));
    }

    public boolean checkPadPositionValid() {
        // Untrimmed text is checked here, while onViewClicked validates the trimmed text.
        String padLocation = mEtLockPosition.getText().toString();
        return InputUtil.isLockPositionAvaiable(padLocation);
    }

    public boolean checkPersonNameValid() {
        String name = mEtPrincipalName.getText().toString();
        return InputUtil.isInputPersonNameAvailable(name);
    }

    public boolean checkPhoneValid() {
        String phone = mEtPrincipalPhone.getText().toString();
        return InputUtil.isInputPhoneAvailable(phone);
    }

    /**
     * Text that does not parse, including an empty field, counts as invalid. The range check is
     * left to InputUtil. The other numeric checks follow the same pattern.
     */
    public boolean checkLedThresholdValid() {
        int ledThreshold;
        try {
            ledThreshold = Integer.valueOf(mEtLedThreshold.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return InputUtil.isLedThresholdAvailable(ledThreshold);
    }

    public boolean checkSignalValid() {
        int signal;
        try {
            signal = Integer.valueOf(mEtTime.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return InputUtil.isSignalTimeAvailable(signal);
    }

    public boolean checkStandbyTimeValid() {
        int time;
        try {
            time = Integer.valueOf(mEtStandbyTime.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return InputUtil.isStandbyTimeAvailable(time);
    }

    public boolean checkRetryRecognizeTimeValid() {
        int time;
        try {
            time = Integer.valueOf(mEtRetryRecognizeTime.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return InputUtil.isRetryRecognizeTimeAvailable(time);
    }

    public boolean checkISPParamsValid() {
        float time;
        try {
            time = Float.valueOf(mEtISPParams.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return InputUtil.isISParamsAvailable(time);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the open-door time baseline is refreshed from the static config when visibility
        // changes; the other baselines keep their values.
        super.onHiddenChanged(hidden);
        mOpenDoorTime = AbstractFaceConfig.sOpenDoorDelayTime;
    }

    public void setDoorInfo(EngineeringDoorInfoPresenter.DoorInfoWrapper wrapper) {
        // The whole baseline is replaced before the widgets are touched. This way the watchers
        // that fire on each setText below compare against the new values.
        mDoorPosition = wrapper.doorPosition;
        mPrincipalPhone = wrapper.principalPhone;
        mPrincipalName = wrapper.principalName;
        mOpenDoorTime = wrapper.openDoorTime;
        mShowIcon = wrapper.isShowIcon;
        mOpenDoorTone = wrapper.openDoorTone;
        // The wrapper's tone and method values serve both as the saved values and as the list
        // positions, so they must be valid array indexes.
        mSelectedTonePosition = wrapper.openDoorTone;
        mOpenDoorMethod = wrapper.openDoorMethod;
        mSelectedOpenDoorMethodPosition = wrapper.openDoorMethod;
        mLedThreshold = wrapper.ledThreshold;
        mStandbyTime = wrapper.standbyTime;
        mRetryRecognizeTime = wrapper.retryRecognize;
        mISPParams = wrapper.ispParams;
        mStandbyEnable = wrapper.standbyEnable;
        mFireEnable = wrapper.fireEnable;
        mFireSignalTime = wrapper.fireSignalTime;

        mEtLockPosition.setText(mDoorPosition);
        mEtPrincipalPhone.setText(mPrincipalPhone);
        mEtPrincipalName.setText(mPrincipalName);
        mEtTime.setText(String.valueOf(mOpenDoorTime));
        mEtLedThreshold.setText(String.valueOf(mLedThreshold));
        mSwitchIcon.setChecked(mShowIcon);
        // If a switch changes state here, mOnCheckListener runs and resets that feature's time
        // text and baseline from the static values.
        mSCStandbyEnable.setChecked(mStandbyEnable);
        mSCFireEnable.setChecked(mFireEnable);
        mEtFireSignalTime.setText(String.valueOf(mFireSignalTime));
        mEtFireSignalTime.setVisibility(mFireEnable ? View.VISIBLE : View.GONE);
        mTvFireSignalTimeExplain.setVisibility(mFireEnable ? View.VISIBLE : View.GONE);

        // These three texts are written after the switches, so the fields end up showing the
        // wrapper's values even if a switch listener just reset them.
        mEtStandbyTime.setText(String.valueOf(wrapper.standbyTime));
        mEtRetryRecognizeTime.setText(String.valueOf(wrapper.retryRecognize));
        mEtISPParams.setText(String.valueOf(wrapper.ispParams));
        // This can run before init, when the arrays are not loaded yet, so they are loaded here if
        // missing.
        if (mOpenDoorToneStrings == null) {
            mOpenDoorToneStrings = getResources().getStringArray(R.array.tones);
        }
        if (mOpenDoorMethodStrings == null) {
            mOpenDoorMethodStrings = getResources().getStringArray(R.array.open_door_method);
        }
        mSpinnerOpenDoorTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
        mSpinnerOpenDoorMethod.setText(mOpenDoorMethodStrings[mSelectedOpenDoorMethodPosition]);
        // Before init the popups are null, so this throws. The exception is logged and the
        // highlight is left for the init methods to apply.
        try {
            ListView listView = (ListView) mPopupWindow.getContentView().findViewById(R.id.lv_menu);
            SelectArrayAdapter adapter = (SelectArrayAdapter) listView.getAdapter();
            adapter.setSelectedPosition(mSelectedTonePosition);
        } catch (Exception e) {
            LogUtils.logException("open door tone popup window", e, "");
        }
        try {
            ListView listView = (ListView) mPopupOpenDoorMethodWindow.getContentView().findViewById(R.id.lv_menu);
            SelectArrayAdapter adapter = (SelectArrayAdapter) listView.getAdapter();
            adapter.setSelectedPosition(mSelectedOpenDoorMethodPosition);
        } catch (Exception e) {
            LogUtils.logException("open door method popup window", e, "");
        }
    }

    public void onSetSuccess(String padPosition, String personName, String personPhone) {
        ((BaseDoorActivity) getActivity()).dismissProgressBar();
        // The standby 30, retry 2 and ISP 1 defaults are used only when the matching field fails
        // to parse; open-door time, LED threshold and fire time fall back to the stored static
        // values.
        int time, ledThreshold, standbyTime = 30, retryRecognizeTime = 2, fireSignalTime;
        float ispParams = 1;
        // The pad info passed in becomes the saved baseline as it stands; with the trimmed strings
        // from onViewClicked, isChanged's trimmed comparison then matches.
        mDoorPosition = padPosition;
        mPrincipalPhone = personPhone;
        mPrincipalName = personName;
        try {
            time = Integer.valueOf(mEtTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            time = AbstractFaceConfig.sOpenDoorDelayTime;
        }
        try {
            ledThreshold = Integer.valueOf(mEtLedThreshold.getText().toString().trim());
        } catch (NumberFormatException e) {
            ledThreshold = AbstractFaceConfig.sLedThreshold;
        }

        try {
            standbyTime = Integer.valueOf(mEtStandbyTime.getText().toString());
        } catch (NumberFormatException e) {
            //ignore
        }

        try {
            retryRecognizeTime = Integer.valueOf(mEtRetryRecognizeTime.getText().toString());
        } catch (NumberFormatException e) {
            //ignore
        }

        try {
            ispParams = Float.valueOf(mEtISPParams.getText().toString());
        } catch (NumberFormatException e) {
            //ignore
        }

        try {
            fireSignalTime = Integer.valueOf(mEtFireSignalTime.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fireSignalTime = GlobalVariable.sFireSignalTime;
        }

        mLedThreshold = ledThreshold;
        mOpenDoorTime = time;
        // Switch states and menu selections are read straight from the widgets and become the new
        // baseline.
        mShowIcon = mSwitchIcon.isChecked();
        mStandbyEnable = mSCStandbyEnable.isChecked();
        mOpenDoorTone = mSelectedTonePosition;
        mOpenDoorMethod = mSelectedOpenDoorMethodPosition;
        mStandbyTime = standbyTime;
        mRetryRecognizeTime = retryRecognizeTime;
        mISPParams = ispParams;
        mFireEnable = mSCFireEnable.isChecked();
        mFireSignalTime = fireSignalTime;

        // Each value is written to its static field and persisted through the presenter, so later
        // reads of the static config see it.
        GlobalVariable.sFireEnable = mFireEnable;
        mPresenter.saveFireEnable(mFireEnable);

        GlobalVariable.sFireSignalTime = mFireSignalTime;
        mPresenter.saveFireSignalTime(mFireSignalTime);

        AbstractFaceConfig.sOpenDoorTone = mOpenDoorTone;
        mPresenter.saveOpenTone(mOpenDoorTone);

        GlobalVariable.sOpenDoorMethod = mOpenDoorMethod;
        mPresenter.saveOpenDoorMethod(mOpenDoorMethod);

        AbstractFaceConfig.sShowIcon = mShowIcon;
        mPresenter.saveShowIcon(mShowIcon);

        GlobalVariable.sStandByEnable = mStandbyEnable;
        mPresenter.saveStandbyEnable(mStandbyEnable);

        AbstractFaceConfig.sOpenDoorDelayTime = mOpenDoorTime;
        mPresenter.saveOpenDoorTime(mOpenDoorTime);

        AbstractFaceConfig.sLedThreshold = mLedThreshold;
        mPresenter.saveLedThreshold(mLedThreshold);

        GlobalVariable.sStandbyTime = mStandbyTime;
        mPresenter.saveStandbyTime(mStandbyTime);

        GlobalVariable.sRetryRecognizeTime = mRetryRecognizeTime;
        mPresenter.saveRetryRecognizeTime(mRetryRecognizeTime);

        GlobalVariable.sISPParams = mISPParams;
        mPresenter.saveISPRecognizeTime(mISPParams);

        // Runs after every individual value has been saved.
        mPresenter.updateParamsChangeTime();

        ToastUtil.show(R.string.setting_save_success);
        // The widgets now match the new baseline, so this normally disables Next. It stays enabled
        // if some field still fails to parse.
        onChanged();
        RemoteParamsSettingManager.getInstance().uploadLocalParams();
    }

    @Override
    public void showError(String msg) {
        // Clears the progress bar when the presenter reports an error, so the screen is usable
        // again.
        super.showError(msg);
        ((BaseDoorActivity) getActivity()).dismissProgressBar();
    }

    private void onChanged() {
        // Next is enabled exactly while isChanged returns true.
        mBtnNext.setEnabled(isChanged());
    }

    public boolean isChanged() {
        // Prefixing with an empty string still yields the trimmed text itself.
        String padPosition = "" + mEtLockPosition.getText().toString().trim();
        String name = "" + mEtPrincipalName.getText().toString().trim();
        String phoneNumber = "" + mEtPrincipalPhone.getText().toString().trim();
        int time, ledThreshold, standbyTime, retryRecognizeTime, fireSignalTime;
        float isParams;
        boolean showIcon = mSwitchIcon.isChecked();
        boolean standByBoolean = mSCStandbyEnable.isChecked();
        boolean fireEnable = mSCFireEnable.isChecked();
        int openDoorTone = mSelectedTonePosition;
        int openDoorMethod = mSelectedOpenDoorMethodPosition;
        // Any numeric field that does not parse counts as a change. This keeps Next enabled, so
        // pressing it shows the range error for that field.
        try {
            time = Integer.valueOf(mEtTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.fillInStackTrace();
            return true;
        }
        try {
            ledThreshold = Integer.valueOf(mEtLedThreshold.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.fillInStackTrace();
            return true;
        }

        try {
            standbyTime = Integer.valueOf(mEtStandbyTime.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }

        try {
            retryRecognizeTime = Integer.valueOf(mEtRetryRecognizeTime.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }

        try {
            isParams = Float.valueOf(mEtISPParams.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }

        try {
            fireSignalTime = Integer.valueOf(mEtFireSignalTime.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }

        // The float is compared exactly. Example: a saved 1.0 with the field showing "1" parses to
        // 1.0f and counts as unchanged. The tone and method selections are compared with the saved
        // values, not with their initial list positions.
        return !padPosition.equals(mDoorPosition)
                || !phoneNumber.equals(mPrincipalPhone)
                || !name.equals(mPrincipalName)
                || time != mOpenDoorTime
                || ledThreshold != mLedThreshold
                || showIcon != mShowIcon
                || openDoorTone != mOpenDoorTone
                || standbyTime != mStandbyTime
                || retryRecognizeTime != mRetryRecognizeTime
                || isParams != mISPParams
                || standByBoolean != mStandbyEnable
                || fireSignalTime != mFireSignalTime
                || fireEnable != mFireEnable
                || openDoorMethod != mOpenDoorMethod;
    }
}
