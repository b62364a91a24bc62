/*
 * Holds the outcome of comparing two face images, the type FacePassNative.compare returns. It
 * includes the similarity score with its threshold, each image's detected face, and each image's
 * liveness score with the liveness threshold. The constructor assigns each parameter to the field
 * of the same name.
 */
package megvii.facepass.types;

public class FacePassCompareResult {
    public int result;//是否成功比对
    public float score;//相似度分数
    public float compareThreshold;//相似度阈值
    public FacePassFace detectionResult1;//第一张图片检测接口的返回
    public FacePassFace detectionResult2;//第二张图片检测接口的返回
    public float livenessThreshold;//活体检测阈值
    public float livenessScore1;//第一张图片的活体检测得分
    public float livenessScore2;//第二张图片的活体检测得分

    public FacePassCompareResult(int result, float score, float compareThreshold, FacePassFace detectionResult1, FacePassFace detectionResult2, float livenessThreshold, float livenessScore1, float livenessScore2) {
        this.result = result;
        this.score = score;
        this.compareThreshold = compareThreshold;
        this.detectionResult1 = detectionResult1;
        this.detectionResult2 = detectionResult2;
        this.livenessThreshold = livenessThreshold;
        this.livenessScore1 = livenessScore1;
        this.livenessScore2 = livenessScore2;
    }
}
