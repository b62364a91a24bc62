package com.megvii.alibaba.door.data.event;

/**
 * Track-log text for the recognize screen: type 0 is the prompt line, 1 the recognize time.
 */
public class RecognizeMessageEvent {
    private final String msg;
    private final int msgType;

    public RecognizeMessageEvent(String msg) {
        this(msg, 0);
    }

    public RecognizeMessageEvent(String msg, int msgType) {
        this.msg = msg;
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }
}
