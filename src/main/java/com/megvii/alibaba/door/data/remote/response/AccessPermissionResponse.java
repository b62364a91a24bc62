/*
 * Holds the access-permission data that Gson fills from JSON as three maps keyed by string:
 * calendar items, schedule items, and lists of subject group settings. Each map key comes from a
 * key of the matching JSON object. Getters return the stored map itself, so a caller that changes
 * it also changes this response.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.megvii.alibaba.door.data.bean.AccessCalendar;
import com.megvii.alibaba.door.data.bean.AccessSchedule;
import com.megvii.alibaba.door.data.bean.AccessSubjectGroupSetting;

import java.util.HashMap;
import java.util.List;

public class AccessPermissionResponse {

    /**
     * Keys inside the JSON object "access_calendar" become the map keys; if the key is missing,
     * the field stays null, so check it before iterating.
     */
    @SerializedName("access_calendar")
    private HashMap<String,AccessCalendar.AccessCalendarItem> accessCalendar;
    @SerializedName("access_schedule")
    private HashMap<String,AccessSchedule.AccessScheduleItem> accessSchedule;
    /**
     * Each key maps to a list, so one key can carry several group settings.
     */
    @SerializedName("subject_group_setting")
    private HashMap<String,List<AccessSubjectGroupSetting.GroupSettingItem>> subjectGroupSetting;


    public HashMap<String,AccessCalendar.AccessCalendarItem> getAccessCalendar() {
        return accessCalendar;
    }

    public void setAccessCalendar(HashMap<String,AccessCalendar.AccessCalendarItem> accessCalendar) {
        this.accessCalendar = accessCalendar;
    }

    public HashMap<String,AccessSchedule.AccessScheduleItem> getAccessSchedule() {
        return accessSchedule;
    }

    public void setAccessSchedule(HashMap<String,AccessSchedule.AccessScheduleItem> accessSchedule) {
        this.accessSchedule = accessSchedule;
    }

    public HashMap<String,List<AccessSubjectGroupSetting.GroupSettingItem>> getSubjectGroupSetting() {
        return subjectGroupSetting;
    }

    public void setSubjectGroupSetting(HashMap<String,List<AccessSubjectGroupSetting.GroupSettingItem>> subjectGroupSetting) {
        this.subjectGroupSetting = subjectGroupSetting;
    }

    @Override
    public String toString() {
        // Uses HashMap.toString, so entries print in hash order, not JSON order.
        return "AccessPermissionResponse{" +
                "accessCalendar=" + accessCalendar +
                ", accessSchedule=" + accessSchedule +
                ", subjectGroupSetting=" + subjectGroupSetting +
                '}';
    }
}
