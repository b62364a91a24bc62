package com.megvii.alibaba.door.data.remote.response;

/**
 * Wrapper of every Koala reply: {"code":0,"desc":"","data":{...}}. code 0 means OK; desc is the
 * server's message.
 */
public class BaseKoalaResponse<T> {

    private int code;
    private String desc;
    private T data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
