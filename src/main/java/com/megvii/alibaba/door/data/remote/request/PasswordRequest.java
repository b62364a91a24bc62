/*
 * The constructor takes the password first and the screen token second, the reverse of the field
 * order.
 */
package com.megvii.alibaba.door.data.remote.request;

public class PasswordRequest {
    private String screen_token;
    private String password;

    public PasswordRequest(String pwd, String screenToken) {
        password = pwd;
        screen_token = screenToken;
    }
}
