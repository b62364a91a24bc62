/*
 * Drives an engineering diagnostics screen. It shows the device IP, MAC, token, app and ROM
 * versions, build time, relay and detection status, and OTA update progress, and lets the user
 * open the door, start an update and toggle two display flags. init() dereferences the bound view
 * fields, so it depends on binding having already run. The presenter pushes values back through
 * the public setters. The two switches write static flags in AbstractFaceConfig that the whole
 * process reads, and they also persist them through the presenter. setOTARemindText turns each
 * UpdateEvent's task state into a remind text, a text colour, a button label and a button
 * background.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.BaseDoorFragment;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.event.UpdateEvent;
import com.megvii.alibaba.door.data.manager.UpdateManager;
import com.megvii.alibaba.door.data.remote.response.OTAHeartBeatResponse;
import com.megvii.alibaba.door.presenter.EngineeringLogPresenter;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.DebouncingOnClickListener;
import com.megvii.alibaba.door.util.LogUtils;

/**
 * The type argument makes the inherited mPresenter an EngineeringLogPresenter, which is what both
 * listeners and onNetworkConnected call into.
 */
public class EngineeringLogFragment extends BaseDoorFragment<EngineeringLogPresenter> {

    private static final String TAG = "EngineeringLogFragment";
    @BindView(R.id.tv_my_ip)
    TextView mTvMyIp;
    @BindView(R.id.tv_my_token)
    TextView mTvTokenInfo;
    @BindView(R.id.tv_version_code)
    TextView mTvVersionCode;
    @BindView(R.id.tv_rom_version)
    TextView mTvRomVersion;
    @BindView(R.id.tv_build_time)
    TextView mTvBuildTime;
    @BindView(R.id.tv_relay_status)
    TextView mTvRelayStatus;
    @BindView(R.id.tv_det_status)
    TextView mTvDetStatus;
    @BindView(R.id.btn_open_door)
    Button mBtnOpenDoor;
    @BindView(R.id.switch_icon)
    SwitchCompat mSwitchIcon;
    @BindView(R.id.switch_track)
    SwitchCompat mSwitchTrack;
    @BindView(R.id.tv_mac_log_fragment)
    TextView mTvMyMac;
    /**
     * This is typed as TextView rather than Button; the click listener compares it by reference,
     * so only the layout element's type matters.
     */
    @BindView(R.id.btn_update_log_fragment)
    TextView mBtnUpdate;
    @BindView(R.id.tv_ota_remind)
    TextView mTvOTARemind;

    @Override
    protected void init() {
        // The open-door button and the update button share one listener, which tells them apart by
        // view identity.
        mBtnOpenDoor.setOnClickListener(mOnClickListener);
        // The build time is a fixed millisecond constant formatted with the application context,
        // so changing it means editing this literal.
        String mBuildTime = DateUtil.getLocalFormatTime(DoorApplication.getInstance(),
                1703934505155L);
        // TextUtils.isEmpty treats null and "" alike, so either result from the formatter falls
        // back to the hard-coded text.
        if (!TextUtils.isEmpty(mBuildTime)) {
            mTvBuildTime.setText(mBuildTime);
        } else {
            mTvBuildTime.setText("2023/12/30 19:08:25");
        }
        mTvVersionCode.setText("App:V" + "3.2.0");
        mTvRomVersion.setText("Rom:" + AppUtil.getRomVersion());
        // The switches take their state from the static config before the listeners are attached,
        // so this initial setChecked does not save the flag or bump the params change time.
        mSwitchIcon.setChecked(AbstractFaceConfig.sShowIcon);
        mSwitchTrack.setChecked(AbstractFaceConfig.sShowTrackLog);
        mSwitchIcon.setOnCheckedChangeListener(mOnCheckListener);
        mSwitchTrack.setOnCheckedChangeListener(mOnCheckListener);

        mBtnUpdate.setOnClickListener(mOnClickListener);
    }

