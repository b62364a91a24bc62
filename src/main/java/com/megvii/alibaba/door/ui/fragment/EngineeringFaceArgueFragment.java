/*
 * Engineering-mode screen for editing face-detection thresholds, a liveness switch and threshold,
 * and two popup-list choices: a non-living tone and a liveness method. The fields from mSize to
 * mSearchThreshold hold a snapshot of the last saved AbstractFaceConfig values. Each edit passes
 * through a text watcher that recolours the hint under the field and calls onChanged, which
 * enables the save button only when isChanged finds the inputs differ from that snapshot. Saving
 * checks every field in a fixed order, then writes to AbstractFaceConfig, GlobalVariable, shared
 * preferences and the snapshot, posts a ThresholdChangeEvent and asks RemoteParamsSettingManager
 * to upload. Hiding reloads the snapshot from the statics and showing writes it back into the
 * fields, so unsaved edits are dropped.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.event.ThresholdChangeEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.ui.adapter.SelectArrayAdapter;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.ToastUtil;

/**
 * 工程模式人脸参数设置界面
 */

public class EngineeringFaceArgueFragment extends BaseDoorFragment {
    /**
     * Numeric input fields. Every read, in the live checks, in isChanged and on save, trims the
     * text and parses it with Integer.valueOf or Double.valueOf.
     */
    @BindView(R.id.et_size)
    EditText mEtSize;
    @BindView(R.id.et_yaw)
    EditText mEtYaw;
    @BindView(R.id.et_pitch)
    EditText mEtPitch;
    @BindView(R.id.et_roll)
    EditText mEtRoll;
    @BindView(R.id.et_blurriness)
    EditText mEtBlurriness;
    @BindView(R.id.et_std)
    EditText mEtStd;
    @BindView(R.id.et_max_brightness)
    EditText mEtMaxBrightness;
    @BindView(R.id.et_live_threshold)
    EditText mEtLiveThreshold;
    @BindView(R.id.et_min_brightness)
    EditText mEtMinBrightness;
    /**
     * Hint labels under the inputs: normal colour with a suggested value while the input is valid,
     * red with the allowed range otherwise.
     */
    @BindView(R.id.tv_face_min_hint)
    TextView mTvFaceMinHint;
    @BindView(R.id.tv_yaw_hint)
    TextView mTvYawHint;
    @BindView(R.id.tv_pitch_hint)
    TextView mTvPitchHint;
    @BindView(R.id.tv_roll_hint)
    TextView mTvRollHint;
    @BindView(R.id.tv_max_brightness_hint)
    TextView mTvMaxBrightHint;
    @BindView(R.id.tv_min_brightness_hint)
    TextView mTvMinBrightHint;
    @BindView(R.id.tv_std_hint)
    TextView mStdHint;
    @BindView(R.id.tv_blurriness_hint)
    TextView mBlurHint;
    @BindView(R.id.tv_liveness_hint)
    TextView mTvLiveHint;
    /**
     * Enabled or disabled only through onChanged, so it stays greyed out while the inputs match
     * the saved snapshot.
     */
    @BindView(R.id.btn_next)
    Button mSaveBtn;
    /**
     * Liveness switch. mOnCheckedChangeListener shows or hides the liveness threshold, its hint
     * and both non-living pickers together.
     */
    @BindView(R.id.switch_liveness_enable)
    SwitchCompat mSwitchLivenessEnable;
    @BindView(R.id.spinner_nonliving_tone_info_fragment)
    TextView mNonLivingTone;
    @BindView(R.id.iv_triangle)
    ImageView mIvDownMenu;
    @BindView(R.id.iv_triangle_method)
    ImageView mIvDownMethodMenu;
    /**
     * Shown only while the liveness switch is on; init and mOnCheckedChangeListener both follow
     * the switch state.
     */
    @BindView(R.id.ll_live_threshold)
    LinearLayout mLayoutLivenessThreshold;
    @BindView(R.id.et_search_threshold)
    EditText mETSearchThreshold;
    /**
     * Visible only when AbstractFaceConfig.sFaceMode is 1, the same mode that selects the offline
     * liveness-method list.
     */
    @BindView(R.id.rl_search_threshold)
    RelativeLayout mSearchLayout;
    @BindView(R.id.tv_search_threshold_hint)
    TextView mTvSearchHint;
    @BindView(R.id.rl_layout_nonliving)
    RelativeLayout mRLNonlivingLayout;
    @BindView(R.id.rl_layout_nonliving_method)
    RelativeLayout mRLNonlivingMethodLayout;
    @BindView(R.id.spinner_nonliving_tone_info_fragment_method)
    TextView mTvNonLivingMethod;
    /**
     * Both popups are built once in init, via initPopupMenu and initLiveMethodPopwindow.
     * dispatchTouchEvent dereferences them, so it relies on init having run first.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow mLiveMethodPopupWindow;
    private SelectArrayAdapter<CharSequence> mOpenDoorToneSelectAdapter;
    /**
     * Entry labels read from resources. mSelectedTonePosition and mSelectedLivingMethodPosition
     * index into these arrays directly, so each position must stay below its array length.
     */
    private String[] mOpenDoorToneStrings;
    private SelectArrayAdapter<CharSequence> mLivingMethodSelectAdapter;
    private String[] mLivingMethodStrings;
    /**
     * Snapshot of the last saved configuration, used as the baseline by isChanged and written back
     * into the fields by onDoorFragmentShow. It is refreshed from AbstractFaceConfig in
     * onDoorFragmentHidden and from the parsed inputs after a successful save.
     */
    private int mSize = AbstractFaceConfig.sMinFaceSize;
    private int mYaw = AbstractFaceConfig.sMaxFaceYawPositive;
    private int mPitch = AbstractFaceConfig.sMaxFacePitchPositive;
    private int mRoll = AbstractFaceConfig.sMaxFaceRoll;
    /**
     * AbstractFaceConfig keeps blurriness as a String, so it is parsed here. On save it is written
     * back with String.valueOf, so 0.5 becomes "0.5".
     */
    private double mBlurriness2 = Double.valueOf(AbstractFaceConfig.sDefaultBlurriness);
    private int mStd = AbstractFaceConfig.sMaxStdDeviation;
    private int mMaxBrightness = AbstractFaceConfig.sMaxBrightness;
    private int mMinBrightness = AbstractFaceConfig.sMinBrightness;
    private double mLivenessThreshold2 = Double.valueOf(AbstractFaceConfig.sLivenessThreshold2);
    private boolean mLivenssEnable = AbstractFaceConfig.sLivenessEnable;
    private int mSearchThreshold = AbstractFaceConfig.sSearchThreshold;
    /**
     * Positions selected in the two popups. They are copied to GlobalVariable only when the user
     * saves; until then they are pending edits.
     */
    private int mSelectedTonePosition;
    private int mSelectedLivingMethodPosition;
    private SharePreferenceHelper mSharePreferenceHelper;

