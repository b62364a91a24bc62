/*
 * Gson-mapped container for calendar data; the nested item reads the JSON key "date_range" into a
 * list of integer lists.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccessCalendar {

    public static class AccessCalendarItem {

        @SerializedName("date_range")
        private List<List<Integer>> dateRange;

        public List<List<Integer>> getDateRange() {
            return dateRange;
        }

        public void setDateRange(List<List<Integer>> dateRange) {
            this.dateRange = dateRange;
        }

        @Override
        public String toString() {
            return "AccessCalendarItem{" +
                    "dateRange=" + dateRange +
                    '}';
        }
    }
}
