/*
 * Gson-mapped box record with a company id, a token, a version string, an address, an id and a
 * screen-binding flag. SerializedName maps the snake_case JSON keys onto these camelCase fields,
 * and each field has a getter and a setter.
 */
package com.megvii.alibaba.door.data.bean;

import com.google.gson.annotations.SerializedName;

public class BoxBean {
    @SerializedName("company_id")
    private int companyId;

    @SerializedName("box_token")
    private String token;

    @SerializedName("current_version")
    private String currentVersion;

    @SerializedName("box_address")
    private String address;

    /**
     * Gives the same mapping as the plain single-value form; a JSON object without "id" leaves the
     * field at 0.
     */
    @SerializedName(value = "id")
    private int id;

    /**
     * Field, getter and setter names differ (isBindScreen, isBindScreen(), setBindScreen), but
     * Gson binds the field through "is_bind_screen" regardless of accessor names.
     */
    @SerializedName("is_bind_screen")
    private boolean isBindScreen;

    public String getAddress() {
        return address;
    }

    public String getToken() {
        return token;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public int getId() {
        return id;
    }

    public boolean isBindScreen() {
        return isBindScreen;
    }

    public void setBindScreen(boolean bindScreen) {
        isBindScreen = bindScreen;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setId(int id) {
        this.id = id;
    }
}
