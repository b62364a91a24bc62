/*
 * Recognition response holding a list of reports. The getters read only the first report and
 * return null when the list is missing or empty. Report and Person are non-static inner classes
 * whose private fields the outer getters read directly, which Java permits within one top-level
 * class.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IBRecognizeResponse {

    private List<Report> report;

    /**
     * With two reports, this returns the unique_id of the first report only; later entries are
     * ignored by every getter.
     */
    public String getUniqueId() {
        if (report != null && report.size() > 0) {
            return report.get(0).uniqueId;
        }
        return null;
    }

    public String getName() {
        if (report != null && report.size() > 0) {
            return report.get(0).name;
        }
        return null;
    }

    /**
     * Returns the first report's data object, which may itself be null if the JSON omitted it.
     */
    public Person getPerson() {
        if (report != null && report.size() > 0) {
            return report.get(0).data;
        }
        return null;
    }


    public class Person{

        @SerializedName("faceId")
        private String faceId;

        /**
         * Reads the JSON key "show_string" into msg, which getMsg returns.
         */
        @SerializedName("show_string")
        private String msg;

        @SerializedName("permission")
        private String permission;

        public String getFaceId() {
            return faceId;
        }

        public String getPermission() {
            return permission;
        }

        public String getMsg() {
            return msg;
        }
    }


    public class Report {

        private String name;

        private String id;

        @SerializedName("unique_id")
        private String uniqueId;

        private Person data;

    }

}
