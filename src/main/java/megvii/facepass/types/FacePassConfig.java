/*
 * Collects every threshold, switch, file path and model an engine instance needs, and validates
 * them. isInvalidThresholdParams tests only numeric ranges. isInvalidParams first recomputes two
 * private flags from which models are set, then adds checks on the root directory, rotation, retry
 * count and required models. The defaulting constructors pass fixed values through the
 * nineteen-argument one and leave the smile, age/gender, RGB-IR, GPU-cache and occlusion models
 * null.
 */
package megvii.facepass.types;

import android.text.TextUtils;

import java.io.File;

import megvii.facepass.FacePassException;

public class FacePassConfig {

    public float searchThreshold;//搜索结果的阈值
    public float livenessThreshold;//活体检测阈值
    public  boolean livenessEnabled;//是否开启静默活体检测
    public boolean smileEnabled;//是否开启笑容检测
    public boolean rgbIrLivenessEnabled=false;//是否开启RGBIR活体检测
    public boolean rgbIrLivenessGPUEnabled;//是否开启RGBIR GPU活体检测
    /**
     * Private with no setter; analyze derives it from the models present each time isInvalidParams
     * runs.
     */
    private boolean livenessGPUEnabled;//是否开启静默活体GPU检测
    public boolean maxFaceEnabled=false;//是否开启最大人脸检测
    public boolean occlusionFilterEnabled=false;//是否开启遮挡检测
    /**
     * Also derived by analyze: after validation it is true exactly when ageGenderModel is
     * non-null.
     */
    private boolean ageGenderEnabled;//是否返回人脸属性

    public int faceMinThreshold;//检测最小的人脸阈值
    public FacePassPose poseThreshold;//检测姿态角阈值
    public float blurThreshold;//检测模糊阈值
    public float lowBrightnessThreshold;//检测人脸亮度下限阈值
    public float highBrightnessThreshold;//检测人脸亮度上限阈值
    public float brightnessSTDThreshold;//检测人脸亮度标准差阈值
    public int retryCount;//检测算法重试次数
    public int rotation;//图片的预处理选项
    public String fileRootPath; //SDK文件路径
    public FacePassModel poseModel;//关键点检测模型
    public FacePassModel blurModel;//模糊检测模型
    public FacePassModel livenessModel;//活体检测模型
    public FacePassModel searchModel;//人脸检索模型
    public FacePassModel detectModel;//人脸检测模型
    public FacePassModel detectRectModel;//人脸检测Rect模型
    public FacePassModel landmarkModel;//判断是否检测出人脸模型
    public FacePassModel smileModel;//笑容检测模型
    public FacePassModel ageGenderModel;//年龄性别估计模型
    public FacePassModel rgbIrLivenessModel;//RGBIR活体检测模型
    public FacePassModel livenessGPUCache;//静默活体GPU缓存
    public FacePassModel occlusionFilterModel;//遮挡判断模型

    /**
     * Stores the given values and nulls the five optional models. The optional switches keep their
     * field defaults, so turning on smile, RGB-IR or occlusion checks needs a field assignment
     * plus the matching model.
     */
    public FacePassConfig(float searchThreshold, float livenessThreshold, boolean livenessEnabled, int faceMinThreshold, FacePassPose poseThreshold, float blurThreshold, float lowBrightnessThreshold, float highBrightnessThreshold, float brightnessSTDThreshold, int retryCount, int rotation, String fileRootPath, FacePassModel poseModel, FacePassModel blurModel, FacePassModel livenessModel, FacePassModel searchModel, FacePassModel detectModel, FacePassModel detectRectModel, FacePassModel landmarkModel) throws FacePassException {
        this.faceMinThreshold = faceMinThreshold;
        this.searchThreshold = searchThreshold;
        this.livenessThreshold = livenessThreshold;
        this.livenessEnabled = livenessEnabled;
        this.poseThreshold = poseThreshold;
        this.blurThreshold = blurThreshold;
        this.lowBrightnessThreshold = lowBrightnessThreshold;
        this.highBrightnessThreshold = highBrightnessThreshold;
        this.brightnessSTDThreshold = brightnessSTDThreshold;
        this.retryCount = retryCount;
        this.rotation = rotation;
        this.fileRootPath = fileRootPath;
        this.poseModel = poseModel;
        this.blurModel = blurModel;
        this.livenessModel = livenessModel;
        this.searchModel = searchModel;
        this.detectModel = detectModel;
        this.detectRectModel = detectRectModel;
        this.landmarkModel = landmarkModel;
        this.smileModel = null;
        this.ageGenderModel = null;
        this.rgbIrLivenessModel = null;
        this.livenessGPUCache = null;
        this.occlusionFilterModel = null;
    }

    /**
     * Sets only the face-size, pose, blur and brightness limits; everything else stays zero, false
     * or null. Such an object can pass isInvalidThresholdParams, but isInvalidParams returns true
     * at once because fileRootPath is null.
     */
    public FacePassConfig(int faceMinThreshold, float roll, float pitch, float yaw, float blurThreshold, float lowBrightnessThreshold, float highBrightnessThreshold, float brightnessSTDThreshold) throws FacePassException {
        this.faceMinThreshold = faceMinThreshold;
        this.poseThreshold = new FacePassPose(roll, pitch, yaw);
        this.blurThreshold = blurThreshold;
        this.lowBrightnessThreshold = lowBrightnessThreshold;
        this.highBrightnessThreshold = highBrightnessThreshold;
        this.brightnessSTDThreshold = brightnessSTDThreshold;
    }

