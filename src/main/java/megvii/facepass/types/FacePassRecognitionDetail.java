/*
 * Holds the search and liveness scores of one recognition next to the thresholds they were judged
 * against, copied in with no checks.
 */
package megvii.facepass.types;

public class FacePassRecognitionDetail {
    public FacePassRecognitionDetail(float searchScore, float searchThreshold, float livenessScore, float livenessThreshold) {
        this.searchScore = searchScore;
        this.searchThreshold = searchThreshold;
        this.livenessScore = livenessScore;
        this.livenessThreshold = livenessThreshold;
    }
    public float searchScore;
    public float searchThreshold;
    public float livenessScore;
    public float livenessThreshold;
}
