// Stand-in for the platform's native JPEG encoder behind android.graphics.YuvImage.compressToJpeg
// (libandroid_runtime: under Robolectric the native call does nothing and returns false, so the app
// would send empty photos). Encodes the NV21 rectangle with javax.imageio at the asked quality.
package com.megvii.alibaba.door.shadows;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
            int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // Unlike Android's native encoder, which also takes YUY2, this stub returns false for
        // every format but NV21 and writes nothing to the stream.
        if (format != ImageFormat.NV21) {
            return false;
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = yuv[offsets[0] + y * strides[0] + x] & 0xFF;
                int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                int v = (yuv[vu] & 0xFF) - 128;
                int u = (yuv[vu + 1] & 0xFF) - 128;
                int r = clamp(lum + 1.402 * v), g = clamp(lum - 0.344 * u - 0.714 * v), b = clamp(lum + 1.772 * u);
                img.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(double c) {
        return Math.max(0, Math.min(255, (int) Math.round(c)));
    }
}
