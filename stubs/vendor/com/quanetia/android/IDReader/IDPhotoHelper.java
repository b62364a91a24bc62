// Stand-in for the Quanetia IDReader SDK's IDPhotoHelper (vendor jar, absent here): BGR bytes of the
// 102x126 ID photo (rows top to bottom) to a Bitmap.
package com.quanetia.android.IDReader;

import android.graphics.Bitmap;
import android.graphics.Color;

public class IDPhotoHelper {

    public static Bitmap Bgr2Bitmap(byte[] bgr) {
        int width = WLTService.WIDTH;
        int height = WLTService.HEIGHT;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int b = i * 3;
            pixels[i] = b + 2 < bgr.length ? Color.rgb(bgr[b + 2] & 0xFF, bgr[b + 1] & 0xFF, bgr[b] & 0xFF) : Color.BLACK;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
