/*
 * A fragment for the engineering account screen. It shows device status (mode, network, last
 * feature sync, authorisation, login info), edits a saved system address, toggles a debug flag,
 * picks a group-recognition type from a popup list, opens password and record-host screens, and
 * logs out. init runs once the views are bound: it registers for EventBus events, fills the status
 * rows, wires the address watcher and debug spinner, builds the popup, and then shades the rows.
 * Most state is read from static globals in GlobalVariable, AbstractFaceConfig and TsGlobal. The
 * presenter receives the chosen recognition type and the logout request. The public update methods
 * each refresh a single row.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.event.AuthStatusEvent;
import com.megvii.alibaba.door.presenter.EngineeringAccountPresenter;
import com.megvii.alibaba.door.tsiai.TsConfigUtil;
import com.megvii.alibaba.door.tsiai.TsGlobal;
import com.megvii.alibaba.door.ui.activity.EngineerChangePwdActivity;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.ui.activity.RecordHostSettingActivity;
import com.megvii.alibaba.door.ui.adapter.SelectArrayAdapter;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.DoorTextWatcher;
import com.megvii.alibaba.door.util.EventBusUtil;

import megvii.facepass.auth.FacePassAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EngineeringAccountFragment extends BaseDoorFragment<EngineeringAccountPresenter> {
    /**
     * Labels for the debug spinner. Index 0 means off and index 1 means on, and the spinner
     * listener decides by comparing the chosen label with the second entry.
     */
    private static final String[] _IS_Debug = {"关闭", "开启"};
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.tv_host)
    TextView mTvHost;
    @BindView(R.id.tv_group_size)
    TextView mTvGroupSize;
    @BindView(R.id.tv_feature_sync_time)
    TextView mTvFeatureSyncTime;
    @BindView(R.id.tv_network_status)
    TextView mTvNetworkStatus;
    @BindView(R.id.tv_mode)
    TextView mTvMode;
    @BindView(R.id.tv_auth_status)
    TextView mAuthStatusTv;
    @BindView(R.id.Spinner_IS_DEBUG)
    Spinner Spinner_IS_DEBUG;
    @BindView(R.id.et_TsSystemAddr)
    EditText et_TsSystemAddr;
    @BindView(R.id.spinner_group_recognize)
    TextView mSpinnerGroupRecognizeMethod;
    @BindView(R.id.iv_triangle)
    ImageView mIvOpenMethodDownMenu;
    @BindView(R.id.tv_recognize_record_host_setting)
    TextView mTvRecordHostSetting;
    @BindView(R.id.rl_layout_group_recognize)
    RelativeLayout mRLSpinner;
    @BindView(R.id.ll_recognize_record_host_setting)
    LinearLayout mLLRecordHostSetting;
    @BindView(R.id.ll_account_setting)
    LinearLayout mLLAccountSetting;
    @BindView(R.id.tv_change_pwd)
    TextView mTvChangePwd;
    private PopupWindow mPopupGroupRecognizeWindow;
    private String[] mOpenGroupRecognizeStrings;
    private SelectArrayAdapter<CharSequence> mOpenGroupSelectAdapter;
    /**
     * Index into mOpenGroupRecognizeStrings. It is seeded from GlobalVariable.sGroupRecognizeType
     * in init and on every show, and changed locally when a popup row is tapped.
     */
    private int mSelectedGroupRecognizePosition;
    private DoorTextWatcher TsSystemAddrTextWatcher = new DoorTextWatcher() {
        @Override
        public void onEditViewChange(CharSequence s, int start, int before, int count) {
            String TsSystemAddr = et_TsSystemAddr.getText().toString().trim().replace("http://", "");
            TsConfigUtil.SetConfigValue("TSCONFIG_TsSystemAddr", TsSystemAddr);
            TsGlobal._TsSystemAddr = TsSystemAddr;
        }
    };

    @Override
    protected void init() {
        // Needed for authStatusChange to receive events; onDestroy undoes it.
        EventBusUtil.register(this);
        updateMode();
        updateNetworkStatus();
        updateGroupSyncTime();
        updateRecognizeHostSettingView();

        // The saved address is written into the field before the watcher is attached on the next
        // line, so loading it does not immediately save it back.
        et_TsSystemAddr.setText(TsConfigUtil.GetConfigValue("TSCONFIG_TsSystemAddr"));
        et_TsSystemAddr.addTextChangedListener(TsSystemAddrTextWatcher);
        ArrayAdapter<String> adapter_IsDebug = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner_tone, _IS_Debug);
        adapter_IsDebug.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
        Spinner_IS_DEBUG.setAdapter(adapter_IsDebug);
        Spinner_IS_DEBUG.setOnItemSelectedListener(new SpinnerSelectedListener_IsDebug());
        // The spinner starts on the current TsGlobal flag: true selects index 1 ("on") and false
        // selects index 0.
        if (TsGlobal._IS_DEBUG){
            Spinner_IS_DEBUG.setSelection(1, true);
        }else{
            Spinner_IS_DEBUG.setSelection(0, true);
        }

        // The recognition-type row appears only in face mode 1, the same condition
        // updateRecognizeHostSettingView uses for the record-host row.
        if(AbstractFaceConfig.sFaceMode == 1){
            mRLSpinner.setVisibility(View.VISIBLE);
        }else {
            mRLSpinner.setVisibility(View.GONE);
        }
        // The strings and the index must both be set before initOpenDoorMethodPopupMenu, which
        // indexes the array with that position to label the field.
        mOpenGroupRecognizeStrings = getResources().getStringArray(R.array.group_recognize_mode);
        mSelectedGroupRecognizePosition = GlobalVariable.sGroupRecognizeType;
        initOpenDoorMethodPopupMenu();
        mSpinnerGroupRecognizeMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenDoorMethodMenu();

                mIvOpenMethodDownMenu.setSelected(true);
            }
        });
        // Runs last, so every visibility change above is already in place when the rows are
        // striped.
        updateBackground();
    }

    /**
     * Stripes the rows of the account settings list. visibleCount counts the visible children seen
     * so far, including the current one, and an odd count gets the tinted background. Example:
     * visible A gets count 1 and is tinted; hidden B keeps count 1; visible C gets count 2 and is
     * transparent. Visible rows therefore alternate whatever hidden rows lie between them.
     */
    private void updateBackground() {
        int childCount = mLLAccountSetting.getChildCount();
        int visibleCount = 0;
        for (int index = 0; index < childCount; index++) {

            View view = mLLAccountSetting.getChildAt(index);
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    visibleCount++;
                }
                if (visibleCount % 2 == 0) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    view.setBackgroundResource(R.color.engineer_account_bg);
                }

            }
        }

    }

    private void initOpenDoorMethodPopupMenu() {
        // The popup and its adapter are built only on the first call. Later calls just re-apply
        // the label and highlight.
        if (mPopupGroupRecognizeWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_down, null);
            view.setBackgroundResource(R.drawable.shape_bg_edit_white);
            ListView lv = (ListView) view.findViewById(R.id.lv_menu);
            mPopupGroupRecognizeWindow = new PopupWindow(getActivity());
            mPopupGroupRecognizeWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_px128));
            // This width is only a starting value; showOpenDoorMethodMenu resets it to the anchor
            // field's width each time it opens the popup.
            mPopupGroupRecognizeWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_px166));
            mPopupGroupRecognizeWindow.setContentView(view);
            // The content view's own white shape, set above, is the visible background.
            mPopupGroupRecognizeWindow.setBackgroundDrawable(null);
            // Clears the triangle's selected state however the popup closes, matching the
            // setSelected(true) done when the field is tapped.
            mPopupGroupRecognizeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    mIvOpenMethodDownMenu.setSelected(false);
                }
            });
            // The row layout must be a TextView, because SelectArrayAdapter casts each row view to
            // TextView to colour it.
            mOpenGroupSelectAdapter = new SelectArrayAdapter<CharSequence>(getActivity(), R.layout.layout_spinner_tone);
            mOpenGroupSelectAdapter.setDropDownViewResource(R.layout.layout_spinner_mode_drop_down);
            for (int index = 0; index < mOpenGroupRecognizeStrings.length; index++) {
                mOpenGroupSelectAdapter.add(mOpenGroupRecognizeStrings[index]);
            }
            // The stored type must be a valid index into the array. Here an out-of-range value
            // throws out of init, whereas updateGroupRecognizeSpinner catches the same case.
            mSpinnerGroupRecognizeMethod.setText(mOpenGroupRecognizeStrings[mSelectedGroupRecognizePosition]);
            mOpenGroupSelectAdapter.setSelectedPosition(mSelectedGroupRecognizePosition);
            lv.setAdapter(mOpenGroupSelectAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedGroupRecognizePosition = position;
                    mSpinnerGroupRecognizeMethod.setText(mOpenGroupSelectAdapter.getItem(position));
                    mIvOpenMethodDownMenu.setSelected(false);
                    mOpenGroupSelectAdapter.setSelectedPosition(position);
                    mPopupGroupRecognizeWindow.dismiss();
                    if (position == 0) {
                        mPresenter.chooseGroupRecognizeType(0);
                    }
                    if (position == 1) {
                        mPresenter.chooseGroupRecognizeType(1);
                    }

                }
            });
        } else {
            updateGroupRecognizeSpinner();
        }
    }

    /**
     * Re-applies mSelectedGroupRecognizePosition to the label and the popup highlight. An index
     * outside the array, or an adapter not built yet, is caught and only logged.
     */
    public void updateGroupRecognizeSpinner() {
        try{
            mSpinnerGroupRecognizeMethod.setText(mOpenGroupRecognizeStrings[mSelectedGroupRecognizePosition]);
            mOpenGroupSelectAdapter.setSelectedPosition(mSelectedGroupRecognizePosition);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Needs the popup that init builds. It opens only when not already showing, matches the
     * field's current width, and drops a small offset below the field.
     */
    public void showOpenDoorMethodMenu() {
        if (!mPopupGroupRecognizeWindow.isShowing()) {
            mPopupGroupRecognizeWindow.setWidth(mSpinnerGroupRecognizeMethod.getWidth());
            mPopupGroupRecognizeWindow.showAsDropDown(mSpinnerGroupRecognizeMethod, 0,
                    getResources().getDimensionPixelOffset(R.dimen.dimen_px2));
        }
    }

    /**
     * Same face-mode-1 test as the recognition-type row in init.
     */
    private void updateRecognizeHostSettingView() {
        if (1 == AbstractFaceConfig.sFaceMode) {
            mLLRecordHostSetting.setVisibility(View.VISIBLE);
        } else {
            mLLRecordHostSetting.setVisibility(View.GONE);
        }
    }

    public void setLoginInfo(String host, String account) {
        mTvHost.setText(host);
        mTvAccount.setText(account);
    }

    /**
     * Any exception while setting the text is only logged.
     */
    public void updateGroupSize(String groupSize) {
        try {
            mTvGroupSize.setText(groupSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each time the fragment is shown, the local index is replaced with the global type, so the
     * label and highlight follow GlobalVariable rather than an earlier local tap.
     */
    @Override
    protected void onDoorFragmentShow() {
        super.onDoorFragmentShow();
        mSelectedGroupRecognizePosition = GlobalVariable.sGroupRecognizeType;
        updateGroupRecognizeSpinner();

    }

    /**
     * The time is formatted first, even for -1. A value of -1 or an empty formatted string shows
     * "N/A".
     */
    public void updateGroupSyncTime() {
        String text = DateUtil.getLocalFormatTime(DoorApplication.getInstance(), GlobalVariable.sFeatureLastSyncTime);
        if (GlobalVariable.sFeatureLastSyncTime == -1 || TextUtils.isEmpty(text)) {
            text = "N/A";
        }
        mTvFeatureSyncTime.setText(text);
    }

    /**
     * The text and the colour are chosen from the same flag, so they always agree. A missing
     * resource is caught and leaves the row unchanged.
     */
    public void updateNetworkStatus() {
        try {
            String networkStatus;
            if (GlobalVariable.sNetworkStatus) {
                networkStatus = getResources().getString(R.string.network_status_normal);
            } else {
                networkStatus = getResources().getString(R.string.network_status_error);
            }
            int color;
            if (GlobalVariable.sNetworkStatus) {
                color = getResources().getColor(R.color.engineer_account_network_connect);
            } else {
                color = getResources().getColor(R.color.engineer_account_network_disconnect);
            }
            mTvNetworkStatus.setTextColor(color);
            mTvNetworkStatus.setText(networkStatus);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateMode() {
        // sFaceMode is used directly as an index into the mode names, so it must stay within that
        // array.
        String[] modes = getResources().getStringArray(R.array.mode);
        mTvMode.setText(modes[AbstractFaceConfig.sFaceMode]);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_engineer_account;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FacePassAuth.getAuthStatus()) {
            mAuthStatusTv.setText(getString(R.string.text_has_auth));
            mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
        } else {
            mAuthStatusTv.setText(R.string.text_auth_fail);
            mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_red));
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    @OnClick(R.id.btn_logout)
    public void onViewClicked() {
        // Asks for confirmation first. Confirming shows the host activity's progress bar before
        // onLogout; onPause or a later touch-down hides it.
        new AlertDialog.Builder(mContext).setTitle(R.string.remind_logout)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.key_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaseDoorActivity activity = getRecognizeActivity();
                        if (activity != null) {
                            activity.showProgressBar();
                        }
                        mPresenter.onLogout();
                    }
                }).create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress bar left from a logout request when the fragment pauses.
        BaseDoorActivity activity = getRecognizeActivity();
        if (activity != null) {
            activity.dismissProgressBar();
        }
    }

    /**
     * Delivered on the main thread. Codes 0, 1 and 2 map to fail, success and checking; any other
     * code leaves the row as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void authStatusChange(AuthStatusEvent authStatusEvent) {
        if (getResources() == null) {
            return;
        }
        switch (authStatusEvent.authStatus) {
            case 0:
                mAuthStatusTv.setText(R.string.text_auth_fail);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_red));
                break;
            case 1:
                mAuthStatusTv.setText(R.string.text_auth_success);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
                break;
            case 2:
                mAuthStatusTv.setText(R.string.text_auth_checking);
                mAuthStatusTv.setTextColor(getResources().getColor(R.color.color_normal_text));
                break;
        }
    }


    /**
     * Turning debug off also clears debug messages through the static RecognizeActivity.MainAct,
     * which must be set at that point. Turning it on only sets the flag.
     */
    class SpinnerSelectedListener_IsDebug implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (_IS_Debug[position].equals("开启")) {
                TsGlobal._IS_DEBUG = true;
            } else {
                TsGlobal._IS_DEBUG = false;
                RecognizeActivity.MainAct.Clear_Debug_Msg();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @OnClick(R.id.tv_change_pwd)
    public void changePwd() {
        final Activity ac = getActivity();
        // The same guard appears in all three navigation handlers: nothing starts when
        // ActivityUtil.canClick() is false or the fragment has no activity.
        if (!ActivityUtil.canClick() || ac == null) {
            return;
        }
        EngineerChangePwdActivity.startActivityForChangeEngineerPwd(ac);
    }

    @OnClick(R.id.tv_change_open_door_pwd)
    public void changeOpenDoorPwd() {
        final Activity ac = getActivity();
        if (!ActivityUtil.canClick() || ac == null) {
            return;
        }
        EngineerChangePwdActivity.startActivityForChangeOpenDoorPwd(ac);
    }

    @OnClick(R.id.tv_recognize_record_host_setting)
    public void openRecordHostSetting() {
        final Activity ac = getActivity();
        if (!ActivityUtil.canClick() || ac == null) {
            return;
        }
        RecordHostSettingActivity.actionStart(ac);
    }

    public void updateRecognizeRecordHostView(String text) {
        mTvRecordHostSetting.setText(text);
    }

    /**
     * Requires the popup built in init. A touch-down while the popup is open only closes it, and
     * returning true consumes the touch, so it reaches no view and the progress bar is untouched.
     * Otherwise a touch-down hides the progress bar before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mPopupGroupRecognizeWindow.isShowing()) {
                mPopupGroupRecognizeWindow.dismiss();
                return true;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BaseDoorActivity activity = getRecognizeActivity();
            if (activity != null) {
                activity.dismissProgressBar();
            }
        }
        return super.dispatchTouchEvent(ev);

    }

}
