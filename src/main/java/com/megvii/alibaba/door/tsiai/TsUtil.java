package com.megvii.alibaba.door.tsiai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Conversions used by the TS add-on. None of them throws: bad input gives null or the default.
 */
public class TsUtil {

    /**
     * Two characters per byte; a character that is not a hex digit counts as 0.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) return new byte[0];
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((Math.max(hi, 0) << 4) | Math.max(lo, 0));
        }
        return bytes;
    }

    public static Bitmap Base64ToBitmap(String base64) {
        try {
            return Bytes2Bitmap(Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * JPEG bytes of the bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static float convertToFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Saves the bitmap as JPEG, making the folder when needed. A null bitmap saves nothing.
     */
    public static void saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) return;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
