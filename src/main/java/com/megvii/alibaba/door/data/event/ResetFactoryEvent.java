/*
 * The constructor sets the public code to DEFAULT_TYPE, which equals EVENT_TYPE_RESET_FACTORY, so
 * any other type must be written to the field directly.
 */
package com.megvii.alibaba.door.data.event;

public class ResetFactoryEvent {

    //恢复出厂设置
    public static final int EVENT_TYPE_RESET_FACTORY = 0x00;

    //清除采集数据
    public static final int EVENT_TYPE_CLEAR_DATA = 0x01;

    public static final int DEFAULT_TYPE = 0x00;

    public int code;

    public ResetFactoryEvent() {
        this.code = DEFAULT_TYPE;
    }
}