    /**
     * Returns true on the first out-of-range value; all ranges are inclusive. Face size must be
     * 0..512, blur 0..1 and search threshold 0..100. The liveness threshold must be 0..100,
     * checked only when either liveness mode is on. The pose must be non-null, with each angle
     * 0..90. Both brightness bounds and the brightness standard deviation must be 0..255, with low
     * not above high: low 70 and high 210 pass, while low 210 and high 70 fail.
     */
    public boolean isInvalidThresholdParams() {

        if (faceMinThreshold < 0 || faceMinThreshold > 512) return true;
        if (blurThreshold > 1.0f || blurThreshold < 0.0f) return true;

        if (searchThreshold > 100 || searchThreshold < 0) return true;

        if (livenessEnabled) {
            if (livenessThreshold > 100 || livenessThreshold < 0) return true;
        }
        if (rgbIrLivenessEnabled) {
            if (livenessThreshold > 100 || livenessThreshold < 0) return true;
        }

        if (poseThreshold == null) return true;
        if (poseThreshold.yaw < 0 || poseThreshold.yaw > 90) return true;
        if (poseThreshold.pitch < 0 || poseThreshold.pitch > 90) return true;
        if (poseThreshold.roll < 0 || poseThreshold.roll > 90) return true;

        if (highBrightnessThreshold < lowBrightnessThreshold) return true;
        if (lowBrightnessThreshold > 255 || lowBrightnessThreshold < 0) return true;
        if (highBrightnessThreshold > 255 || highBrightnessThreshold < 0) return true;
        if (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0) return true;

        return false;
    }

    public boolean isInvalidParams() {
        // Must run before the flag checks below, since livenessGPUEnabled and ageGenderEnabled
        // hold current values only after it recomputes them.
        analyze();
        // A null or empty path fails immediately, before a File is built.
        if (TextUtils.isEmpty(fileRootPath)) {
            return true;
        }

        // The directory result is held back and returned only after every other check passes. Any
        // range or model error therefore returns true first.
        boolean invalidFilePath = false;
        File f = new File(fileRootPath);
        if (!(f.isDirectory() && f.canRead() && f.canWrite())) {
            invalidFilePath = true;
        }

        if (faceMinThreshold < 0 || faceMinThreshold > 512) return true;
        if (blurThreshold > 1.0f || blurThreshold < 0.0f) return true;
        if (searchThreshold > 100 || searchThreshold < 0) return true;

        if (livenessEnabled) {
            if (livenessThreshold > 100 || livenessThreshold < 0) return true;
        }
        if (rgbIrLivenessEnabled) {
            if (livenessThreshold > 100 || livenessThreshold < 0) return true;
        }

        if (poseThreshold == null) return true;
        if (poseThreshold.yaw < 0 || poseThreshold.yaw > 90) return true;
        if (poseThreshold.pitch < 0 || poseThreshold.pitch > 90) return true;
        if (poseThreshold.roll < 0 || poseThreshold.roll > 90) return true;

        if (highBrightnessThreshold < lowBrightnessThreshold) return true;
        if (lowBrightnessThreshold > 255 || lowBrightnessThreshold < 0) return true;
        if (highBrightnessThreshold > 255 || highBrightnessThreshold < 0) return true;
        if (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0) return true;

        // Rotation must be one of the four listed values exactly; 45 or -90 fail.
        if (!(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270)) return true;
        if (retryCount < 0) return true;
        // These six models are needed in every configuration. The ones checked after this are
        // needed only when their switch is on.
        if (poseModel == null || blurModel == null || searchModel == null || detectModel == null || detectRectModel == null || landmarkModel == null) {
            return true;
        }
        if (smileEnabled && smileModel == null) {
            return true;
        }
        if (livenessEnabled && livenessModel == null) {
            return true;
        }
        if (rgbIrLivenessEnabled && rgbIrLivenessModel == null) {
            return true;
        }
        if (livenessGPUEnabled && livenessGPUCache == null) {
            return true;
        }
        if (ageGenderEnabled && ageGenderModel == null) {
            return true;
        }
        if(occlusionFilterEnabled && occlusionFilterModel == null) {
            return true;
        }
        return invalidFilePath;
    }

    /**
     * These defaults set searchThreshold 76, livenessThreshold 50, liveness on, faceMinThreshold
     * 100, each pose angle 30, and blur 0.2. They also set brightness 70 to 210, brightness
     * deviation limit 80, retryCount 2 and rotation 0. All are in range, but fileRootPath and the
     * models are null, so isInvalidParams returns true until they are set.
     */
    public FacePassConfig() throws FacePassException {
        this(76, 50.0f, true, 100, new FacePassPose(30.0f, 30.0f, 30.0f), 0.2f, 70.0f, 210.0f, 80.0f, 2, 0, null, null, null, null, null, null, null, null);
    }

    public FacePassConfig(String fileRootPath, FacePassModel poseModel, FacePassModel blurModel, FacePassModel livenessModel, FacePassModel searchModel, FacePassModel detectModel, FacePassModel detectRectModel, FacePassModel landmarkModel) throws FacePassException {
        this(76, 50.0f, true, 100, new FacePassPose(30.0f, 30.0f, 30.0f), 0.2f, 70.0f, 210.0f, 80.0f, 2, 0, fileRootPath, poseModel, blurModel, livenessModel, searchModel, detectModel, detectRectModel, landmarkModel);
    }

    /**
     * Example: livenessModel and livenessGPUCache both set gives livenessGPUEnabled true, while
     * livenessGPUCache alone, with neither liveness model, gives false.
     */
    private void analyze() {
        ageGenderEnabled = ageGenderModel != null;
        livenessGPUEnabled = livenessModel != null && livenessGPUCache != null || rgbIrLivenessModel!= null && livenessGPUCache != null;
    }
}
