/*
 * Holds one face-recognition or door-open event and converts it into the forms used to store and
 * send it. A record is built from a detected face, its camera frame, the matched subject and the
 * scores. The static parse methods either encode the frame as a rotated JPEG in Base64 for an
 * immediate upload body, or write that Base64 to a file and return a database entity whose photo
 * field holds the file path. The parseRecordEntity methods rebuild upload bodies from such an
 * entity by reading the file back. Upload progress is tracked by a bit flag and by two retry
 * counters that share one limit.
 */
package com.megvii.alibaba.door.data.bean;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.text.TextUtils;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.entity.RecognizeRecordEntity;
import com.megvii.alibaba.door.data.manager.KoalaLogManager;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.Base64Encoder;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.ImageNativeUtil;
import com.megvii.alibaba.door.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.File;

import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassImage;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class KoalaRecognizeRecord {
    /**
     * Bit values that updateFlag ORs into uploadFlag: KOALA_UPLOAD_SUCCESS is 1 and
     * OTHER_UPLOAD_SUCCESS is 2, so a record marked with both reads 3, and DEFAULT_FLAG 0 means
     * neither is set.
     */
    public static final int DEFAULT_FLAG = 0;
    public static final int KOALA_UPLOAD_SUCCESS = 1;
    public static final int OTHER_UPLOAD_SUCCESS = 1 << 1;
    /**
     * Default for retryUpperLimit; with 1, each counter passes its isNeedRetry check once, while
     * it is still 0.
     */
    public static final int MAX_RETRY_COUNT = 1;
    /**
     * Copied unchanged into the event_type field of every body; the eight-argument constructor
     * always sets EVENT_TYPE_NORMAL.
     */
    public static final int EVENT_TYPE_NORMAL = 0;
    public static final int EVENT_TYPE_PWD_OPEN_DOOR = 2;
    public static final int EVENT_TYPE_REMOTE_OPEN_DOOR = 3;
    /**
     * One limit serves both retry counters, so changing it affects the primary and the
     * other-server retries together.
     */
    private int retryUpperLimit = MAX_RETRY_COUNT;
    private FacePassFace face;
    private FacePassImage faceImage;
    private Subject subject;
    private long timestamp;
    private String faceToken;
    private float searchScore;
    private int retryCount;
    private int retryCount2OtherServer;
    private int isFmpError;
    private float fmpScore;
    private int eventType = EVENT_TYPE_NORMAL;
    private int uploadFlag = DEFAULT_FLAG;

    /**
     * Leaves face, image, subject and token null; the parse methods then fall back to no image,
     * subject id -1 and quality 0, but parse2RecognizeRecordEntity still needs a face token.
     */
    public KoalaRecognizeRecord() {
    }

    public KoalaRecognizeRecord(FacePassFace face, FacePassImage faceImage,
                                Subject subject, long timestamp, String faceToken, float searchScore,
                                int isFmpError, float fmpScore) {
        this.face = face;
        this.faceImage = faceImage;
        this.subject = subject;
        this.timestamp = timestamp;
        this.faceToken = faceToken;
        this.searchScore = searchScore;
        this.isFmpError = isFmpError;
        this.fmpScore = fmpScore;
        this.eventType = EVENT_TYPE_NORMAL;
    }

    public KoalaRecognizeRecord(FacePassFace face, FacePassImage faceImage,
                                Subject subject, long timestamp, String faceToken, float searchScore,
                                int isFmpError, float fmpScore, int eventType) {
        this.face = face;
        this.faceImage = faceImage;
        this.subject = subject;
        this.timestamp = timestamp;
        this.faceToken = faceToken;
        this.searchScore = searchScore;
        this.isFmpError = isFmpError;
        this.fmpScore = fmpScore;
        this.eventType = eventType;
    }

    public int getFlag() {
        return uploadFlag;
    }

    /**
     * Replaces every bit; use updateFlag to add one bit without clearing the other.
     */
    public void setFlag(int flag) {
        this.uploadFlag = flag;
    }

    /**
     * Marking 1 and then 2 gives 3, and repeating a bit changes nothing.
     */
    public void updateFlag(int flag) {
        this.uploadFlag |= flag;
    }

    public int getRetryUpperLimit() {
        return retryUpperLimit;
    }

    public void setRetryUpperLimit(int retryUpperLimit) {
        this.retryUpperLimit = retryUpperLimit;
    }

    public float getSearchScore() {
        return searchScore;
    }

    public void setSearchScore(float searchScore) {
        this.searchScore = searchScore;
    }

    /**
     * Post-increment returns the old count: from 0 it returns 0 and leaves 1, after which
     * isNeedRetryUpload is false under the default limit.
     */
    public int updateRetryCount() {
        return retryCount++;
    }

    public int updateRetryCount2OtherServer() {
        return retryCount2OtherServer++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public FacePassFace getFace() {
        return face;
    }

    public void setFace(FacePassFace face) {
        this.face = face;
    }

    public FacePassImage getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(FacePassImage faceImage) {
        this.faceImage = faceImage;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    /**
     * True while the count is below retryUpperLimit; a limit of 0 or less makes it false from the
     * start.
     */
    public boolean isNeedRetryUpload() {
        return retryCount < retryUpperLimit;
    }

    public boolean isNeedRetryUpload2OtherServer() {
        return retryCount2OtherServer < retryUpperLimit;
    }

    public int getIsFmpError() {
        return isFmpError;
    }

    public void setIsFmpError(int isFmpError) {
        this.isFmpError = isFmpError;
    }

    public float getFmpScore() {
        return fmpScore;
    }

    public void setFmpScore(float fmpScore) {
        this.fmpScore = fmpScore;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getRetryCount2OtherServer() {
        return retryCount2OtherServer;
    }

    public void setRetryCount2OtherServer(int retryCount2OtherServer) {
        this.retryCount2OtherServer = retryCount2OtherServer;
    }

    @Override
    public String toString() {
        return "KoalaRecognizeRecord{" +
                "retryUpperLimit=" + retryUpperLimit +
                ", subject=" + subject +
                ", timestamp=" + timestamp +
                ", faceToken='" + faceToken + '\'' +
                ", searchScore=" + searchScore +
                ", retryCount=" + retryCount +
                ", retryCount2OtherServer=" + retryCount2OtherServer +
                ", isFmpError=" + isFmpError +
                ", fmpScore=" + fmpScore +
                ", eventType=" + eventType +
                ", uploadFlag=" + uploadFlag +
                '}';
    }

    /**
     * Writes the frame's Base64 JPEG to a file under KoalaLogManager.sImagePathDir and returns an
     * entity whose photo field holds that file path, not the image. A null face token throws
     * NullPointerException at new String.
     */
    public static RecognizeRecordEntity parse2RecognizeRecordEntity(KoalaRecognizeRecord record) {
        RecognizeRecordEntity recognizeRecordEntity = new RecognizeRecordEntity();
        FacePassImage faceImage = record.getFaceImage();
        String imageBase64 = "";
        if (faceImage != null) {
            // The rotation swaps width and height: a 640x480 frame becomes a 480x640 NV21 image,
            // compressed whole at JPEG quality 100.
            byte[] bytes = ImageNativeUtil.rotateYUV420Degree90(faceImage.image, faceImage.width, faceImage.height);
            YuvImage yuvimage = new YuvImage(bytes, ImageFormat.NV21, faceImage.height, faceImage.width, null);
            Rect rect = new Rect(0, 0, faceImage.height, faceImage.width);//写入的图片宽高
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 100, baos);
            imageBase64 = Base64Encoder.encode(baos.toByteArray());
        }
        String faceToken = new String(record.getFaceToken());
        Subject subject = record.getSubject();
        // The hash of the Base64 text becomes part of the file name; with no frame the text is
        // empty, so the entity's photo md5 is left empty below.
        String md5String = Md5.md5String(imageBase64);
        // Set once, on first use, to the app's external Pictures folder plus record/; later calls
        // reuse the shared value.
        if (TextUtils.isEmpty(KoalaLogManager.sImagePathDir)) {
            KoalaLogManager.sImagePathDir = DoorApplication.getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
                    + File.separator + "record" + File.separator;
        }
        // The file is written even without a frame, and then holds empty text.
        String imagePath = FileUtils.createFile(KoalaLogManager.sImagePathDir, md5String, String.valueOf(record.timestamp), "");
        FileUtils.write2FileData(imagePath, imageBase64);
        // -1 means no matched subject; quality is 1 minus blur, so blur 0.25 gives 0.75, and it is
        // 0 without a face.
        long subjectId = subject == null ? -1 : subject.getSubjectId();
        float quality = record.getFace() == null ? 0.0f : 1.0f - record.getFace().blur;
        float confidence = record.getSearchScore();

        // Both parseRecordEntity methods read the Base64 back from this path.
        recognizeRecordEntity.setPhotoBase64(imagePath);
        recognizeRecordEntity.setFaceToken(faceToken);
        recognizeRecordEntity.setSubjectId(subjectId);
        recognizeRecordEntity.setQuality(quality);
        recognizeRecordEntity.setConfidence(confidence);
        recognizeRecordEntity.setTimestamp(record.getTimestamp());
        recognizeRecordEntity.setPhotoMd5(faceImage == null ? "" : md5String);
        recognizeRecordEntity.setEventType(record.eventType);
        recognizeRecordEntity.setScreenToken(AppUtil.getDeviceToken());

        recognizeRecordEntity.setIsFmpError(record.isFmpError);
        recognizeRecordEntity.setFmpScore(record.fmpScore);
        return recognizeRecordEntity;
    }

    /**
     * Builds the body without touching disk; the image is encoded as in
     * parse2RecognizeRecordEntity, but the photo md5 is taken over the raw frame bytes, and is
     * empty when there is no frame.
     */
    public static EventUploadRequestBody parse2UploadEventBody(KoalaRecognizeRecord record) {
        FacePassImage faceImage = record.getFaceImage();
        String imageBase64 = "";
        if (faceImage != null) {
            byte[] bytes = ImageNativeUtil.rotateYUV420Degree90(faceImage.image, faceImage.width, faceImage.height);
            YuvImage yuvimage = new YuvImage(bytes, ImageFormat.NV21, faceImage.height, faceImage.width, null);
            Rect rect = new Rect(0, 0, faceImage.height, faceImage.width);//写入的图片宽高
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 100, baos);
            imageBase64 = Base64Encoder.encode(baos.toByteArray());
        }
        String faceToken = record.getFaceToken();
        Subject subject = record.getSubject();
        long subjectId = subject == null ? -1 : subject.getSubjectId();
        float quality = record.getFace() == null ? 0.0f : 1.0f - record.getFace().blur;
        float confidence = record.getSearchScore();
        // The timestamp is divided by 1000 with long division, so 2500 becomes 2.
        EventUploadRequestBody requestBody = new EventUploadRequestBody(AppUtil.getDeviceToken(),
                imageBase64, subjectId, quality, confidence,
                record.eventType, record.getTimestamp() / 1000,
                faceImage == null ? "" : Md5.md5Byte(faceImage.image), faceToken,
                record.isFmpError, record.fmpScore);
        return requestBody;
    }

    /**
     * Reads the Base64 back from the file path the entity holds and converts the stored timestamp
     * to seconds here.
     */
    public static EventUploadRequestBody parseRecordEntity2UploadBody(RecognizeRecordEntity entity) {
        String photoBase64Path = entity.getPhotoBase64();
        String base64 = FileUtils.readStringFile(photoBase64Path);
        EventUploadRequestBody requestBody = new EventUploadRequestBody(entity.getScreenToken(),
                base64, entity.getSubjectId(), entity.getQuality(), entity.getConfidence(),
                entity.getEventType(), entity.getTimestamp() / 1000, entity.getPhotoMd5(),
                entity.getFaceToken(), entity.getIsFmpError(), entity.getFmpScore());
        return requestBody;
    }

    /**
     * Reads the Base64 file even when pictures are disabled, but adds photo_md5 and photo only
     * when GlobalVariable.sUploadRecordWithPictureEnable is set.
     */
    public static RequestBody parseRecordEntity2OtherUploadBody(RecognizeRecordEntity entity) {
        String photoBase64Path = entity.getPhotoBase64();
        String base64 = FileUtils.readStringFile(photoBase64Path);
        // Numbers become form text by concatenation, so quality 0.75f is sent as 0.75 and a
        // missing subject as -1.
        FormBody.Builder builder = new FormBody.Builder()
                .add("screen_token", entity.getScreenToken())
                .add("subject_id", "" + entity.getSubjectId())
                .add("quality", "" + entity.getQuality())
                .add("confidence", "" + entity.getConfidence())
                .add("event_type", "" + entity.getEventType())
                .add("timestamp", "" + entity.getTimestamp() / 1000)
                .add("face_token", entity.getFaceToken())
                .add("fmp_error", "" + entity.getIsFmpError())
                .add("fmp", "" + entity.getFmpScore());
        if (GlobalVariable.sUploadRecordWithPictureEnable) {
            builder.add("photo_md5", entity.getPhotoMd5())
                    .add("photo", base64);
        }
        return builder.build();
    }

    /**
     * Unlike the entity variant, this skips the JPEG encoding entirely when pictures are disabled;
     * the flag is read again below to decide whether the photo fields are added.
     */
    public static RequestBody parse2OtherUploadBody(KoalaRecognizeRecord record) {
        FacePassImage faceImage = record.getFaceImage();
        String imageBase64 = "";
        if (GlobalVariable.sUploadRecordWithPictureEnable && faceImage != null) {
            byte[] bytes = ImageNativeUtil.rotateYUV420Degree90(faceImage.image, faceImage.width, faceImage.height);
            YuvImage yuvimage = new YuvImage(bytes, ImageFormat.NV21, faceImage.height, faceImage.width, null);
            Rect rect = new Rect(0, 0, faceImage.height, faceImage.width);//写入的图片宽高
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(rect, 100, baos);
            imageBase64 = Base64Encoder.encode(baos.toByteArray());
        }
        String faceToken = record.getFaceToken();
        Subject subject = record.getSubject();
        long subjectId = subject == null ? -1 : subject.getSubjectId();
        float quality = record.getFace() == null ? 0.0f : 1.0f - record.getFace().blur;
        float confidence = record.getSearchScore();
        FormBody.Builder builder = new FormBody.Builder()
                .add("screen_token", AppUtil.getDeviceToken())
                .add("subject_id", "" + subjectId)
                .add("quality", "" + quality)
                .add("confidence", "" + confidence)
                .add("event_type", "" + record.eventType)
                .add("timestamp", "" + record.getTimestamp() / 1000)
                .add("face_token", faceToken)
                .add("fmp_error", "" + record.isFmpError)
                .add("fmp", "" + record.fmpScore);
        if (GlobalVariable.sUploadRecordWithPictureEnable) {
            // With pictures enabled but no frame, both photo fields are sent as empty strings.
            builder.add("photo_md5", faceImage == null ? "" : Md5.md5Byte(faceImage.image))
                    .add("photo", imageBase64);
        }
        return builder.build();
    }
}
