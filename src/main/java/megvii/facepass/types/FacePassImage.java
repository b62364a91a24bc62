/*
 * Wraps a caller-supplied image buffer with its width, height, rotation and pixel type, and checks
 * these at construction so a bad frame fails with FacePassException before use. Both constructors
 * run the same checks in the same order: positive dimensions and a non-null buffer, then rotation
 * against rot, then type against tp. The second constructor also records a track id, which the
 * first sets to 0. The buffer is stored by reference, so later writes by the caller show through
 * image.
 */
package megvii.facepass.types;

import megvii.facepass.FacePassException;

public class FacePassImage {
    /**
     * Accepted rotations in degrees, the same values as FacePassImageRotation.
     */
    private static final int[] rot = {0, 90, 180, 270};
    /**
     * Accepted type codes, matching FacePassImageType NV21, GRAY and RGB.
     */
    private static final int[] tp = {0, 1, 2};
    /**
     * Linear scan of rot; for example 45 matches no entry and returns false.
     */
    private boolean checkRotation(int rotation)
    {
        boolean rot_valid = false;

        for(int i = 0;i<rot.length;i++){
            if(rot[i] == rotation){
                rot_valid = true;
                break;
            }
        }
        return rot_valid;
    }

    private boolean checkType(int type)
    {
        boolean tp_valid = false;
        for(int i = 0;i<tp.length;i++){
            if(tp[i] == type){
                tp_valid = true;
                break;
            }
        }
        return tp_valid;
    }

    public FacePassImage(byte[] image, int width, int height, int facePassImageRotation, int facePassImageType) throws FacePassException {
        if(width<=0||height<=0||image==null){
            throw new FacePassException("invalid image params");
        }
        if(!checkRotation(facePassImageRotation)){
            throw new FacePassException("invalid facePassImageRotation");
        }
        if(!checkType(facePassImageType)){
            throw new FacePassException("invalid facePassImageType");
        }

        this.image = image;
        this.width = width;
        this.height = height;
        this.facePassImageRotation = facePassImageRotation;
        this.facePassImageType = facePassImageType;
        // 0 is the track id used when none is given.
        this.trackId = 0;
    }

    public FacePassImage(byte[] image, int width, int height, int facePassImageRotation, int facePassImageType, long trackId) throws FacePassException {
        if(width<=0||height<=0||image==null){
            throw new FacePassException("invalid image params");
        }
        if(!checkRotation(facePassImageRotation)){
            throw new FacePassException("invalid facePassImageRotation");
        }
        if(!checkType(facePassImageType)){
            throw new FacePassException("invalid facePassImageType");
        }

        this.image = image;
        this.width = width;
        this.height = height;
        this.facePassImageRotation = facePassImageRotation;
        this.facePassImageType = facePassImageType;
        this.trackId = trackId;
    }

    public byte[] image;
    public int width;
    public int height;
    public int facePassImageRotation;
    public int facePassImageType;
    public long trackId;
}
