/*
 * Holds one feature-extraction outcome: the feature bytes and the face's pose, built from the
 * three angles passed in, with its blur, brightness and deviation scores.
 */
package megvii.facepass.types;

public class FacePassExtractFeatureResult {
    public int result; //是否检测到人脸
    public FacePassPose pose; //人脸姿态
    public byte[] featureData; //人脸特征数据
    public float blur; //模糊得分
    public float brightness; //亮度
    public float deviation; //偏离中心距离

    public FacePassExtractFeatureResult(int result, byte[] featureData, float roll, float pitch, float yaw, float blur, float brightness, float deviation) {
        this.result = result;
        this.featureData = featureData;
        pose = new FacePassPose(roll, pitch, yaw);
        this.blur = blur;
        this.brightness = brightness;
        this.deviation = deviation;
    }
}
