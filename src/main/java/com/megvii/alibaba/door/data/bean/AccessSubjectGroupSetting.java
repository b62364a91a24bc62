/*
 * Gson-mapped arrays of calendar, schedule and screen-group ids attached to one group setting.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

public class AccessSubjectGroupSetting {
    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * AccessSubjectGroupSetting.
     */
    public class GroupSettingItem {
        @SerializedName("calendar_ids")
        public int[] calendarIds;
        @SerializedName("schedule_ids")
        public int[] scheduleIds;
        @SerializedName("screen_group_ids")
        public int[] screenGroupIds;
    }
}
