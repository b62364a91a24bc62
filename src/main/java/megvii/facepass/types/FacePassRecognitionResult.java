/*
 * Recognition outcome for one tracked face: a face token, a code from
 * FacePassRecognitionResultType and a track id.
 */
package megvii.facepass.types;

public class FacePassRecognitionResult {
    public byte[] faceToken;
    public int facePassRecognitionResultType;
    public long trackId;
    public FacePassRecognitionDetail detail;

    public FacePassRecognitionResult(byte[] faceToken, int facePassRecognitionResultType, long trackId, float searchScore, float searchThreshold, float livenessScore, float livenessThreshold) {
        this.faceToken = faceToken;
        this.facePassRecognitionResultType = facePassRecognitionResultType;
        this.trackId = trackId;
        // The four score arguments are packed into one FacePassRecognitionDetail so callers read
        // them together.
        this.detail = new FacePassRecognitionDetail(searchScore, searchThreshold, livenessScore, livenessThreshold);
    }
}
