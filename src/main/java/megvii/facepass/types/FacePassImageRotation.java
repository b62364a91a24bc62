/*
 * Named rotation angles in degrees, the only rotations FacePassImage accepts.
 */
package megvii.facepass.types;

public class FacePassImageRotation {
    public static final int DEG0 = 0;

    public static final int DEG90 = 90;

    public static final int DEG180 = 180;

    public static final int DEG270 = 270;
}
