/*
 * Request body for device details. Gson writes the fields under their SerializedName keys, and
 * fields without one, position and contract, under their own names.
 */
package com.megvii.alibaba.door.data.remote.request;

import com.google.gson.annotations.SerializedName;

public class KoalaDoorInfoRequestBody {
    @SerializedName("screen_token")
    private String screenToken;

    @SerializedName("pad_id")
    private String padId;

    @SerializedName("box_token")
    private String boxToken;

    private String position;

    @SerializedName("network_switcher")
    private String networkSwitcher;

    private String contract;

    @SerializedName("contract_phone")
    private String phone;

    /**
     * The six arguments fill every field except screenToken, in this order: pad_id, box_token,
     * position, network_switcher, contract, contract_phone.
     */
    public KoalaDoorInfoRequestBody(String padId, String boxToken, String position, String networkSwitcher, String contract, String phone) {
        this.padId = padId;
        this.boxToken = boxToken;
        this.position = position;
        this.networkSwitcher = networkSwitcher;
        this.contract = contract;
        this.phone = phone;
    }
}
