/*
 * Logs the current configuration locale and the action of each broadcast that carries a non-empty
 * action; it keeps no state and changes nothing.
 */
package com.megvii.alibaba.door.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class ConfigChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConfigChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {

            try {
                String action = intent.getAction();

                // The locale is read when the broadcast arrives, so the log shows the
                // configuration in effect at that moment; any exception here is caught and
                // printed.
                Locale locales = context.getResources().getConfiguration().locale;
                Log.d(TAG, "onReceive: local " + locales + "action：" + action);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }
}
