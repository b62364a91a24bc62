/*
 * One group entry in a sync request, with a name, an id and a local version, mapped to snake_case
 * JSON keys.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

public class GroupSyncRequestGroupInfo {

    @SerializedName("group_name")
    private String groupName;

    /**
     * A String here, whereas FacePassSyncGroupInfo.GroupInfo stores group_id as a long.
     */
    @SerializedName("group_id")
    private String groupId;

    @SerializedName("local_version")
    private long localVersion;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(long localVersion) {
        this.localVersion = localVersion;
    }

    /**
     * Wraps the two string fields in single quotes and prints localVersion bare, for example
     * groupName='a', groupId='7', localVersion=3.
     */
    @Override
    public String toString() {
        return "GroupSyncRequestGroupInfo{" +
                "groupName='" + groupName + '\'' +
                ", groupId='" + groupId + '\'' +
                ", localVersion=" + localVersion +
                '}';
    }
}
