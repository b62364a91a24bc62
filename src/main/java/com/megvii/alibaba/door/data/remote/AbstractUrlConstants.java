/*
 * Shared URL parts: scheme prefixes, a port suffix and mutable host strings. BoxRetrofitHelper
 * reads sSelectedBoxHost as its base URL.
 */
package com.megvii.alibaba.door.data.remote;

public abstract class AbstractUrlConstants {
    public static final String HTTP_HOST = "http://";
    public static final String HTTPS_HOST = "https://";
    public static final String LOCAL_PORT = ":8866";

    public static String sKoalaHost;
    public static String sSelectedBoxHost;
}
