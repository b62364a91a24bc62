/*
 * Holds screen settings parsed from JSON by Gson: whether all subjects or visitors are allowed, an
 * explicit list of allowed subject ids, and network switcher settings with a status, a token and
 * an int drive value. Each field is bound to a snake_case key through SerializedName.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Screen {

    @SerializedName("allow_all_subjects")
    private boolean allowAllSubjects;
    @SerializedName("network_switcher")
    private String networkSwitcher;
    @SerializedName("network_switcher_status")
    private String networkSwitcherStatus;
    /**
     * Parsed as an int while the other switcher fields are strings; a missing key leaves 0, and
     * missing boolean keys leave false.
     */
    @SerializedName("network_switcher_drive")
    private int networkSwitcherDrive;
    @SerializedName("allow_visitor")
    private boolean allowVisitor;
    @SerializedName("network_switcher_token")
    private String networkSwitcherToken;
    /**
     * Null when the key is absent, so a missing list must be handled apart from an empty one.
     */
    @SerializedName("allowed_subject_ids")
    private List<Long> allowedSubjectIds;

    public String getNetworkSwitcherStatus() {
        return networkSwitcherStatus;
    }

    public void setNetworkSwitcherStatus(String networkSwitcherStatus) {
        this.networkSwitcherStatus = networkSwitcherStatus;
    }

    public boolean isAllowAllSubjects() {
        return allowAllSubjects;
    }

    public void setAllowAllSubjects(boolean allowAllSubjects) {
        this.allowAllSubjects = allowAllSubjects;
    }

    public String getNetworkSwitcher() {
        return networkSwitcher;
    }

    public void setNetworkSwitcher(String networkSwitcher) {
        this.networkSwitcher = networkSwitcher;
    }

    public boolean isAllowVisitor() {
        return allowVisitor;
    }

    public void setAllowVisitor(boolean allowVisitor) {
        this.allowVisitor = allowVisitor;
    }

    public String getNetworkSwitcherToken() {
        return networkSwitcherToken;
    }

    public void setNetworkSwitcherToken(String networkSwitcherToken) {
        this.networkSwitcherToken = networkSwitcherToken;
    }

    public List<Long> getAllowedSubjectIds() {
        return allowedSubjectIds;
    }

    public void setAllowedSubjectIds(List<Long> allowedSubjectIds) {
        this.allowedSubjectIds = allowedSubjectIds;
    }

    public int getNetworkSwitcherDrive() {
        return networkSwitcherDrive;
    }

    public void setNetworkSwitcherDrive(int networkSwitcherDrive) {
        this.networkSwitcherDrive = networkSwitcherDrive;
    }
}
