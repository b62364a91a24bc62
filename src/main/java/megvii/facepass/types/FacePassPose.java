/*
 * Holds a head pose as three float angles: roll, pitch and yaw.
 */
package megvii.facepass.types;

public class FacePassPose {
    public float roll;//翻滚角
    public float pitch;//俯仰角
    public float yaw;//偏航角

    public FacePassPose(float roll, float pitch, float yaw) {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
    }
}
