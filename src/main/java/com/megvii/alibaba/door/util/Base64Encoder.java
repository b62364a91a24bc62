package com.megvii.alibaba.door.util;

import android.util.Base64;

/**
 * Standard Base64 on one line.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
