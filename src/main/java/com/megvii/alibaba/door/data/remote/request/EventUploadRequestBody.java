/*
 * Holds one recognition event for upload, with a getter and a setter for each field and a toString
 * meant for logs. Gson uses the field names as JSON keys. The long constructor fills eleven
 * fields; age, gender, group, short_group and subject_photo_id stay at 0 until their setters are
 * called.
 */
package com.megvii.alibaba.door.data.remote.request;

public class EventUploadRequestBody {
    private String screen_token;
    private String photo;
    /**
     * subject_id comes from the constructor, while subject_photo_id can only be set through its
     * setter.
     */
    private long subject_id;
    private long subject_photo_id;
    private int age;
    private int gender;
    private int group;
    private int short_group;
    /**
     * quality, confidence and fmp are floats, stored exactly as given with no range check.
     */
    private float quality;
    private float confidence;
    private int event_type;
    private long timestamp;
    private String photo_md5;
    private String face_token;
    private int fmp_error;
    private float fmp;

    /**
     * Leaves every string null and every number 0. Gson can also use this constructor when it
     * creates instances.
     */
    public EventUploadRequestBody() {
    }

    /**
     * The argument order differs from the field order: quality and confidence come right after
     * subject_id, and the md5 argument is stored in photo_md5.
     */
    public EventUploadRequestBody(String screen_token, String photo, long subject_id, float quality,
                                  float confidence, int event_type, long timestamp, String md5, String face_token, int fmp_error, float fmp) {
        this.screen_token = screen_token;
        this.photo = photo;
        this.subject_id = subject_id;
        this.quality = quality;
        this.confidence = confidence;
        this.event_type = event_type;
        this.timestamp = timestamp;
        this.photo_md5 = md5;
        this.face_token = face_token;
        this.fmp_error = fmp_error;
        this.fmp = fmp;
    }

    public String getScreen_token() {
        return screen_token;
    }

    public void setScreen_token(String screen_token) {
        this.screen_token = screen_token;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(long subject_id) {
        this.subject_id = subject_id;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getShort_group() {
        return short_group;
    }

    public void setShort_group(int short_group) {
        this.short_group = short_group;
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public int getEvent_type() {
        return event_type;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPhoto_md5() {
        return photo_md5;
    }

    public void setPhoto_md5(String photo_md5) {
        this.photo_md5 = photo_md5;
    }

    public long getSubject_photo_id() {
        return subject_photo_id;
    }

    public void setSubject_photo_id(long subject_photo_id) {
        this.subject_photo_id = subject_photo_id;
    }

    public String getFace_token() {
        return face_token;
    }

    public void setFace_token(String face_token) {
        this.face_token = face_token;
    }

    public int getFmp_error() {
        return fmp_error;
    }

    public void setFmp_error(int fmp_error) {
        this.fmp_error = fmp_error;
    }

    public float getFmp() {
        return fmp;
    }

    public void setFmp(float fmp) {
        this.fmp = fmp;
    }

    @Override
    public String toString() {
        // photo is printed as its length only, so a 5000-character photo prints as photo='5000'
        // and a null photo as photo=''. Every other field prints as it is, with nulls shown as
        // null.
        return "EventUploadRequestBody{" +
                "screen_token='" + screen_token + '\'' +
                ", photo='" + (photo != null?photo.length():"") + '\'' +
                ", subject_id=" + subject_id +
                ", age=" + age +
                ", gender=" + gender +
                ", group=" + group +
                ", short_group=" + short_group +
                ", quality=" + quality +
                ", confidence=" + confidence +
                ", event_type=" + event_type +
                ", timestamp=" + timestamp +
                ", photo_md5='" + photo_md5 + '\'' +
                ", subject_photo_id=" + subject_photo_id +
                ", face_token='" + face_token + '\'' +
                ", fmp_error=" + fmp_error +
                ", fmp=" + fmp +
                '}';
    }
}
