package com.megvii.alibaba.door.util;

import android.os.Environment;

/**
 * External storage space.
 */
public class SdcardUtils {

    /**
     * Bytes free for the app on external storage; 0 or less when unknown.
     */
    public static long getSDCardAvailableSpace() {
        try {
            return Environment.getExternalStorageDirectory().getUsableSpace();
        } catch (Exception e) {
            return -1;
        }
    }
}
