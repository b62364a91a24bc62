/*
 * Tells which group of remote parameters changed, using one of the three TYPE_ codes stored in
 * changeType.
 */
package com.megvii.alibaba.door.data.event;

public class RemoteParamsChangedEvent {

    /**
     * 相机参数变动事件
     */
    public static final int TYPE_CAMERA_STATUS_CHANGE = 0x01;

    /**
     * 调试参数变动事件
     */
    public static final int TYPE_DEBUG_INFO_STATUS_CHANGE = 0x02;

    /**
     * Pad 参数变动事件
     */
    public static final int TYPE_PAD_INFO_STATUS_CHANGE = 0x03;

    private int changeType;

    public RemoteParamsChangedEvent(int changeType){
        this.changeType = changeType;
    }

    /**
     * Leaves changeType at 0, which matches none of the TYPE_ constants (1 to 3) until
     * setChangeType is called.
     */
    public RemoteParamsChangedEvent(){}

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
