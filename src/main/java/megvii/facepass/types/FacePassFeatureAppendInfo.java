/*
 * Carries a face token, a face image or both as extra data for feature generation.
 */
package megvii.facepass.types;

import android.graphics.Bitmap;

public class FacePassFeatureAppendInfo {
    public String faceToken;//扩展信息faceToken
    public Bitmap faceImage;//扩展信息faceImage

    /**
     * Only this constructor sets faceToken to an empty string. The Bitmap-only constructor leaves
     * it null, so readers must handle both cases.
     */
    public FacePassFeatureAppendInfo(){
        faceToken = "";
        faceImage = null;
    }

    public FacePassFeatureAppendInfo(String faceToken) {
        this.faceToken = faceToken;
    }//扩展信息为faceToken生成特征值结构体

    public FacePassFeatureAppendInfo(Bitmap faceImage) {
        this.faceImage = faceImage;
    }//扩展信息为faceImage生成特征值结构体

    public FacePassFeatureAppendInfo(String faceToken, Bitmap faceImage) {
        this.faceToken = faceToken;
        this.faceImage = faceImage;
    } //扩展信息为faceToken、faceImage同时生成特征值结构体
}
