/*
 * Forwards each line from OkHttp's logging interceptor to LogUtils at debug level under the
 * OkHttpRequest tag. BoxRetrofitHelper uses it at BASIC level.
 */
package com.megvii.alibaba.door.data.remote;

import com.megvii.alibaba.door.util.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger{
    private static final String TAG = "OkHttpRequest";

    @Override
    public void log(String s) {
        LogUtils.d(TAG, s);
    }
}
