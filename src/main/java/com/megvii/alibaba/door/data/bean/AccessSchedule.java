/*
 * Gson-mapped schedule item holding start and end dates plus a three-level nested integer list for
 * time ranges. Its toString prints the dates as yyyy-MM-dd when possible.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccessSchedule {

    public static class AccessScheduleItem {

        @SerializedName("end_time")
        public Date endTime;
        @SerializedName("start_time")
        public Date startTime;
        @SerializedName("time_range")
        public List<List<List<Integer>>> timeRange;

        @Override
        public String toString() {
            // SimpleDateFormat.format throws on a null Date, so a missing start or end time lands
            // in the catch. That branch concatenates the Dates directly, printing "null" or Date's
            // default text.
            try {
                String msg = "";

                // Builds a new formatter on each call, so no SimpleDateFormat instance is shared
                // between threads.
                SimpleDateFormat simpleDateFormt = new SimpleDateFormat(
                        "yyyy-MM-dd");
                msg = "AccessScheduleItem{" + "endTime="
                        + simpleDateFormt.format(endTime) + ", startTime="
                        + simpleDateFormt.format(startTime) + ", timeRange="
                        + timeRange + '}';
                return msg;
            } catch (Exception e) {
                return "AccessScheduleItem{" + "endTime=" + endTime
                        + ", startTime=" + startTime + ", timeRange="
                        + timeRange + '}';
            }
        }
    }

}