    /**
     * The update is posted to the UI thread, so callers may be on any thread. The null check skips
     * the update once unbind has cleared the field. true shows R.string.open and false shows
     * R.string.close.
     */
    public void onRelayStatusChange(boolean onOff) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onOff) {
                    if (mTvRelayStatus != null) {
                        mTvRelayStatus.setText(DoorApplication.getInstance().getString(R.string.open));
                    }
                } else {
                    if (mTvRelayStatus != null) {
                        mTvRelayStatus.setText(DoorApplication.getInstance().getString(R.string.close));
                    }
                }
            }
        });
    }

    /**
     * There is no thread hop or null check here, so callers must be on the UI thread while the
     * views are bound; the same holds for setPadMac and setPadIp.
     */
    public void setToken(String token) {
        mTvTokenInfo.setText(token);
    }

    /**
     * Unlike the relay handler, this guards with isResumed(), so a change that arrives while the
     * fragment is paused is dropped and the label keeps its last value until the next call.
     */
    public void onDetStatusChange(boolean onOff) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onOff) {
                    if (isResumed()) {
                        mTvDetStatus.setText(DoorApplication.getInstance().getString(R.string.open));
                    }
                } else {
                    if (isResumed()) {
                        mTvDetStatus.setText(DoorApplication.getInstance().getString(R.string.close));
                    }
                }
            }
        });
    }

    /**
     * Both branches set the static flag first, so readers see the new value at once, then persist
     * it and record the params change time. Checks from any other view are ignored.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_icon:
                    AbstractFaceConfig.sShowIcon = isChecked;
                    mPresenter.saveShowIcon(isChecked);
                    mPresenter.updateParamsChangeTime();
                    break;
                case R.id.switch_track:
                    AbstractFaceConfig.sShowTrackLog = isChecked;
                    mPresenter.saveShowTrackLog(isChecked);
                    mPresenter.updateParamsChangeTime();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clicks are matched by reference against the two bound buttons. The update click goes to the
     * presenter whatever OTA state is shown, so the presenter decides whether it applies.
     */
    private DebouncingOnClickListener mOnClickListener = new DebouncingOnClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (view == mBtnOpenDoor) {
                mPresenter.openDoor();
            } else if (view == mBtnUpdate) {
                mPresenter.onUpdateBtnClick();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        // Every resume asks the UpdateManager singleton for a heartbeat right away instead of
        // waiting for its next turn.
        UpdateManager.getInstance().startHeartBeatImmediately();
    }

    @Override
    protected void onDoorFragmentHidden() {
        super.onDoorFragmentHidden();
        LogUtils.d(TAG, "onDoorFragmentHidden: ");
    }

    @Override
    protected void onDoorFragmentShow() {
        super.onDoorFragmentShow();
        LogUtils.d(TAG, "onDoorFragmentShow: ");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_engineer_log;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    public void setPadMac(String mac) {
        mTvMyMac.setText(mac);
    }

    public void setPadIp(String ip) {
        mTvMyIp.setText(ip);
    }

    /**
     * States -4, -5, -6, -8, -9 and -10 use the disable background, and every other state uses the
     * enable one. Only the drawable changes here; the button still accepts clicks. event must be
     * non-null, because it is dereferenced for logging before the switch.
     */
    public void setOTARemindText(UpdateEvent event) {
        LogUtils.d("update", "setOTARemindText: " + event.toString());
        switch (event.getUpdateTaskState()) {
            // -1 clears the remind text and restores the normal colour and the update label.
            case -1: {
                mTvOTARemind.setText("");
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            // -2 needs a response with a non-empty app version. Otherwise it shows the
            // obtain-version error in red, and the break inside the if ends the case early. A
            // version string V is appended directly after the can-upgrade text, with no separator.
            case -2: {
                OTAHeartBeatResponse response = event.getOtaHeartBeatResponse();
                if (response == null || TextUtils.isEmpty(response.getAppVersion())) {
                    mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_obtain_version_info_error));
                    mTvOTARemind.setTextColor(Color.RED);
                    mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                    mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                    break;
                }
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_app_can_upgrade) + response.getAppVersion());
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_download));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            // -3 mirrors -2 but reads the ROM version from the response and uses the ROM
            // can-upgrade text.
            case -3: {
                OTAHeartBeatResponse response = event.getOtaHeartBeatResponse();
                if (response == null || TextUtils.isEmpty(response.getRomVersion())) {
                    mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_obtain_version_info_error));
                    mTvOTARemind.setTextColor(Color.RED);
                    mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                    mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                    break;
                }
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_rom_can_upgrade)
                        + response.getRomVersion()
                );
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_download));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            // -7 does not touch the remind text, so whatever the previous state wrote stays
            // visible; it only restyles it and sets the download label.
            case -7: {
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_download));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -10: {
                mTvOTARemind.setText("");
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_checking));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_disable_check_update);
                break;
            }
            case -6: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_downloading));
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_downloading));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_disable_check_update);
                break;
            }
            // -8 renders exactly like -6.
            case -8: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_downloading));
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_downloading));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_disable_check_update);
                break;
            }
            case -9: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_download_finish));
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_wait_upgrade));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_disable_check_update);
                break;
            }
            // -5 falls through to -4, so both show the wait-download text on the label and the
            // button.
            case -5:
            case -4: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_wait_download));
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.remind_ota_wait_download));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_disable_check_update);
                break;
            }
            // -13, -12, -11, -15, -18, -14, -17 and -16 all reset the button to the update label
            // on the enable background. All except -12 colour the remind text red.
            case -13: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_upgrade_failed));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -12: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_is_new));
                mTvOTARemind.setTextColor(getResources().getColor(R.color.engineer_bg_enable_check_update));
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -11: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_file_not_exit));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -15: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_error_no_network));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -18:
            case -14: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.remind_ota_error_check_server));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -17: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.error_low_hd_space));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            case -16: {
                mTvOTARemind.setText(DoorApplication.getInstance().getString(R.string.unknown_error));
                mTvOTARemind.setTextColor(Color.RED);
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
            // Any unlisted value clears the text but never sets the colour. A red colour left by
            // an earlier error state therefore persists into later text.
            default: {
                mTvOTARemind.setText("");
                mBtnUpdate.setText(DoorApplication.getInstance().getString(R.string.text_button_update));
                mBtnUpdate.setBackgroundResource(R.drawable.bg_engineer_enable_check_update);
                break;
            }
        }
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Runs after the base class handles the connection and asks the presenter to refresh the
        // IP.
        mPresenter.updateIP();
    }
}
