/*
 * A plain data holder for one face-recognition event. It records the time, the screen token, the
 * matched subject and photo ids, the captured image as Base64 text with its MD5 and face token,
 * the quality and confidence scores, a check flag with its score, and demographic and group
 * values. An instance is filled either in one step through the full constructor or field by field
 * through setters after the empty constructor. No value is checked, derived or defaulted beyond
 * Java's zero and null.
 */
package com.megvii.alibaba.door.data.local.entity;

@SuppressWarnings("ALL")
public class RecognizeRecordEntity {

    // 识别时间
    private long timestamp;
    // 筛选使用的token
    private String screenToken;
    // 底库Id
    private long subjectId;
    /**
     * Holds the whole captured image encoded as Base64 text, so each record keeps the full image
     * string in memory.
     */
    private String photoBase64;
    /**
     * Quality score of the captured face, kept as given; no range is enforced here.
     */
    private float quality;
    // 识别置信度
    private float confidence;
    // 校验管理 0和1
    private int isFmpError;
    // 校验值
    private float fmpScore;

    // 抓拍子图MD5
    private String photoMd5;
    // 人脸图片 id
    private long subjectPhotoId;
    // 抓拍子图token
    private String faceToken;
    // 人脸性别
    private int gender;
    // 长期/短期计划
    private int shortGroup;
    // 长期计划
    private int group;
    // 年龄
    private int age;

    // 通行方式
    private int eventType;

    /**
     * The parameter order differs from the field order: photoBase64 comes before subjectId, and
     * age, gender, group and shortGroup come before quality and confidence. Positional callers
     * must follow this list, because swapped ints or floats of the same type still compile and end
     * up in the wrong fields.
     */
    public RecognizeRecordEntity(long timestamp, String screenToken,
                                 String photoBase64, long subjectId, int age, int gender,
                                 int group, int shortGroup, float quality, float confidence,
                                 int eventType, String photoMd5, long subjectPhotoId,
                                 String faceToken, int isFmpError, float fmpScore) {
        this.timestamp = timestamp;
        this.screenToken = screenToken;
        this.photoBase64 = photoBase64;
        this.subjectId = subjectId;
        this.age = age;
        this.gender = gender;
        this.group = group;
        this.shortGroup = shortGroup;
        this.quality = quality;
        this.confidence = confidence;
        this.eventType = eventType;
        this.photoMd5 = photoMd5;
        this.subjectPhotoId = subjectPhotoId;
        this.faceToken = faceToken;
        this.isFmpError = isFmpError;
        this.fmpScore = fmpScore;
    }

    /**
     * Leaves every numeric field at 0 and every String at null, so the record can be built up
     * through the setters.
     */
    public RecognizeRecordEntity() {
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getScreenToken() {
        return screenToken;
    }

    public void setScreenToken(String screenToken) {
        this.screenToken = screenToken;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public long getSubjectId() {
        return this.subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGroup() {
        return this.group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getShortGroup() {
        return this.shortGroup;
    }

    public void setShortGroup(int shortGroup) {
        this.shortGroup = shortGroup;
    }

    public float getQuality() {
        return this.quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public float getConfidence() {
        return this.confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getPhotoMd5() {
        return this.photoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }

    public long getSubjectPhotoId() {
        return this.subjectPhotoId;
    }

    public void setSubjectPhotoId(long subjectPhotoId) {
        this.subjectPhotoId = subjectPhotoId;
    }

    public String getFaceToken() {
        return this.faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    /**
     * Returned as an int rather than a boolean, and neither this getter nor its setter limits it
     * to 0 or 1.
     */
    public int getIsFmpError() {
        return this.isFmpError;
    }

    public void setIsFmpError(int isFmpError) {
        this.isFmpError = isFmpError;
    }

    public float getFmpScore() {
        return this.fmpScore;
    }

    public void setFmpScore(float fmpScore) {
        this.fmpScore = fmpScore;
    }
}
