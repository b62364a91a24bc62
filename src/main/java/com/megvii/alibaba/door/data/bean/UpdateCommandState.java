/*
 * Defines the state codes reported for a remote update command and logs them. 0 means idle, and
 * 9001 through 9008 cover each step from the upgrade request through download, confirmation,
 * upgrading and stopping, as described on each constant.
 */
package com.megvii.alibaba.door.data.bean;

import com.megvii.alibaba.door.util.LogUtils;

public class UpdateCommandState {

    /**
     * 空闲
     */
    public static final int UPDATE_STATE_IDLE = 0;
    /**
     * 客户端请求升级
     */
    public static final int UPDATE_STATE_APPLY_FOR_UPDATE = 9001;
    /**
     * 客户端上报下载中
     */
    public static final int UPDATE_STATE_DOWNLOADING = 9002;
    /**
     * 客户端上报等待下载中
     */
    public static final int UPDATE_STATE_DOWNLOAD_WAIT = 9003;
    /**
     * 	确认升级
     */
    public static final int UPDATE_STATE_SURE_UPDATE = 9004;
    /**
     * 客户端上报升级中
     */
    public static final int UPDATE_STATE_UPDATING = 9005;
    /**
     * 客户端请求停止
     */
    public static final int UPDATE_STATE_STOP = 9006;
    /**
     * 客户端上报升级完成
     */
    public static final int UPDATE_FINISH = 9007;
    /**
     * 客户端上报停止完成
     */
    public static final int UPDATE_STATE_STOP_SUCCESS = 9008;

    /**
     * Writes one debug line under the given tag that pairs the state code with its description;
     * any code other than the nine listed is ignored without output.
     */
    public static void logUploadCommandMessage(String tag, int state) {
        switch (state) {
            case UPDATE_STATE_IDLE:
                LogUtils.d(tag, "上报 (0 ,空闲)");
                break;
            case UPDATE_STATE_APPLY_FOR_UPDATE:
                LogUtils.d(tag, "上报 (9001 ,客户端请求升级)");
                break;
            case UPDATE_STATE_DOWNLOADING:
                LogUtils.d(tag, "上报 (9002 ,下载中)");
                break;
            case UPDATE_STATE_DOWNLOAD_WAIT:
                LogUtils.d(tag, "上报 (9003 ,等待下载中)");
                break;
            case UPDATE_STATE_SURE_UPDATE:
                LogUtils.d(tag, "上报 (9004 ,确认升级)");
                break;
            case UPDATE_STATE_UPDATING:
                LogUtils.d(tag, "上报 (9005 ,升级升级中)");
                break;
            case UPDATE_STATE_STOP:
                LogUtils.d(tag, "上报 (9006 ,客户端请求停止)");
                break;
            // Named without the STATE part, unlike its neighbours, so search for UPDATE_FINISH
            // when looking for the 9007 code.
            case UPDATE_FINISH:
                LogUtils.d(tag, "上报 (9007 ,升级完成)");
                break;
            case UPDATE_STATE_STOP_SUCCESS:
                LogUtils.d(tag, "上报 (9008 ,停止完成)");
                break;
            default:
                break;
        }
    }
}
