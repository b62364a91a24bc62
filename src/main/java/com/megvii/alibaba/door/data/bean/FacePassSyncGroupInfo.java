/*
 * Group sync data: an array of groups, each with a numeric id, a name and a local version, plus an
 * info block naming the search model and serialize mode. The nested fields are written in
 * snake_case and have no SerializedName annotations.
 */
package com.megvii.alibaba.door.data.bean;

public class FacePassSyncGroupInfo {
    private GroupInfo[] groups;
    private GroupSyncInfo info;

    public GroupInfo[] getGroups() {
        return groups;
    }

    public void setGroups(GroupInfo[] groups) {
        this.groups = groups;
    }

    public GroupSyncInfo getInfo() {
        return info;
    }

    public void setInfo(GroupSyncInfo info) {
        this.info = info;
    }

    public static class GroupInfo {
        public long group_id;
        public String group_name;
        public long local_version;
    }

    public static class GroupSyncInfo {
        public String search_model;
        public String serialize_mode;
    }
}
