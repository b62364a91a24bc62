/*
 * Holds one frame's detection output: a byte message, the faces found and the images with them.
 * noIRRect is set only by the four-argument constructor and stays false otherwise.
 */
package megvii.facepass.types;

public class FacePassDetectionResult {
    public byte[] message;
    public FacePassFace[] faceList;
    public FacePassImage[] images;
    public boolean noIRRect;

    public FacePassDetectionResult(byte[] msg, FacePassFace[] faces, FacePassImage[] images0) {
        message = msg;
        faceList = faces;
        images = images0;
    }

    public FacePassDetectionResult(byte[] msg, FacePassFace[] faces, FacePassImage[] images0,boolean noIRRect) {
        message = msg;
        faceList = faces;
        images = images0;
        this.noIRRect = noIRRect;
    }
}
