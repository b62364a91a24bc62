/*
 * Groups the FacePassModel references used by the face engine, one public field per model kind.
 * Every field is null until assigned, and nothing here checks which fields have been filled.
 */
package com.megvii.alibaba.door.data.bean;

import megvii.facepass.types.FacePassModel;

public class FacePassModelHolder {
    public FacePassModel detectModel;
    public FacePassModel liveModel;
    public FacePassModel poseModel;
    public FacePassModel blurModel;
    public FacePassModel landMarkModel;
    public FacePassModel searchModel;
    public FacePassModel trackModel;
    public FacePassModel ageGenderModel;
    public FacePassModel smileModel;
    public FacePassModel detectRectModel;
    public FacePassModel liveRGBIRModel;
    public FacePassModel liveGPUCache;
    public FacePassModel liveGPUModel;
}
