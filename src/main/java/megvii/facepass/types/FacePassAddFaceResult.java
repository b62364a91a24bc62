/*
 * Holds the outcome of adding one face: a token, a result code and the face rectangle. Pose and
 * quality scores are filled in only by the full constructor.
 */
package megvii.facepass.types;

public class FacePassAddFaceResult {

    public byte[] faceToken;
    public int result;
    public FacePassRect facePassRect;
    public FacePassPose pose;
    public float blur;          //模糊得分
    public float brightness;    //亮度
    public float deviation;     //偏离中心距离

    /**
     * Leaves pose null and blur, brightness and deviation at 0.0f, as does the next constructor.
     * Only the twelve-argument form sets them.
     */
    public FacePassAddFaceResult(byte[] faceToken, int result, FacePassRect facePassRect) {
        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = facePassRect;
    }

    public FacePassAddFaceResult(byte[] faceToken, int result, int left, int top, int right, int bottom) {
        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = new FacePassRect(left, top, right, bottom);
    }

    public FacePassAddFaceResult(byte[] faceToken, int result, int left, int top, int right, int bottom, float roll, float pitch, float yaw, float blur, float brightness, float deviation) {
        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = new FacePassRect(left, top, right, bottom);
        this.pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.brightness = brightness;
        this.deviation = deviation;
    }
}
