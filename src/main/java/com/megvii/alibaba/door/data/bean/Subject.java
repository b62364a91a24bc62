package com.megvii.alibaba.door.data.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A person synced from Koala (sync/pad) and stored through SubjectDao. faceTokens and the group
 * list are not columns: face tokens go to FACE_TOKEN_SUBJECT_MAPPING, and the group list is kept
 * in the subjectGroup column as comma-joined text (parseGroupList2String before saving,
 * parseString2GroupList after loading).
 */
public class Subject {

    @SerializedName("id")
    private long subjectId;
    private String name;
    private String avatar;
    @SerializedName("wg_number")
    private String cardNumWiegand;
    @SerializedName("subject_type")
    private int subjectType;
    // 访客开始/结束时间，秒
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    private String subjectGroup;

    @SerializedName("face_tokens")
    public List<String> faceTokens;
    @SerializedName("groups")
    private List<String> subjectGroupList;

    public Subject(long subjectId, String name, String avatar, String cardNumWiegand, int subjectType,
                   long startTime, long endTime, String subjectGroup) {
        this.subjectId = subjectId;
        this.name = name;
        this.avatar = avatar;
        this.cardNumWiegand = cardNumWiegand;
        this.subjectType = subjectType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.subjectGroup = subjectGroup;
    }

    public Subject() {
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCardNumWiegand() {
        return cardNumWiegand;
    }

    public void setCardNumWiegand(String cardNumWiegand) {
        this.cardNumWiegand = cardNumWiegand;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSubjectGroup() {
        return subjectGroup;
    }

    public void setSubjectGroup(String subjectGroup) {
        this.subjectGroup = subjectGroup;
    }

    /**
     * Group list (from JSON) to the stored column; a null list clears it.
     */
    public void parseGroupList2String() {
        subjectGroup = subjectGroupList == null ? null : TextUtils.join(",", subjectGroupList);
    }

    /**
     * Stored column to the group list; an empty column gives an empty list.
     */
    public void parseString2GroupList() {
        subjectGroupList = TextUtils.isEmpty(subjectGroup)
                ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(subjectGroup.split(",")));
    }

    public String[] getSubjectGroupOfStringList() {
        return subjectGroupList == null ? null : subjectGroupList.toArray(new String[0]);
    }
}
