/*
 * Info block of a group sync request carrying the search model name and a version string.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

public class GroupSyncRequestInfo {

    @SerializedName("search_model")
    private String searchModel;

    /**
     * Has no SerializedName, so Gson uses the field name "version" as the JSON key.
     */
    private String version;

    public String getSearchModel() {
        return searchModel;
    }

    public void setSearchModel(String searchModel) {
        this.searchModel = searchModel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
