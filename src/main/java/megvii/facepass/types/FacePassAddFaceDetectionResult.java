/*
 * Carries the faces found when adding a face, optionally with the frame they came from. The second
 * constructor leaves image null, so readers must check it.
 */
package megvii.facepass.types;

import megvii.facepass.FacePassException;

public class FacePassAddFaceDetectionResult {
    public FacePassImage image;
    public FacePassFace[] faceList;

    public FacePassAddFaceDetectionResult(byte[] imageBytes, int w, int h, int orientation, int format, FacePassFace[] faces) throws FacePassException {
        image = new FacePassImage(imageBytes, w, h, orientation, format);
        faceList = faces;
    }

    public FacePassAddFaceDetectionResult(FacePassFace[] faces) {
        image = null;
        faceList = faces;
    }
}