    @Override
    protected void init() {
        // The preferences helper is needed only by onViewClicked, which persists the saved values
        // under fixed keys.
        mSharePreferenceHelper = DoorApplication.getAppComponent().sharedPreferences();
        mOpenDoorToneStrings = getResources().getStringArray(R.array.nonliving_tones);

        // Starts from the saved global tone index; an index outside the array would throw here.
        mSelectedTonePosition = GlobalVariable.sNonLivingTone;
        mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);

        // Face mode 1 selects the offline liveness-method list. Any other mode uses the online
        // list, and the saved sLiveMethod must be a valid index into whichever list is chosen.
        if (1 == AbstractFaceConfig.sFaceMode) {

            mLivingMethodStrings = getResources().getStringArray(R.array.offline_live_method);
        } else {
            mLivingMethodStrings = getResources().getStringArray(R.array.online_live_method);
        }
        mSelectedLivingMethodPosition = GlobalVariable.sLiveMethod;
        mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);


        // The text is filled before the watchers are attached, so this initial fill triggers
        // neither onChanged nor any hint update; onChanged is called explicitly further down
        // instead.
        mEtSize.setText(String.valueOf(mSize));
        mEtYaw.setText(String.valueOf(mYaw));
        mEtPitch.setText(String.valueOf(mPitch));
        mEtRoll.setText(String.valueOf(mRoll));
        mEtBlurriness.setText(String.valueOf(mBlurriness2));
        mEtStd.setText(String.valueOf(mStd));
        mEtMaxBrightness.setText(String.valueOf(mMaxBrightness));
        mEtMinBrightness.setText(String.valueOf(mMinBrightness));
        mETSearchThreshold.setText(String.valueOf(mSearchThreshold));
        mEtLiveThreshold.setText(String.valueOf(mLivenessThreshold2));

        mEtSize.addTextChangedListener(mOnInputWatcher);
        mEtYaw.addTextChangedListener(mOnInputWatcher);
        mEtPitch.addTextChangedListener(mOnInputWatcher);
        mEtRoll.addTextChangedListener(mOnInputWatcher);
        mEtBlurriness.addTextChangedListener(mOnInputWatcher);
        mEtStd.addTextChangedListener(mOnInputWatcher);
        // The two brightness fields use their own watcher because each one is checked against the
        // other, not just against a fixed range.
        mEtMaxBrightness.addTextChangedListener(mBrightnessOnInputWatcher);
        mEtMinBrightness.addTextChangedListener(mBrightnessOnInputWatcher);
        mEtLiveThreshold.addTextChangedListener(mOnInputWatcher);
        mETSearchThreshold.addTextChangedListener(mOnInputWatcher);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // reset the positions or the liveness text.
        mSwitchLivenessEnable.setChecked(mLivenssEnable);
        mSwitchLivenessEnable.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mLayoutLivenessThreshold.setVisibility(mLivenssEnable ? View.VISIBLE : View.GONE);
        mTvLiveHint.setVisibility(mLivenssEnable ? View.VISIBLE : View.GONE);
        mRLNonlivingLayout.setVisibility(mLivenssEnable ? View.VISIBLE : View.GONE);
        mRLNonlivingMethodLayout.setVisibility(mLivenssEnable ? View.VISIBLE : View.GONE);
        mSearchLayout.setVisibility(AbstractFaceConfig.sFaceMode == 1 ? View.VISIBLE : View.GONE);
        // Sets the save button state for the freshly filled fields; with unchanged values
        // isChanged returns false and the button starts disabled.
        onChanged();
        initPopupMenu();
        // Opening the tone list marks the triangle icon selected; the popup's dismiss listener
        // clears it again.
        mNonLivingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToneMenu();
                mIvDownMenu.setSelected(true);
            }
        });

        initLiveMethodPopwindow();
        mTvNonLivingMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLivingMethodMenu();
                mIvDownMethodMenu.setSelected(true);

            }
        });
    }

    /**
     * Opens the tone list below its label, matching the label's current width. Before showing, it
     * re-marks the committed position and restores the label text, so the list always reflects
     * mSelectedTonePosition. A call while the popup is already open does nothing.
     */
    public void showToneMenu() {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.setWidth(mNonLivingTone.getWidth());
            if (mOpenDoorToneSelectAdapter != null) {
                mOpenDoorToneSelectAdapter.setSelectedPosition(mSelectedTonePosition);
            }
            mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mPopupWindow.showAsDropDown(mNonLivingTone, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    /**
     * Builds the tone popup on the first call: a ListView backed by a SelectArrayAdapter filled
     * from mOpenDoorToneStrings, with a fixed height and initial width. On later calls it only
     * resyncs the label and the adapter's highlighted row with mSelectedTonePosition.
     */
    private void initPopupMenu() {
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
            view.setBackgroundResource(R.drawable.shape_bg_edit_white);
            ListView lv = (ListView) view.findViewById(R.id.lv_menu);
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px256));
            mPopupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px416));
            mPopupWindow.setContentView(view);
            mPopupWindow.setBackgroundDrawable(null);
            // Any dismissal, whether by item click, outside touch or dispatchTouchEvent, clears
            // the triangle's selected state.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvDownMenu.setSelected(false);
                }
            });

            mOpenDoorToneSelectAdapter = new SelectArrayAdapter<>(getActivity(), R.layout.layout_spinner_tone);
            mOpenDoorToneSelectAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
            for (int i = 0; i < mOpenDoorToneStrings.length; i++) {
                mOpenDoorToneSelectAdapter.add(mOpenDoorToneStrings[i]);
            }
            mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mOpenDoorToneSelectAdapter.setSelectedPosition(mSelectedTonePosition);
            lv.setAdapter(mOpenDoorToneSelectAdapter);
            // Choosing an item commits the position locally, updates the label, closes the popup
            // and re-evaluates the save button. Nothing is persisted until onViewClicked.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedTonePosition = position;
                    mNonLivingTone.setText(mOpenDoorToneSelectAdapter.getItem(position));
                    mIvDownMenu.setSelected(false);
                    mOpenDoorToneSelectAdapter.setSelectedPosition(position);
                    mPopupWindow.dismiss();
                    onChanged();

                }
            });
        } else {
            mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mOpenDoorToneSelectAdapter.setSelectedPosition(mSelectedTonePosition);
        }
    }

    /**
     * Same flow as showToneMenu, applied to the liveness-method popup and
     * mSelectedLivingMethodPosition.
     */
    public void showLivingMethodMenu() {
        if (!mLiveMethodPopupWindow.isShowing()) {
            mLiveMethodPopupWindow.setWidth(mTvNonLivingMethod.getWidth());
            if (mLivingMethodSelectAdapter != null) {
                mLivingMethodSelectAdapter.setSelectedPosition(mSelectedLivingMethodPosition);
            }
            mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
            mLiveMethodPopupWindow.showAsDropDown(mTvNonLivingMethod, 0, getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    /**
     * Builds the liveness-method popup the same way as initPopupMenu. The only difference is the
     * height: face mode 1 (offline list) uses the taller dimen_px192, any other mode uses
     * dimen_px128.
     */
    private void initLiveMethodPopwindow() {
        if (mLiveMethodPopupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
            view.setBackgroundResource(R.drawable.shape_bg_edit_white);
            ListView lv = (ListView) view.findViewById(R.id.lv_menu);
            mLiveMethodPopupWindow = new PopupWindow(getActivity());
            if (1 == AbstractFaceConfig.sFaceMode) {
                mLiveMethodPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px192));
            } else {
                mLiveMethodPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px128));
            }
            mLiveMethodPopupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px416));
            mLiveMethodPopupWindow.setContentView(view);
            mLiveMethodPopupWindow.setBackgroundDrawable(null);
            mLiveMethodPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvDownMethodMenu.setSelected(false);
                }
            });

            mLivingMethodSelectAdapter = new SelectArrayAdapter<>(getActivity(), R.layout.layout_spinner_tone);
            mLivingMethodSelectAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
            for (int i = 0; i < mLivingMethodStrings.length; i++) {
                mLivingMethodSelectAdapter.add(mLivingMethodStrings[i]);
            }
            mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
            mLivingMethodSelectAdapter.setSelectedPosition(mSelectedLivingMethodPosition);
            lv.setAdapter(mLivingMethodSelectAdapter);
            // Choosing a method commits the position locally, closes the popup and updates the
            // save button; GlobalVariable.sLiveMethod changes only on save.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedLivingMethodPosition = position;
                    mTvNonLivingMethod.setText(mLivingMethodSelectAdapter.getItem(position));
                    mIvDownMethodMenu.setSelected(false);
                    mLivingMethodSelectAdapter.setSelectedPosition(position);
                    mLiveMethodPopupWindow.dismiss();
                    onChanged();

                }
            });
        } else {
            mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
            mLivingMethodSelectAdapter.setSelectedPosition(mSelectedLivingMethodPosition);
        }
    }


    /**
     * A finger-down while either popup is open closes that popup and returns true, so the touch
     * does not reach the views underneath. If the tone popup is open it returns before the method
     * popup is checked, and any other event passes on to the base class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return true;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mLiveMethodPopupWindow.isShowing()) {
                mLiveMethodPopupWindow.dismiss();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shared watcher for every non-brightness input. After each edit it calls
     * resetTouchEventHandler on the host when the host is an EngineerActivity, then updates the
     * save button and recomputes every range hint, not just the one for the edited field.
     */
    private TextWatcher mOnInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getActivity() != null && getActivity() instanceof EngineerActivity) {
                ((EngineerActivity) getActivity()).resetTouchEventHandler();
            }
            onChanged();
            updateThresholdUI();
        }
    };

    /**
     * Re-checks each range-only field and recolours its hint. The brightness fields are handled
     * separately by mBrightnessOnInputWatcher.
     */
    private void updateThresholdUI() {
        updateFaceMinThresholdUI(checkFaceSizeValid());
        updateYawThresholdUI(checkYawValid());
        updatePitchThresholdUI(checkPitchValid());
        updateRollThresholdUI(checkRollValid());
        updateSTDBrightnessUI(checkSTDBrightnessValid());
        updateBlurUI(checkBlurValid());
        updateLiveUI(checkLiveValid());
        updateSearchUI(checkSearchValid());
    }

    /**
     * Empty or non-numeric text makes Integer.valueOf throw, and that counts as invalid. The
     * allowed range 40 to 200 is inclusive, the same bounds onViewClicked enforces.
     */
    private boolean checkFaceSizeValid() {
        int size;
        try {
            size = Integer.valueOf(mEtSize.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return size >= 40 && size <= 200;
    }

    /**
     * Accepts 0 to 40 inclusive. Only the magnitude is entered; onViewClicked stores both +yaw and
     * -yaw.
     */
    private boolean checkYawValid() {
        int yaw;
        try {
            yaw = Integer.valueOf(mEtYaw.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return yaw >= 0 && yaw <= 40;
    }

    private boolean checkPitchValid() {
        int pitch;
        try {
            pitch = Integer.valueOf(mEtPitch.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return pitch >= 0 && pitch <= 40;
    }

    private boolean checkRollValid() {
        int roll;
        try {
            roll = Integer.valueOf(mEtRoll.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return roll >= 0 && roll <= 40;
    }

    /**
     * Accepts 0 to 100 inclusive, matching the reminder text built in updateSTDBrightnessUI and
     * the check on save.
     */
    private boolean checkSTDBrightnessValid() {
        int std;
        try {
            std = Integer.valueOf(mEtStd.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return std >= 0 && std <= 100;
    }

    /**
     * Accepts 0.01 to 1 inclusive. For example, "0.005" fails because it is below 0.01, while "1"
     * and "0.01" pass.
     */
    private boolean checkBlurValid() {
        double blur;
        try {
            blur = Double.valueOf(mEtBlurriness.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }
        return !(blur < 0.01) && !(blur > 1);
    }

    /**
     * Accepts 0 to 1 inclusive. This runs whether or not the liveness switch is on, although
     * onViewClicked only range-checks liveness when the switch is on.
     */
    private boolean checkLiveValid() {
        double live;
        try {
            live = Double.valueOf(mEtLiveThreshold.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }
        return !(live < 0) && !(live > 1);
    }

    /**
     * Accepts 0 to 100 inclusive.
     */
    private boolean checkSearchValid() {
        int search;
        try {
            search = Integer.valueOf(mETSearchThreshold.getText().toString().trim());
        } catch (Exception e) {
            return false;
        }

        return !(search < 0) && !(search > 100);
    }

    /**
     * 人脸最小像素
     */
    public void updateFaceMinThresholdUI(boolean valid) {
        // The suggested value in the valid hint is 70, the same value onResetClicked writes into
        // the size field.
        final int FACE_EXTRA_SIZE = 70;
        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_size);
            mTvFaceMinHint.setText(String.format(faceSizeSuggest, FACE_EXTRA_SIZE));
            mTvFaceMinHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtSize.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_size);
            // The range arguments 40 and 200 repeat the bounds in checkFaceSizeValid and
            // onViewClicked, so all three must change together.
            mTvFaceMinHint.setText(String.format(faceSize, 40, 200));
            mTvFaceMinHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtSize.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }
    }


    public void updateYawThresholdUI(boolean valid) {
        // The suggestion 30 matches the yaw value that onResetClicked restores.
        final int FACE_EXTRA_SIZE = 30;
        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_yaw);
            mTvYawHint.setText(String.format(faceSizeSuggest, FACE_EXTRA_SIZE));
            mTvYawHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtYaw.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_yaw);
            mTvYawHint.setText(String.format(faceSize, 0, 40));
            mTvYawHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtYaw.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }
    }

    public void updatePitchThresholdUI(boolean valid) {
        final int ROLL_EXTRA_SIZE = 30;
        if (valid) {

            String faceSizeSuggest = getString(R.string.face_argue_suggest_pitch);
            mTvPitchHint.setText(String.format(faceSizeSuggest, ROLL_EXTRA_SIZE));
            mTvPitchHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtPitch.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_pitch);
            mTvPitchHint.setText(String.format(faceSize, 0, 40));
            mTvPitchHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtPitch.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);

        }

    }

    public void updateRollThresholdUI(boolean valid) {
        final int ROLL_EXTRA_SIZE = 30;
        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_roll);
            mTvRollHint.setText(String.format(faceSizeSuggest, ROLL_EXTRA_SIZE));
            mTvRollHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtRoll.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_roll);
            mTvRollHint.setText(String.format(faceSize, 0, 40));
            mTvRollHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtRoll.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }


    }

    /**
     * Validates the maximum brightness in two steps. Unparsable text becomes -1 and fails the 0 to
     * 255 range check first. Only when max is in range is min compared with it; an empty min
     * becomes -1, which can never exceed max, so an empty min leaves this hint normal.
     */
    public void updateMaxBrightnessUI() {
        int max;
        try {
            max = Integer.valueOf(mEtMaxBrightness.getText().toString().trim());
        } catch (Exception e) {
            max = -1;
        }

        if (max < 0 || max > 255) {
            String faceSize = getString(R.string.remind_face_max_bright);
            mTvMaxBrightHint.setText(String.format(faceSize, 0, 255));
            mTvMaxBrightHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtMaxBrightness.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            return;
        }

        int min;
        try {
            min = Integer.valueOf(mEtMinBrightness.getText().toString().trim());
        } catch (Exception e) {
            min = -1;
        }
        // Example: min 80 with max 70 turns this hint red with the max-less-than-min reminder, and
        // updateMinBrightnessUI marks the min field red as well.
        if (min > max) {
            String faceSize = getString(R.string.remind_face_max_less_than_min);
            mTvMaxBrightHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mTvMaxBrightHint.setText(faceSize);
            mEtMaxBrightness.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            return;
        }

        String faceSizeSuggest = getString(R.string.face_argue_suggest_max_brightness);
        // The suggested value 210 matches the maximum brightness set by onResetClicked.
        mTvMaxBrightHint.setText(String.format(faceSizeSuggest, 210));
        mTvMaxBrightHint.setTextColor(getResources().getColor(R.color.color_normal_text));
        mEtMaxBrightness.setBackgroundResource(R.drawable.selector_engineer_bg_edit);

    }

    /**
     * Mirror of updateMaxBrightnessUI for the minimum. If max is empty or non-numeric it becomes
     * -1, so any in-range min exceeds it and this field shows the max-less-than-min reminder while
     * the max field shows its range error.
     */
    public void updateMinBrightnessUI() {
        int min;
        try {
            min = Integer.valueOf(mEtMinBrightness.getText().toString().trim());
        } catch (Exception e) {
            min = -1;
        }
        if (min < 0 || min > 255) {
            String faceSize = getString(R.string.remind_face_min_bright);
            mTvMinBrightHint.setText(String.format(faceSize, 0, 255));
            mTvMinBrightHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtMinBrightness.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            return;
        }

        int max;
        try {
            max = Integer.valueOf(mEtMaxBrightness.getText().toString().trim());
        } catch (Exception e) {
            max = -1;
        }
        if (min > max) {
            String faceSize = getString(R.string.remind_face_max_less_than_min);
            mTvMinBrightHint.setText(faceSize);
            mTvMinBrightHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtMinBrightness.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
            return;
        }
        String faceSizeSuggest = getString(R.string.face_argue_suggest_min_brightness);
        // The suggested value 75 matches the minimum brightness set by onResetClicked.
        mTvMinBrightHint.setText(String.format(faceSizeSuggest, 75));
        mTvMinBrightHint.setTextColor(getResources().getColor(R.color.color_normal_text));
        mEtMinBrightness.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
    }

    public void updateSTDBrightnessUI(boolean valid) {

        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_std);
            // The suggestion 80 matches the deviation value that onResetClicked restores.
            mStdHint.setText(String.format(faceSizeSuggest, 80));
            mStdHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtStd.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_std);
            mStdHint.setText(String.format(faceSize, 0, 100));
            mStdHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtStd.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);

        }

    }

    public void updateBlurUI(boolean valid) {
        // The suggestion 0.5 matches the blurriness text set by onResetClicked.
        final float BLURRINESS_EXTRA = 0.5f;
        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_blurriness);
            mBlurHint.setText(String.format(faceSizeSuggest, BLURRINESS_EXTRA));
            mBlurHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtBlurriness.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_blur);
            mBlurHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));

            // The range shown, 0.01 to 1.0, mirrors checkBlurValid and the blurriness check in
            // onViewClicked.
            mBlurHint.setText(String.format(faceSize, 0.01, 1.0));
            mEtBlurriness.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }
    }

    public void updateLiveUI(boolean valid) {

        if (valid) {
            // The valid liveness hint is a fixed string resource with no formatted number, unlike
            // the other suggestions.
            mTvLiveHint.setText(R.string.face_argue_suggest_liveness_threshold);
            mTvLiveHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mEtLiveThreshold.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_live);
            mTvLiveHint.setText(String.format(faceSize, 0.0, 1.0));
            mTvLiveHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mEtLiveThreshold.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);
        }
    }

    public void updateSearchUI(boolean valid) {
        // The suggestion 80 matches the search threshold that onResetClicked restores.
        final int FACE_EXTRA_SIZE = 80;
        if (valid) {
            String faceSizeSuggest = getString(R.string.face_argue_suggest_search);
            mTvSearchHint.setText(String.format(faceSizeSuggest, FACE_EXTRA_SIZE));
            mTvSearchHint.setTextColor(getResources().getColor(R.color.color_normal_text));
            mETSearchThreshold.setBackgroundResource(R.drawable.selector_engineer_bg_edit);
        } else {
            String faceSize = getString(R.string.remind_face_search);
            mTvSearchHint.setText(String.format(faceSize, 0, 100));
            mTvSearchHint.setTextColor(getResources().getColor(R.color.engineer_bg_edit_red));
            mETSearchThreshold.setBackgroundResource(R.drawable.shape_bg_edit_red_hollow);

        }

    }

    /**
     * Watcher for the two brightness fields. After any edit both hints are recomputed, because
     * changing one bound can make the other field valid or invalid.
     */
    private TextWatcher mBrightnessOnInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getActivity() != null && getActivity() instanceof EngineerActivity) {
                ((EngineerActivity) getActivity()).resetTouchEventHandler();
            }
            onChanged();
            updateMaxBrightnessUI();
            updateMinBrightnessUI();
        }
    };

    /**
     * Shows or hides the four liveness-related views with the switch. Turning it off discards
     * unsaved tone, method and threshold choices by reloading them from GlobalVariable and
     * AbstractFaceConfig. In both directions the threshold field is refilled from
     * AbstractFaceConfig.sLivenessThreshold2, which fires mOnInputWatcher.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mLayoutLivenessThreshold.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mTvLiveHint.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mRLNonlivingLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mRLNonlivingMethodLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                mSelectedTonePosition = GlobalVariable.sNonLivingTone;
                mLivenessThreshold2 = Double.valueOf(AbstractFaceConfig.sLivenessThreshold2);
                mSelectedLivingMethodPosition = GlobalVariable.sLiveMethod;
            }
            // Runs for both states so the labels always show the current positions, including any
            // just restored above.
            mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
            mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
            mEtLiveThreshold.setText(AbstractFaceConfig.sLivenessThreshold2);
            onChanged();
        }
    };

    /**
     * Writes the snapshot back into the inputs. Each setText fires its watcher, so the hints and
     * the save button are recomputed for the restored values.
     */
    @Override
    protected void onDoorFragmentShow() {
        super.onDoorFragmentShow();
        mEtSize.setText(String.valueOf(mSize));
        mEtYaw.setText(String.valueOf(mYaw));
        mEtPitch.setText(String.valueOf(mPitch));
        mEtRoll.setText(String.valueOf(mRoll));
        mEtBlurriness.setText(String.valueOf(mBlurriness2));
        mEtStd.setText(String.valueOf(mStd));
        mEtMaxBrightness.setText(String.valueOf(mMaxBrightness));
        mEtMinBrightness.setText(String.valueOf(mMinBrightness));
        mEtLiveThreshold.setText(String.valueOf(mLivenessThreshold2));
        mSwitchLivenessEnable.setChecked(mLivenssEnable);
        mETSearchThreshold.setText(String.valueOf(mSearchThreshold));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_engineer_face_argument;
    }

    @Override
    protected void initInject() {

    }

    /**
     * Reloads the snapshot from the shared config statics and global positions, so edits that were
     * never saved are lost and the next onDoorFragmentShow refills the fields from saved values.
     * The null checks skip label updates while the string arrays have not been loaded by init.
     */
    @Override
    protected void onDoorFragmentHidden() {
        super.onDoorFragmentHidden();
        mSize = AbstractFaceConfig.sMinFaceSize;
        mYaw = AbstractFaceConfig.sMaxFaceYawPositive;
        mPitch = AbstractFaceConfig.sMaxFacePitchPositive;
        mRoll = AbstractFaceConfig.sMaxFaceRoll;
        mBlurriness2 = Double.valueOf(AbstractFaceConfig.sDefaultBlurriness);
        mStd = AbstractFaceConfig.sMaxStdDeviation;
        mMaxBrightness = AbstractFaceConfig.sMaxBrightness;
        mMinBrightness = AbstractFaceConfig.sMinBrightness;
        mLivenessThreshold2 = Double.valueOf(AbstractFaceConfig.sLivenessThreshold2);
        mLivenssEnable = AbstractFaceConfig.sLivenessEnable;
        mSearchThreshold = AbstractFaceConfig.sSearchThreshold;
        mSelectedLivingMethodPosition = GlobalVariable.sLiveMethod;
        mSelectedTonePosition = GlobalVariable.sNonLivingTone;
        if (mOpenDoorToneStrings != null) {
            mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
        }
        if (mLivingMethodStrings != null) {
            mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
        }
    }

    /**
     * Save handler. It checks in order: required fields are non-empty, all text parses (one
     * NumberFormatException shows a single invalid-symbol toast), then each range. The first
     * failure focuses the field, shows a toast and stops, so nothing is written unless every check
     * passes.
     */
    @OnClick(R.id.btn_next)
    public void onViewClicked(View view) {
        int size;
        int yaw;
        int pitch;
        int roll;
        double blurriness;
        int std;
        int maxBrightness;
        int minBrightness;
        double liveness;
        int search;
        boolean livenssEnable;
        if (TextUtils.isEmpty(mEtSize.getText())) {
            mEtSize.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_size_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtYaw.getText())) {
            mEtYaw.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_yaw_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtPitch.getText())) {
            mEtPitch.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_pitch_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtRoll.getText())) {
            mEtRoll.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_roll_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtMaxBrightness.getText())) {
            mEtMaxBrightness.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_max_brightness_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtMinBrightness.getText())) {
            mEtMinBrightness.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_min_brightness_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtBlurriness.getText())) {
            mEtBlurriness.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_blur_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(mEtStd.getText())) {
            mEtStd.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_std_brightness_cannot_be_empty));
            return;
        }
        // Emptiness of the search and liveness fields is checked only while the EditText itself
        // reports VISIBLE; the other fields are always required.
        if (mETSearchThreshold.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mETSearchThreshold.getText())) {
            mETSearchThreshold.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_search_cannot_be_empty));
            return;
        }

        if (mEtLiveThreshold.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtLiveThreshold.getText())) {
            mEtLiveThreshold.requestFocus();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_live_cannot_be_empty));
            return;
        }
        try {
            size = Integer.valueOf(mEtSize.getText().toString().trim());
            yaw = Integer.valueOf(mEtYaw.getText().toString().trim());
            pitch = Integer.valueOf(mEtPitch.getText().toString().trim());
            roll = Integer.valueOf(mEtRoll.getText().toString().trim());
            blurriness = Double.valueOf(mEtBlurriness.getText().toString().trim());
            std = Integer.valueOf(mEtStd.getText().toString().trim());
            maxBrightness = Integer.valueOf(mEtMaxBrightness.getText().toString().trim());
            minBrightness = Integer.valueOf(mEtMinBrightness.getText().toString().trim());
            // The liveness text and the search text are both parsed even when liveness is off or
            // search is not in use, so each must still hold a number.
            liveness = Double.valueOf(mEtLiveThreshold.getText().toString().trim());
            livenssEnable = mSwitchLivenessEnable.isChecked();
            search = Integer.valueOf(mETSearchThreshold.getText().toString().trim());

        } catch (NumberFormatException e) {
            e.fillInStackTrace();
            ToastUtil.show(DoorApplication.getInstance().getString(R.string.remind_face_invalid_symbol));
            return;
        }
        if (size >= 40 && size <= 200) {
        } else {
            mEtSize.requestFocus();
            String faceSize = getString(R.string.remind_face_size);
            ToastUtil.show(String.format(faceSize, 40, 200));
            return;
        }

        if (yaw >= 0 && yaw <= 40) {
        } else {
            mEtYaw.requestFocus();
            String yawFaceTips = getString(R.string.remind_face_yaw);
            ToastUtil.show(String.format(yawFaceTips, 0, 40));
            return;
        }

        if (pitch >= 0 && pitch <= 40) {
        } else {
            mEtPitch.requestFocus();
            String pitchFaceTips = getString(R.string.remind_face_pitch);
            ToastUtil.show(String.format(pitchFaceTips, 0, 40));
            return;
        }

        if (roll >= 0 && roll <= 40) {
        } else {
            mEtRoll.requestFocus();
            String rollFaceTips = getString(R.string.remind_face_roll);
            ToastUtil.show(String.format(rollFaceTips, 0, 40));
            return;
        }

        if (maxBrightness >= 0 && maxBrightness <= 255) {
        } else {
            mEtMaxBrightness.requestFocus();
            String minBrightTips = getString(R.string.remind_face_max_bright);
            ToastUtil.show(String.format(minBrightTips, 0, 255));
            return;
        }

        if (minBrightness >= 0 && minBrightness <= 255) {
        } else {
            mEtMinBrightness.requestFocus();
            String maxBrightTips = getString(R.string.remind_face_min_bright);
            ToastUtil.show(String.format(maxBrightTips, 0, 255));
            return;
        }

        // Cross-field rule: minimum brightness may equal but not exceed the maximum; for example,
        // 75 to 210 passes and 80 to 70 fails.
        if (minBrightness <= maxBrightness) {

        } else {
            mEtMinBrightness.requestFocus();
            String maxBrightTips = getString(R.string.remind_face_max_less_than_min);
            ToastUtil.show(maxBrightTips);
            return;
        }

        if (std >= 0 && std <= 100) {
        } else {
            mEtStd.requestFocus();
            String stdTips = getString(R.string.remind_face_std);
            ToastUtil.show(String.format(stdTips, 0, 100));
            return;
        }

        if (blurriness < 0.01 || blurriness > 1) {
            mEtBlurriness.requestFocus();
            String blurTips = getString(R.string.remind_face_blur);
            ToastUtil.show(String.format(blurTips, 0.01, 1.0));
            return;
        }
        if (search < 0 || search > 100) {
            mETSearchThreshold.requestFocus();
            String stdTips = getString(R.string.remind_face_search);
            ToastUtil.show(String.format(stdTips, 0, 100));
            return;
        }

        // The liveness threshold is range-checked only when the switch is on; otherwise any
        // parsable value is accepted and saved.
        if (livenssEnable) {

            if (liveness < 0 || liveness > 1) {
                mEtLiveThreshold.requestFocus();
                String liveTips = getString(R.string.remind_face_live);
                ToastUtil.show(String.format(liveTips, 0.0, 1.0));
                return;
            }
        }

        // Publishes the validated values into the shared static config. Yaw and pitch are saved as
        // symmetric limits, so an input of 30 sets +30 and -30.
        AbstractFaceConfig.sMinFaceSize = size;
        AbstractFaceConfig.sMaxFaceYawPositive = yaw;
        AbstractFaceConfig.sMaxFaceYawNegative = -yaw;
        AbstractFaceConfig.sMaxFacePitchPositive = pitch;
        AbstractFaceConfig.sMaxFacePitchNegative = -pitch;
        AbstractFaceConfig.sMaxFaceRoll = roll;
        AbstractFaceConfig.sDefaultBlurriness = String.valueOf(blurriness);
        AbstractFaceConfig.sMaxStdDeviation = std;
        AbstractFaceConfig.sMaxBrightness = maxBrightness;
        AbstractFaceConfig.sMinBrightness = minBrightness;
        AbstractFaceConfig.sLivenessThreshold2 = String.valueOf(liveness);
        AbstractFaceConfig.sLivenessEnable = livenssEnable;
        AbstractFaceConfig.sSearchThreshold = search;

        // Commits the popup choices so that isChanged and the hidden or unchecked handlers treat
        // them as saved.
        GlobalVariable.sNonLivingTone = mSelectedTonePosition;
        GlobalVariable.sLiveMethod = mSelectedLivingMethodPosition;
        // Refreshes the snapshot so that the onChanged call below sees no difference and disables
        // the save button.
        mSize = size;
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
        mBlurriness2 = blurriness;
        mStd = std;
        mMaxBrightness = maxBrightness;
        mMinBrightness = minBrightness;
        mLivenssEnable = livenssEnable;
        mLivenessThreshold2 = liveness;
        mSearchThreshold = search;
        mSharePreferenceHelper.setIntValue("min_face_size", size);
        mSharePreferenceHelper.setIntValue("min_face_yaw", yaw);
        mSharePreferenceHelper.setIntValue("min_face_pitch", pitch);
        mSharePreferenceHelper.setIntValue("max_face_roll", roll);

        // Blurriness and liveness are stored as floats, so the double is narrowed; 0.5 round-trips
        // exactly.
        mSharePreferenceHelper.setFloatValue("min_face_blurriness2", (float) blurriness);

        mSharePreferenceHelper.setIntValue("max_std_deviation", std);

        mSharePreferenceHelper.setIntValue("max_brightness", maxBrightness);
        mSharePreferenceHelper.setIntValue("min_brightness", minBrightness);
        mSharePreferenceHelper.setIntValue("search_threshold", search);

        mSharePreferenceHelper.setBoolValue("liveness_enable", livenssEnable);
        mSharePreferenceHelper.setFloatValue("liveness_threshold2", (float) liveness);

        mSharePreferenceHelper.setIntValue("nonliving_tone", GlobalVariable.sNonLivingTone);
        mSharePreferenceHelper.setIntValue("nonliving_method", GlobalVariable.sLiveMethod);
        //发送阈值变更事件
        EventBusUtil.post(new ThresholdChangeEvent());
        ToastUtil.show(R.string.setting_save_success);
        // Runs after both the snapshot and GlobalVariable are updated, so isChanged now returns
        // false.
        onChanged();

        // The change timestamp is set before the upload request.
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
        RemoteParamsSettingManager.getInstance().uploadLocalParams();

    }

    /**
     * Fills the inputs with default values (70, 30, 30, 30, 0.5, 80, 210, 75, 80, tone 0, method
     * 1, the default liveness threshold) without saving. Each setText fires a watcher, so the save
     * button turns on when the defaults differ from the snapshot; nothing is persisted until
     * onViewClicked, although the change timestamp is updated here.
     */
    @OnClick(R.id.tv_reset)
    public void onResetClicked(View view) {
        mEtSize.setText(String.valueOf(70));
        mEtYaw.setText(String.valueOf(30));
        mEtPitch.setText(String.valueOf(30));
        mEtRoll.setText(String.valueOf(30));
        mEtBlurriness.setText("0.5");
        mEtStd.setText(String.valueOf(80));
        mEtMaxBrightness.setText(String.valueOf(210));
        mEtMinBrightness.setText(String.valueOf(75));
        // If the switch was on, unchecking it fires mOnCheckedChangeListener, which reloads the
        // tone and method positions and the threshold text. The assignments below run after it, so
        // the defaults written here win.
        mSwitchLivenessEnable.setChecked(false);
        mETSearchThreshold.setText(String.valueOf(80));
        mSelectedTonePosition = 0;
        mNonLivingTone.setText(mOpenDoorToneStrings[mSelectedTonePosition]);
        mSelectedLivingMethodPosition = 1;
        mTvNonLivingMethod.setText(mLivingMethodStrings[mSelectedLivingMethodPosition]);
        mEtLiveThreshold.setText(AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD2);

        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
        onChanged();
        ToastUtil.show(R.string.reset_success);
    }

    /**
     * Null check on the save button, which is read before other bound views are used.
     */
    private void onChanged() {
        if (mSaveBtn != null) {
            mSaveBtn.setEnabled(isChanged());
        }
    }

    /**
     * 该工程模式人脸参数与本地存储的参数对比，判断是否被修改
     *
     * @return true 不相等，有修改，false没有修改
     */
    public boolean isChanged() {
        // Parses every input afresh. Any parse failure, such as an empty or non-numeric field,
        // counts as a change, so the save button is enabled and onViewClicked reports the problem.
        // Values are compared exactly, for example "0.50" parses to 0.5 and equals a snapshot of
        // 0.5. The tone and method positions are compared with GlobalVariable, and only while the
        // switch is on.
        int size;
        int yaw;
        int pitch;
        int roll;
        double blurriness;
        int std;
        int maxBrightness;
        int minBrightness;
        double liveness;
        int search;
        boolean livenssEnable;
        int nonlivingPosition = mSelectedTonePosition;
        int nonlivingMethodPosition = mSelectedLivingMethodPosition;
        try {
            size = Integer.valueOf(mEtSize.getText().toString().trim());
            yaw = Integer.valueOf(mEtYaw.getText().toString().trim());
            pitch = Integer.valueOf(mEtPitch.getText().toString().trim());
            roll = Integer.valueOf(mEtRoll.getText().toString().trim());
            blurriness = Double.valueOf(mEtBlurriness.getText().toString().trim());
            std = Integer.valueOf(mEtStd.getText().toString().trim());
            maxBrightness = Integer.valueOf(mEtMaxBrightness.getText().toString().trim());
            minBrightness = Integer.valueOf(mEtMinBrightness.getText().toString().trim());
            search = Integer.valueOf(mETSearchThreshold.getText().toString().trim());
            livenssEnable = mSwitchLivenessEnable.isChecked();
            liveness = Double.valueOf(mEtLiveThreshold.getText().toString().trim());
        } catch (Exception e) {
            e.fillInStackTrace();
            return true;
        }
        return !(mSize == size && mYaw == yaw && mPitch == pitch && mRoll == roll
                && mBlurriness2 == blurriness && mStd == std && mMaxBrightness == maxBrightness
                && mMinBrightness == minBrightness && mLivenessThreshold2 == liveness
                && mLivenssEnable == livenssEnable && mSearchThreshold == search) ||
                (livenssEnable && GlobalVariable.sNonLivingTone != nonlivingPosition) ||
                (livenssEnable && GlobalVariable.sLiveMethod != nonlivingMethodPosition);
    }

}
