/*
 * Reacts to a broadcast by asking the application's command manager to rebuild its timer tasks, so
 * time-based restrictions follow the new clock; failures are caught and printed.
 */
package com.megvii.alibaba.door.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.util.LogUtils;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("TimeChangedReceiver", "时间修改");

        /**
         * 时间发生变化 重新切换时间限制
         */
        try {
            DoorApplication.getAppComponent().commandManager().initTimerTask();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
