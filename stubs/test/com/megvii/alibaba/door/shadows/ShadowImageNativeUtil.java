// Stand-in for libimage_util behind com.megvii.alibaba.door.util.ImageNativeUtil (absent here):
// NV21 rotation by 90 degrees clockwise in Java; a w x h frame becomes h x w.
package com.megvii.alibaba.door.shadows;

import com.megvii.alibaba.door.util.ImageNativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageNativeUtil.class)
public class ShadowImageNativeUtil {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        int w = imageWidth;
        int h = imageHeight;
        byte[] out = new byte[w * h * 3 / 2];
        // Y: output pixel (x, y) of the h-wide image is input pixel (y, h - 1 - x).
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < h; x++) {
                out[y * h + x] = data[(h - 1 - x) * w + y];
            }
        }
        // Interleaved VU pairs, one per 2x2 block, rotated the same way on the half-size grid.
        for (int y = 0; y < w / 2; y++) {
            for (int x = 0; x < h / 2; x++) {
                int src = w * h + (h / 2 - 1 - x) * w + 2 * y;
                int dst = w * h + y * h + 2 * x;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }
}
