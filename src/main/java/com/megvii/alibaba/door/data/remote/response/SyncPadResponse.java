/*
 * Holds the sync reply for the device: setting flags, a screen object, door days and ranges, two
 * version numbers, and subject data split into modified records, deleted ids and a full subject
 * list. Gson maps each field from its JSON key, and several Java names differ from their keys, so
 * the annotations decide what is parsed. Missing lists stay null and missing numbers or flags stay
 * 0 or false, so callers must handle both.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.megvii.alibaba.door.data.bean.Screen;
import com.megvii.alibaba.door.data.bean.Subject;

import java.util.List;

public class SyncPadResponse {

    /**
     * Each inner list is a group of integers; nothing here fixes the size of a group, so users of
     * the data must check sizes.
     */
    @SerializedName("door_range")
    private List<List<Integer>> doorRange;


    @SerializedName("upload_stranger")
    private boolean uploadStranger;

    /**
     * The Java name differs from the key "notdetermined_on"; parsing keeps working after a rename
     * only while the annotation stays.
     */
    @SerializedName("notdetermined_on")
    private boolean uploadNotDetermined;

    /**
     * The field name starts with "is", so its accessors are isOpenYellowListWarn and
     * setOpenYellowListWarn, and the setter assigns it without this.
     */
    @SerializedName("yellowlist_warn")
    private boolean isOpenYellowListWarn;

    private Screen screen;

    /**
     * door_days arrives as one string, unlike door_range, which is nested lists.
     */
    @SerializedName("door_days")
    private String doorDays;

    @SerializedName("search_model")
    private int searchModel;

    /**
     * feature_version and data_version are separate ints, each read as 0 when its key is absent.
     */
    @SerializedName("feature_version")
    private int featureVersion;

    @SerializedName("data_version")
    private int dataVersion;

    /**
     * modify holds full Subject records, while delete holds only Long ids, so a removal carries no
     * other subject fields.
     */
    @SerializedName("modify")
    private List<Subject> modify;

    @SerializedName("delete")
    private List<Long> delete;

    @SerializedName("subjects")
    private List<Subject> subjects;

    /**
     * Has no annotation and is read from the JSON key "nothing".
     */
    private int nothing;

    public List<List<Integer>> getDoorRange() {
        return doorRange;
    }

    public void setDoorRange(List<List<Integer>> doorRange) {
        this.doorRange = doorRange;
    }

    public boolean isUploadStranger() {
        return uploadStranger;
    }

    public void setUploadStranger(boolean uploadStranger) {
        this.uploadStranger = uploadStranger;
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public String getDoorDays() {
        return doorDays;
    }

    public void setDoorDays(String doorDays) {
        this.doorDays = doorDays;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(int featureVersion) {
        this.featureVersion = featureVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public List<Subject> getModify() {
        return modify;
    }

    public void setModify(List<Subject> modify) {
        this.modify = modify;
    }

    public List<Long> getDelete() {
        return delete;
    }

    public void setDelete(List<Long> delete) {
        this.delete = delete;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public int getNothing() {
        return nothing;
    }

    public void setNothing(int nothing) {
        this.nothing = nothing;
    }

    public boolean isUploadNotDetermined() {
        return uploadNotDetermined;
    }

    public void setUploadNotDetermined(boolean uploadNotDetermined) {
        this.uploadNotDetermined = uploadNotDetermined;
    }

    public boolean isOpenYellowListWarn() {
        return isOpenYellowListWarn;
    }

    public void setOpenYellowListWarn(boolean openYellowListWarn) {
        isOpenYellowListWarn = openYellowListWarn;
    }

    public int getSearchModel() {
        return searchModel;
    }

    public void setSearchModel(int searchModel) {
        this.searchModel = searchModel;
    }

    @Override
    public String toString() {
        // Prints the three subject lists in full through List.toString, so a large sync gives a
        // very long string.
        return "SyncPadResponse{" +
                "doorRange=" + doorRange +
                ", uploadStranger=" + uploadStranger +
                ", uploadNotDetermined=" + uploadNotDetermined +
                ", isOpenYellowListWarn=" + isOpenYellowListWarn +
                ", screen=" + screen +
                ", doorDays='" + doorDays + '\'' +
                ", featureVersion=" + featureVersion +
                ", dataVersion=" + dataVersion +
                ", modify=" + modify +
                ", delete=" + delete +
                ", subjects=" + subjects +
                ", nothing=" + nothing +
                '}';
    }
}
