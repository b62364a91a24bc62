/*
 * Describes one detected face: tracking id, rectangle, pose, blur and smile scores, and whether it
 * passed IR filtering. The five constructors differ only in how rect and pose are supplied and
 * whether smile and ifIRPassed are given. When omitted, smile defaults to 0 and ifIRPassed to
 * true.
 */
package megvii.facepass.types;

public class FacePassFace {
    public long trackId;//faceRect跟踪ID
    public FacePassRect rect;//faceRect的坐标属性
    public FacePassPose pose;//faceRect的姿态属性
    public float blur;//faceRect的模糊得分
    public float smile;//faceRect的笑容属性
    public boolean ifIRPassed;//faceRect是否通过了IR人脸过滤

    /**
     * Stores rect and pose as the given objects rather than building new ones, so later changes to
     * those objects show through here.
     */
    public FacePassFace(long trackId, FacePassRect rect, FacePassPose pose, float blur) {
        this.trackId = trackId;
        this.rect = rect;
        this.pose = pose;
        this.blur = blur;
        this.ifIRPassed = true;//默认通过
        this.smile = 0.0F;
    }

    public FacePassFace(long trackId, int left, int top, int right, int bottom, float roll, float pitch, float yaw, float blur, boolean ifIRPassed) {
        this.trackId = trackId;
        this.rect = new FacePassRect(left, top, right, bottom);
        this.pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.smile = 0.0F;
        this.ifIRPassed = ifIRPassed;
    }

    public FacePassFace(long trackId, int left, int top, int right, int bottom, float roll, float pitch, float yaw, float blur) {
        this.trackId = trackId;
        this.rect = new FacePassRect(left, top, right, bottom);
        this.pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.smile = 0.0F;
        this.ifIRPassed = true;//默认通过
    }

    /**
     * Has the same ten-argument length as the ifIRPassed constructor: a float last argument
     * selects this one, a boolean selects that one.
     */
    public FacePassFace(long trackId, int left, int top, int right, int bottom, float roll, float pitch, float yaw, float blur, float smile) {
        this.trackId = trackId;
        this.rect = new FacePassRect(left, top, right, bottom);
        this.pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.smile = smile;
        this.ifIRPassed = true;//默认通过
    }

    public FacePassFace(long trackId, int left, int top, int right, int bottom, float roll, float pitch, float yaw, float blur, float smile, boolean ifIRPassed) {
        this.trackId = trackId;
        this.rect = new FacePassRect(left, top, right, bottom);
        this.pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.smile = smile;
        this.ifIRPassed = ifIRPassed;
    }
}
