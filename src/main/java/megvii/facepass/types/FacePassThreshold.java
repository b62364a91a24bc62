/*
 * Holds group sizes, search thresholds and one liveness threshold; the constructor is
 * package-private, so only this package can create one.
 */
package megvii.facepass.types;

public class FacePassThreshold {
    public int[] groupSizes;
    public float[] searchThresholds;
    public float livenessThreshold;

    FacePassThreshold(int[] groupSizes, float[] searchThresholds, float livenessThreshold) {
        this.groupSizes = groupSizes;
        this.searchThresholds = searchThresholds;
        this.livenessThreshold = livenessThreshold;
    }


}
