/*
 * On each broadcast, compares the device IP from IPUtil with the last one this receiver saw, posts
 * an IPAddressChangeEvent on the event bus when they differ, and copies network availability into
 * GlobalVariable.sNetworkStatus.
 */
package com.megvii.alibaba.door.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.event.IPAddressChangeEvent;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private final static String TAG = "NetworkConnectChangedRe";

    /**
     * Last IP seen by this receiver instance; it starts empty, so the first broadcast posts an
     * event unless the lookup also gives an empty string.
     */
    private String IP = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.d(TAG, "IP is changed !");
        if (!IP.equals(IPUtil.getIP(context))) {
            IP = IPUtil.getIP(context);
            LogUtils.d(TAG, "IP is changed ! IP :" + IP);
            EventBusUtil.post(new IPAddressChangeEvent());
        }

        //网络不可用 有网络
        if (NetworkUtils.isNetworkAvailable(context)) {
            GlobalVariable.sNetworkStatus = true;
        } else {
            GlobalVariable.sNetworkStatus = false;
        }
    }
}
