/*
 * Defines negative integer error codes grouped by domain (subject, box, password, OTA download
 * queue, pad status) and a debug logger that explains them. logErrorMessage always logs the raw
 * code first, then a description for the OTA codes -7001 to -7010 and the pad status codes -8001
 * to -8003. The subject, box and password codes reach only the default branch. The switch matches
 * literal values rather than the constants, so changing a constant's value leaves its case
 * unmatched until the literal is changed too.
 */
package com.megvii.alibaba.door.core;

import com.megvii.alibaba.door.util.LogUtils;

public class ErrorCode {

    // 1. subject
    public static final int ERROR_USER_NOT_FOUND = -2000;
    public static final int ERROR_COMPANY_NOT_FOUND = -2009;

    // 2. box
    public static final int ERROR_PAD_NOT_FOUND = -2008;
    public static final int ERROR_NO_AVAILABLE_BOX = -2007;

    // 3. pwd
    public static final int ERROR_PWD_ERROR = -3000;

    // 4. OTA error code
    public static final int ERROR_OTA_DOWNLOAD_QUEUE_NO_ACTIVE = -7001;
    public static final int ERROR_OTA_DOWNLOAD_QUEUE_STOPPING = -7002;
    public static final int ERROR_OTA_DOWNLOAD_QUEUE_MAX = -7003;
    public static final int ERROR_OTA_NOT_IN_DOWNLOAD_QUEUE = -7004;
    public static final int ERROR_OTA_IN_DOWNLOAD_QUEUE = -7005;
    public static final int ERROR_OTA_UNKNOW_FILE_TYPE = -7006;
    public static final int ERROR_OTA_UNKNOW_UPGRADE_STATUS = -7007;
    public static final int ERROR_OTA_FILE_NOT_EXIST = -7008;
    public static final int ERROR_OTA_WAITING_LEN_LT_ZERO = -7009;
    public static final int ERROR_OTA_STATE_MACHINE = -7010;

    // 5. pad status
    public static final int ERROR_PAD_STATUS_CHANGE_TYPE = -8001;
    public static final int ERROR_PAD_STATUS_CHANGE_UNRULE = -8002;
    public static final int ERROR_PAD_STATUS_CHANGE_NOT_MATCH = -8003;

    /**
     * Emits two debug lines per call. For example, logErrorMessage(tag, -7003) logs "Error Code :
     * -7003" and then the message that the queue exceeds its preset maximum and data cannot be
     * added. A call with -2000 logs the code and then the unknown-code line.
     */
    public static void logErrorMessage(String tag, int errorCode) {
        LogUtils.d(tag, "Error Code : " + errorCode);
        switch (errorCode) {
            case -7001:
                LogUtils.d(tag, "(7001,下载队列未处于活跃状态)");
                break;
            case -7002:
                LogUtils.d(tag, "(7002, '下载队列正在全部停止中')");
                break;
            case -7003:
                LogUtils.d(tag, "(7003, '队列超过预设最大, 无法添加数据')");
                break;
            case -7004:
                LogUtils.d(tag, "(7004, '设备不在下载队列内')");
                break;
            case -7005:
                LogUtils.d(tag, "(7005, '设备已经处于下载队列中')");
                break;
            case -7006:
                LogUtils.d(tag, "(7006, '未知文件类型')");
                break;
            case -7007:
                LogUtils.d(tag, "(7007, '未知设备升级状态')");
                break;
            case -7008:
                LogUtils.d(tag, "(7008, '设备升级文件无法使用')");
                break;
            case -7009:
                LogUtils.d(tag, "(7009, '等待队列非空无法直接进入下载')");
                break;
            case -7010:
                LogUtils.d(tag, "(7010, '状态机内部错误')");
                break;
            case -8001:
                LogUtils.d(tag, "(8001, '类型错误, 无法修改状态')");
                break;
            case -8002:
                LogUtils.d(tag, "(8002, '升级状态变化不符合规则')");
                break;
            case -8003:
                LogUtils.d(tag, "(8003, '设备类型不匹配')");
                break;
            // Catches every value without a case, including ERROR_USER_NOT_FOUND,
            // ERROR_COMPANY_NOT_FOUND, ERROR_PAD_NOT_FOUND, ERROR_NO_AVAILABLE_BOX,
            // ERROR_PWD_ERROR and any positive number.
            default:
                LogUtils.d(tag, "未知code");
                break;
        }
    }

}
