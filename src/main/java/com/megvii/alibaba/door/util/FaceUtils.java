/*
 * Helpers over FacePass detection results: face box area and choosing the largest face, average
 * brightness inside a clipped face box, a fixed central box for a display, finding an image by
 * trackId, and rotating a YUV frame by 90 degrees before JPEG encoding it to bytes or to a Bitmap.
 * All methods are static and keep no state.
 */
package com.megvii.alibaba.door.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRect;

public class FaceUtils {
    // 获取人脸大小，通过计算人脸框的大小
    public static int getFaceArea(FacePassFace face) {
        int faceSize = 0;
        if (face == null || face.rect == null) {
            return faceSize;
        }
        if (face.rect.bottom < face.rect.top || face.rect.right < face.rect.left) {
            return faceSize;
        }
        faceSize = (face.rect.bottom - face.rect.top) * (face.rect.right - face.rect.left);
        return faceSize;
    }

    /**
     * Returns the pixel count width times height, or 0 for null.
     */
    public static int getFaceImageArea(FacePassImage face){
        if (face == null) {
            return 0;
        }
        return face.width*face.height;
    }

    // 获取人脸亮度
    public static int getBrightness(FacePassImage image, FacePassRect rect) {
        int faceBrightness = 0;
        int left = rect.left > 0 ? rect.left : 0;
        int right = rect.right < image.width ? rect.right : image.width;
        int top = rect.top > 0 ? rect.top : 0;
        int bottom = rect.bottom < image.height ? rect.bottom : image.height;
        int size = (right - left) * (bottom - top);
        // 计算人脸亮度，累加灰度值再除以size
        double brightnessSum = 0;
        int stride = image.width * 3;
        int startY = top;
        int startX = left * 3;
        // offsetL points at the first byte of the clipped box in the three-byte layout, and only
        // type 2 uses it.
        int offsetL = startY * stride;
        offsetL += startX;
        switch (image.facePassImageType) {
            case 0:
            case 1:
                for (int i = startY; i < bottom; i++) {
                    for (int j = left; j < right; j++) {
                        brightnessSum += image.image[i * image.width + j] & 0xff;
                    }
                }
                // An empty clipped box adds nothing, and the int cast turns 0.0 divided by a zero
                // or negative size into 0.
                faceBrightness = (int) (brightnessSum / size);
                break;
            case 2:
                for (int i = startY; i < bottom; i++, offsetL += stride) {
                    for (int j = 0, offset = offsetL; j < right - left; j++, offset += 3) {
                        int RR = image.image[offset] & 0xff;
                        int GG = image.image[offset + 1] & 0xff;
                        int BB = image.image[offset + 2] & 0xff;
                        double brightness = (RR + GG + BB) / 3.0;
                        brightnessSum += brightness;
                    }
                }
                faceBrightness = (int) (brightnessSum / size);
                break;
        }
        return faceBrightness;
    }

    // 中心框
    public static FacePassRect getCentralRect(int displayWidth, int displayHeight) {
        // A square of side 240 centred on the display and clipped to its bounds; a 1280x720
        // display gives (520, 240, 760, 480).
        FacePassRect cameraRect = new FacePassRect(0, 0, displayWidth, displayHeight);
        int side = 120;
        int left = displayWidth / 2 - side;
        int right = displayWidth / 2 + side;
        int top = displayHeight / 2 - side;
        int bottom = displayHeight / 2 + side;
        cameraRect.left = left > 0 ? left : 0;
        cameraRect.right = right < displayWidth ? right : displayWidth;
        cameraRect.top = top > 0 ? top : 0;
        cameraRect.bottom = bottom < displayHeight ? bottom : displayHeight;
        return cameraRect;
    }

    /**
     * 获取人脸集合里面最大的
     */
    public static FacePassFace getMaxFace(FacePassFace[] facePassFaces) {
        if (facePassFaces != null && facePassFaces.length != 0) {
            FacePassFace maxFace = facePassFaces[0];
            int maxFaceSize = getFaceArea(maxFace);
            for (int i = 1; i < facePassFaces.length; ++i) {
                int faceSize = getFaceArea(facePassFaces[i]);
                if (faceSize > maxFaceSize) {
                    maxFace = facePassFaces[i];
                    maxFaceSize = faceSize;
                }
            }

            return maxFace;
        } else {
            return null;
        }
    }

    /**
     * 根据唯一标识获取图片，遍历图片集合
     */
    public static FacePassImage getImageFromImagesByTrackId(FacePassImage[] facePassImages, long trackId) {
        if (facePassImages != null && facePassImages.length != 0) {
            for (FacePassImage facePassImage : facePassImages) {
                if (facePassImage.trackId == trackId) {
                    return facePassImage;
                }
            }

            return null;
        }
        return null;
    }

    /**
     * 先把图片旋转90度，再转为jpg字节数组
     */
    public static byte[] YUVRotateAnd2JPGByte(FacePassImage facePassImage) {
        try {
            byte[] nv21 = ImageNativeUtil.rotateYUV420Degree90(facePassImage.image, facePassImage.width, facePassImage.height);
            YuvImage yuvimage = new YuvImage(
                    nv21,
                    ImageFormat.NV21,
                    facePassImage.height,//旋转过，宽高互换
                    facePassImage.width,
                    null);
            Rect rect = new Rect(0, 0, facePassImage.height, facePassImage.width);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 100, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 先把图片旋转90度，再经jpg压缩转为Bitmap
     */
    public static Bitmap YUV2Bitmap(FacePassImage facePassImage) {
        if (facePassImage == null || facePassImage.image == null || facePassImage.image.length == 0) {
            return null;
        }
        byte[] nv21 = ImageNativeUtil.rotateYUV420Degree90(facePassImage.image, facePassImage.width, facePassImage.height);
        ByteArrayOutputStream baos = null;
        Bitmap bitmap = null;
        try {
            YuvImage yuvimage = new YuvImage(
                    nv21,
                    ImageFormat.NV21,
                    facePassImage.height,//旋转过，宽高互换
                    facePassImage.width,
                    null);
            Rect rect = new Rect(0, 0, facePassImage.height, facePassImage.width);
            baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 70, baos);
            byte[] jdata = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(jdata, 0, baos.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
