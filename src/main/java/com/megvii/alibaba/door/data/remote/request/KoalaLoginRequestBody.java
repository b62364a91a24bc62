/*
 * Login request body. The constructor stores account, pwd and term under username, password and
 * pad_id, and Gson uses these field names as JSON keys.
 */
package com.megvii.alibaba.door.data.remote.request;

public class KoalaLoginRequestBody {
    private String username;
    private String password;
    private String pad_id;
    private int device_type;
    private int search_model;

    public KoalaLoginRequestBody(String account, String pwd, String term, int device_type, int searchModel) {
        username = account;
        password = pwd;
        pad_id = term;
        this.device_type = device_type;
        this.search_model = searchModel;
    }

}
