package com.megvii.alibaba.door.data.remote.response;

public class PasswordResponse {
    /**
     * The key is "code" by field name. It is left at 0 when absent and has no setter.
     */
    private int code;


    public int getCode() {
        return code;
    }
}
