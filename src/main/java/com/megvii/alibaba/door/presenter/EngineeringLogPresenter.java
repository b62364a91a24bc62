/*
 * Presenter for the engineering log screen. On attach it registers a door-status listener with
 * CommandManager, fills in the Ethernet MAC, IP and device token, and subscribes to EventBus for
 * UpdateEvent. detachView removes both the listener and the subscription. Button handlers save
 * display flags, open the door, reboot, or drive UpdateManager according to its current task
 * state.
 */
package com.megvii.alibaba.door.presenter;

import android.content.Context;

import com.megvii.alibaba.door.core.BaseDoorPresenter;
import com.megvii.alibaba.door.data.event.UpdateEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager;
import com.megvii.alibaba.door.data.manager.UpdateManager;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;
import com.megvii.alibaba.door.util.ActivityUtil;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.door.util.LogUtils;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EngineeringLogPresenter extends BaseDoorPresenter<EngineeringLogFragment> {
    private final static String TAG = "EngineeringLogPresenter";
    
    private SharePreferenceHelper mSharePreferenceHelper;
    private CommandManager mCommandManager;

    /**
     * Forwards relay and det status changes only while the fragment is attached and visible.
     * Changes that arrive while it is hidden are dropped, not queued.
     */
    private CommandManager.DoorStatusListener mDoorStatusListener = new CommandManager.DoorStatusListener() {
        @Override
        public void onRelayStatusChange(boolean status) {
            if (mView != null && !mView.isHidden()) {
                mView.onRelayStatusChange(status);
            }
        }

        @Override
        public void onDetStatusChange(boolean status) {
            if (mView != null && !mView.isHidden()) {
                mView.onDetStatusChange(status);
            }
        }
    };

    @Inject
    EngineeringLogPresenter(SharePreferenceHelper sharePreferenceHelper, CommandManager commandManager) {
        mSharePreferenceHelper = sharePreferenceHelper;
        mCommandManager = commandManager;
    }

    @Override
    public void attachView(EngineeringLogFragment fragment, Context context) {
        super.attachView(fragment, context);

        // Registered before the view is filled. detachView sets it back to null so CommandManager
        // stops calling into this presenter.
        mCommandManager.setDoorStatusListener(mDoorStatusListener);

        String mac = IPUtil.getEthernetMac();
        LogUtils.d(TAG, mac);
        mView.setPadMac(mac);
        updateIP();
        mView.setToken(AppUtil.getDeviceToken());
        // Subscribes the @Subscribe method below. detachView must unregister, or EventBus keeps
        // delivering events to this presenter.
        EventBusUtil.register(this);
    }

    /**
     * Reads the IP from mContext on each call. It runs on attach and again on every onShow, so the
     * shown address stays current after the screen is hidden and shown again.
     */
    public void updateIP() {
        String ipAddress = IPUtil.getIP2(mContext);
        LogUtils.d(TAG, ipAddress);
        mView.setPadIp(ipAddress);
    }

    @Override
    public void onShow() {
        super.onShow();
        updateIP();
    }

    @Override
    public void detachView() {
        // Undoes what attachView set up before the base class detaches the view.
        EventBusUtil.unregister(this);
        mCommandManager.setDoorStatusListener(null);
        super.detachView();
    }

    public void saveShowIcon(boolean isShowDoorIcon) {
        mSharePreferenceHelper.setBoolValue(
                "show_default_icon", isShowDoorIcon);
    }

    public void saveShowTrackLog(boolean isShow) {
        mSharePreferenceHelper.setBoolValue(
                "show_track_log", isShow);
    }

    public void updateParamsChangeTime() {
        RemoteParamsSettingManager.getInstance().updateParamsChangeTimestamp(System.currentTimeMillis());
    }

    public void openDoor() {
        mCommandManager.openDoorTS();
    }

    /**
     * Delivered on the main thread because it writes to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStatus(UpdateEvent event) {
        mView.setOTARemindText(event);
    }

    public void rebootDevices() {
        mCommandManager.rebootDoor();
    }

    /**
     * Ignored when ActivityUtil.canClick rejects the click. States -3 and -2 request a fresh
     * update check. States -1 and -11 through -18 restart the heartbeat immediately with argument
     * 0. Any other state does nothing.
     */
    public void onUpdateBtnClick() {
        if (ActivityUtil.canClick()) {
            UpdateManager updateManager = UpdateManager.getInstance();
            LogUtils.d(TAG, "onUpdateBtnClick: code=" + updateManager.getUpdateTaskState());
            switch (updateManager.getUpdateTaskState()) {
                case -3:
                    updateManager.applyForCheckUpdate();
                    break;

                case -2:
                    updateManager.applyForCheckUpdate();
                    break;

                case -15:
                case -16:
                case -18:
                    updateManager.startHeartBeatImmediately(0);
                    break;

                case -1:
                case -11:
                case -12:
                    updateManager.startHeartBeatImmediately(0);
                    break;

                case -13:
                case -17:
                    updateManager.startHeartBeatImmediately(0);
                    break;

                case -14: {
                    updateManager.startHeartBeatImmediately(0);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
