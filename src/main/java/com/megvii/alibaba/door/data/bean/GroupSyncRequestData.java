/*
 * Group sync request payload with one info block and a list of group entries, the same info/groups
 * layout as FacePassSyncGroupInfo but with the groups held in a List.
 */
package com.megvii.alibaba.door.data.bean;

import java.util.List;

public class GroupSyncRequestData {

    private GroupSyncRequestInfo info;
    private List<GroupSyncRequestGroupInfo> groups;

    public GroupSyncRequestInfo getInfo() {
        return info;
    }

    public void setInfo(GroupSyncRequestInfo info) {
        this.info = info;
    }

    public List<GroupSyncRequestGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupSyncRequestGroupInfo> groups) {
        this.groups = groups;
    }
}
