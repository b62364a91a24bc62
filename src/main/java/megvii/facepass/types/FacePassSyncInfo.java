/*
 * Carries the search model version string reported by a sync.
 */
package megvii.facepass.types;

public class FacePassSyncInfo {
    public String searchModelVersion;

    public FacePassSyncInfo(String searchModelVersion) {
        this.searchModelVersion = searchModelVersion;
    }
}
