/*
 * Binds a native routine from the image_util library, loaded on first class use.
 */
package com.megvii.alibaba.door.util;

public class ImageNativeUtil {

    static {
        System.loadLibrary("image_util");
    }

    public static native byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight);
}
