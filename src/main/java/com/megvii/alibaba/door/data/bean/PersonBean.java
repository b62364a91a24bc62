/*
 * Carries a person's display data mapped from JSON by Gson: subjectType reads the subject_type
 * key, and each other field uses its own name as the key. Besides name and avatar it holds a debug
 * id, a timestamp and a Bitmap set through setters.
 */
package com.megvii.alibaba.door.data.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class PersonBean {

    private String avatar;
    private String name;
    private long id;
    private long debugId;
    private long timestamp;
    private Bitmap bitmap;
    private String department;
    private String title;
    private String job_number;
    private String extra_id;
    @SerializedName("subject_type")
    private int subjectType;

    private String wg_number;

    public String getWg_number() {
        return wg_number;
    }

    public void setWg_number(String wg_number) {
        this.wg_number = wg_number;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDebugId(long debugId) {
        this.debugId = debugId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public PersonBean(String avatar, String name) {
        this.avatar = avatar;
        this.name = name;
    }

    public long getDebugId() {
        return debugId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Copies only avatar, name, debugId, timestamp and wg_number; id, bitmap, department, title,
     * job_number, extra_id and subjectType keep 0 or null, so the copy reports subject id 0.
     */
    public PersonBean(PersonBean personBean) {
        this.avatar = personBean.avatar;
        this.name = personBean.name;
        this.debugId = personBean.getDebugId();
        this.timestamp = personBean.getTimestamp();
        this.wg_number = personBean.getWg_number();
    }

    /**
     * Returns the id field, which Gson fills from the JSON key id.
     */
    public long get_subject_id(){
        return id;
    }
    public String get_department() {
        return department;
    }

    public String get_title() {
        return title;
    }

    public String get_job_number() {
        return job_number;
    }

    public String get_extra_id() {
        return extra_id;
    }
}
