/*
 * Holds the login reply read by Gson: a screen id and token, a list of boxes, and descriptive
 * fields. It has only getters, so its values come from deserialization alone. Fields without
 * @SerializedName match JSON keys of the same name.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.megvii.alibaba.door.data.bean.BoxBean;

import java.util.List;

public class KoalaLoginResponse {

    private String avatar;

    @SerializedName("screen_id")
    private int screenId;

    @SerializedName("screen_token")
    private String screenToken;

    /**
     * The JSON key "boxes" differs from the field name, so the annotation must stay if the field
     * is renamed; the field stays null when the key is absent.
     */
    @SerializedName("boxes")
    private List<BoxBean> mBoxes;

    private String description;

    @SerializedName("end_time")
    private int endTime;

    private int id;

    private String name;

    public int getScreenId() {
        return screenId;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<BoxBean> getBoxes() {
        return mBoxes;
    }

    public String getDescription() {
        return description;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenToken() {
        return screenToken;
    }
}
