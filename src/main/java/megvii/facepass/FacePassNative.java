/*
 * Bridges Java callers to the native face engine. Public wrappers unpack FacePassImage and Bitmap
 * objects into primitive arrays and sizes, then call private native methods of the same name. The
 * other native methods are exposed directly. Every engine call except initSDK and getVersion takes
 * a long handle, the type initHandle returns from a FacePassConfig. The class keeps no Java state
 * between calls, and nothing here can run until the static library load has succeeded.
 */
package megvii.facepass;

import android.graphics.Bitmap;

import megvii.facepass.types.FacePassAddFaceDetectionResult;
import megvii.facepass.types.FacePassAgeGenderResult;
import megvii.facepass.types.FacePassCompareResult;
import megvii.facepass.types.FacePassConfig;
import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRecognitionResult;

public class FacePassNative {

    static {
        // Runs once, at class initialization. If any of the three loads throws, initialization
        // fails and no method of this class, native or not, can be called afterwards.
        System.loadLibrary("megface-new");
        System.loadLibrary("facepass");
        System.loadLibrary("facepassandroid");
    }

    public native static boolean initSDK();

    /**
     * The native side takes primitives rather than a FacePassImage, so the frame's bytes, size,
     * rotation and type are passed as separate arguments. A null image throws NullPointerException
     * here, before native code is reached.
     */
    public static FacePassDetectionResult feedFrame(long nativeHandle, FacePassImage image) {
        return feedFrame(
                nativeHandle,
                image.image,
                image.width,
                image.height,
                image.facePassImageRotation,
                image.facePassImageType
        );
    }

    /**
     * Same unpacking as feedFrame, done for two frames. The first five image arguments describe
     * image and the last five describe irImage, so the two must not be swapped.
     */
    public static FacePassDetectionResult feedFrameIR(long nativeHandle, FacePassImage image, FacePassImage irImage) {
        return feedFrameIR(
                nativeHandle,
                image.image,
                image.width,
                image.height,
                image.facePassImageRotation,
                image.facePassImageType,
                irImage.image,
                irImage.width,
                irImage.height,
                irImage.facePassImageRotation,
                irImage.facePassImageType
        );
    }

    /**
     * Unpacks one frame as feedFrame does and forwards the faceRect bytes unchanged after it.
     */
    public static FacePassDetectionResult IRfilter(long nativeHandle, FacePassImage image, byte[] faceRect) {
        return IRfilter(
                nativeHandle,
                image.image,
                image.width,
                image.height,
                image.facePassImageRotation,
                image.facePassImageType,
                faceRect
        );
    }

    public static FacePassAddFaceDetectionResult addFaceDetect(long nativeHandle, FacePassImage image) {
        return addFaceDetect(
                nativeHandle,
                image.image,
                image.width,
                image.height,
                image.facePassImageRotation,
                image.facePassImageType
        );
    }

    private native static FacePassDetectionResult feedFrame(long nativeHandle, byte[] image, int imageWidth, int imageHeight, int orientation, int format);

    private native static FacePassDetectionResult feedFrameIR(long nativeHandle, byte[] image, int imageWidth, int imageHeight, int orientation, int format, byte[] irImage, int irImageWidth, int irImageHeight, int irImageOrientation, int irImageFormat);

    private native static FacePassDetectionResult IRfilter(long nativeHandle, byte[] image, int imageWidth, int imageHeight, int orientation, int format, byte[] faceRect);

    private native static FacePassAddFaceDetectionResult addFaceDetect(long nativeHandle, byte[] image,int imageWidth, int imageHeight, int orientation, int format);

    /**
     * Copies each Bitmap into a row-major ARGB int array so the native compare works on plain
     * pixel data. A 640x480 bitmap gives 307200 ints, about 1.2 MB per image, allocated on every
     * call.
     */
    public static FacePassCompareResult compare(long nativeHandle, Bitmap bitmap1, Bitmap bitmap2, boolean registrationMode) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();
        int bitmap2Width = bitmap2.getWidth();
        int bitmap2Height = bitmap2.getHeight();

        // Width times height is the exact element count getPixels needs with offset 0 and stride
        // equal to width. A smaller array would make getPixels throw.
        int size1 = bitmap1Width * bitmap1Height;
        int size2 = bitmap2Width * bitmap2Height;

        int pixelsArray1[] = new int[size1];
        int pixelsArray2[] = new int[size2];

        bitmap1.getPixels(pixelsArray1, 0, bitmap1Width, 0, 0, bitmap1Width, bitmap1Height);
        bitmap2.getPixels(pixelsArray2, 0, bitmap2Width, 0, 0, bitmap2Width, bitmap2Height);

        return compare(
                nativeHandle,
                pixelsArray1,
                bitmap1Width,
                bitmap1Height,
                pixelsArray2,
                bitmap2Width,
                bitmap2Height,
                registrationMode
        );
    }

    private native static FacePassCompareResult compare(long nativeHandle, int[] bitmapARGB1, int width1, int height1, int[] bitmapARGB2, int width2, int height2, boolean registrationMode);


    public native static long
    initHandle(FacePassConfig facePassConfig);

    public native static FacePassConfig getConfig(long nativeHandle);

    public native static FacePassConfig getAddFaceConfig(long nativeHandle);

    public native static boolean setConfig(long nativeHandle, FacePassConfig facePassConfig);

    public native static boolean setAddFaceConfig(long nativeHandle, FacePassConfig facePassConfig);

    public native static boolean setIRConfig(long nativeHandle, double min, double max, double porai, double poral, double poras);

    public native static void release(long nativeHandle);

    public native static void reset(long nativeHandle);

    public native static void resetMessage(long decodeHandle, long resetMsgHandle);

    public native static FacePassRecognitionResult[] decodeResponse(long decodeHandle, byte[] respMsg);

    public native static void decodeResponseVirtual(long decodeHandle, long retMsgHandle);

    public native static String getVersion();

    public native static FacePassRecognitionResult[] recognize(long nativeHandle, String group_name, byte[] detectionResult);

    public native static FacePassAgeGenderResult[] getAgeGender(long nativeHandle, byte[] detectionResult);
}
