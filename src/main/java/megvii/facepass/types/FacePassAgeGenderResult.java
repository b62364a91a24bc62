/*
 * Holds the estimated age and gender code for one tracked face.
 */
package megvii.facepass.types;

public class FacePassAgeGenderResult {
    public long trackId;//faceRect跟踪ID
    public float age;
    public int gender;
    /**
     * Package-private, so Java code outside this package cannot create instances.
     */
    FacePassAgeGenderResult(long trackId, float age, int gender) {
        this.trackId = trackId;
        this.age = age;
        this.gender = gender;
    }
}
