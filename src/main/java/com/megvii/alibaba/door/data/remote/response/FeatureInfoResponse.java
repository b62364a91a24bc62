/*
 * Carries one count read from the JSON key "feature_count"; if the key is missing, Gson leaves it
 * at 0.
 */
package com.megvii.alibaba.door.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class FeatureInfoResponse {
    @SerializedName("feature_count")
    private int featureCount;
    public FeatureInfoResponse(){

    }

    public int getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(int featureCount) {
        this.featureCount = featureCount;
    }
}
