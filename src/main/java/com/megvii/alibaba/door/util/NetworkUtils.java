/*
 * Holds two network helpers. One reports a failed request to a view as the host-connection error
 * message. The other tells whether the device has an active network that is both available and
 * connected, logging through LogUtils the reason when it does not.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.BaseContractView;

public class NetworkUtils {
    /**
     * 处理网络异常
     */
    public static void handleNetworkError(Throwable t,Context mContext,BaseContractView baseView) {
        t.printStackTrace();
        // The stack trace is always printed; the view message needs both the context and the view
        // and is skipped otherwise.
        if (mContext != null && baseView != null) {
            baseView.showError(mContext.getString(R.string.host_connect_error_msg));
        }
    }
    private static final String TAG = "NetworkUtils";
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取连接管理器
        if (null == cm) {
            LogUtils.d(TAG,"Network CM is null ! ");
            return false;
        } else {
            // Only the active network is inspected; a null result means there is no default
            // network at all.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null == info) {
                LogUtils.d(TAG,"NetworkInfo is null ! ");
                return false;
            } else {
                if (!info.isAvailable()) {
                    LogUtils.d(TAG,"Network is not available! ");
                    return false;
                }

                if (!info.isConnected()) {
                    LogUtils.d(TAG,"Network is not connected! ");
                    return false;
                }
            }
        }

        return true;
    }
}
