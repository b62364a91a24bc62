/*
 * Pairs a sync's FacePassSyncInfo with its per-group FacePassGroupSyncDetail array, both stored as
 * passed.
 */
package megvii.facepass.types;

public class FacePassSyncResult {
    public FacePassSyncInfo facePassSyncInfo;
    public FacePassGroupSyncDetail[] facePassGroupSyncDetails;

    public FacePassSyncResult(FacePassSyncInfo facePassSyncInfo, FacePassGroupSyncDetail[] facePassGroupSyncDetails) {
        this.facePassSyncInfo = facePassSyncInfo;
        this.facePassGroupSyncDetails = facePassGroupSyncDetails;
    }
}
