/*
 * Integer codes for the pixel formats FacePassImage accepts.
 */
package megvii.facepass.types;

public class FacePassImageType {
    public static final int NV21 = 0;

    public static final int GRAY = 1;

    public static final int RGB = 2;
}
