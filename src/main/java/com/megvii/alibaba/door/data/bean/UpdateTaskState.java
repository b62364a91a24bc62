/*
 * Defines integer codes for update tasks and logs a readable line for the positive ones. The
 * positive codes, from 102 to 5002, are the ones logUpdateState turns into a debug message under
 * the given tag. The negative STATE_ codes, from -1 down to -18, describe local progress and error
 * states. No case in logUpdateState matches them, so logging one prints the unknown-code text.
 * Nothing here holds state, since every member is static.
 */
package com.megvii.alibaba.door.data.bean;

import com.megvii.alibaba.door.util.LogUtils;

public class UpdateTaskState {

    /**
     *  更新的状态码
     */
    public static final int UPLOAD_APP_FILE_NEW_VERSION = 102;
    /**
     * 102 and 202 are logged as an apk and a ROM being upgradable, respectively.
     */
    public static final int UPLOAD_ROM_FILE_NEW_VERSION = 202;

    /**
     * The 2000 range covers the start request: 2001 is logged as waiting for download after a web
     * action, and 2002 after a client action.
     */
    public static final int  UPGRADE_WEB_START = 2001;
    public static final int  UPGRADE_CLIENT_START = 2002;

    /**
     * 2100 to 2102 track the download queue and progress; 2101 is logged as a device request that
     * goes straight into the queue.
     */
    public static final int  UPGRADE_IN_DOWNLOAD = 2100;
    public static final int  UPGRADE_CLIENT_IN_DOWNLOAD = 2101;
    public static final int  UPGRADE_DOWNLOADING = 2102;
    /**
     * 2200 and the 23xx codes are the download outcomes: success, failure and timeout.
     */
    public static final int  UPGRADE_DOWNLOAD_OK = 2200;
    public static final int  UPGRADE_DOWNLOAD_FAIL = 2300;
    public static final int  UPGRADE_DOWNLOAD_TIMEOUT = 2301;

    /**
     * 3901 and 3902 are logged as the upgrade starting and the upgrade timing out.
     */
    public static final int  UPGRADE_START_UPGRADE = 3901;
    public static final int  UPGRADE_UPGRADE_TIMEOUT = 3902;


    /**
     * The 4000 range reports that all devices stopped, told apart by whether they were waiting,
     * downloading or upgrading.
     */
    public static final int  UPGRADE_WAITING_STOP= 4001;
    public static final int  UPGRADE_DOWNLOAD_STOP= 4002;
    public static final int  UPGRADE_UPGRADE_STOP= 4003;

    /**
     * The 5000 range ends a task early, either because the upgrade file is missing or because the
     * version is already the newest.
     */
    public static final int  UPGRADE_FILE_NOT_EXIST= 5001;
    public static final int  UPGRADE_ALREADY_NEW = 5002;


    /**
     * The STATE_ codes are negative, so they never overlap the positive task codes above; -1 is
     * the starting value.
     */
    public static final int STATE_INITIAL_STATE = -1;
    /**
     * 表示可以更新 apk
     */
    public static final int STATE_CAN_UPDATE_APK = -2;
    /**
     * 表示可以更新rom
     */
    public static final int STATE_CAN_UPDATE_ROM = -3;
    /**
     * 表示已经加入下载的等待队列（WEB可以操作）
     */
    public static final int STATE_DOWNLOAD_WAITING_WEB = -4;
    /**
     * 表示已经加入下载的等待队列（客户端可以操作）
     */
    public static final int STATE_DOWNLOAD_WAITING_CLIENT = -5;
    /**
     * 表示已经开始下载，进入下载队列（WEB可以操作）
     */
    public static final int STATE_DOWNLOAD_IN_QUEUE_WEB = -6;
    /**
     * 表示已经开始下载，进入下载队列（客户端可以操作）
     */
    public static final int STATE_DOWNLOAD_IN_QUEUE_CLIENT = -7;
    /**
     * 表示正在下载
     */
    public static final int STATE_DOWNLOADING = -8;
    /**
     * 表示下载完成
     */
    public static final int STATE_DOWNLOAD_FINISH = -9;
    /**
     * 表示正在检查升级
     */
    public static final int STATE_CHECKING_UPDATE = -10;
    /**
     * 表示下载或者升级操作时升级文件不存在
     */
    public static final int STATE_FILE_NOT_EXIST = -11;
    /**
     * 表示当前是新版本
     */
    public static final int STATE_ALREADY_NEW = -12;
    /**
     * 表示更新失败
     */
    public static final int STATE_UPDATE_FAILED = -13;
    /**
     * 服务端错误
     */
    public static final int STATE_SERVER_ERROR = -14;
    /**
     * 网络不可用，没连接上网络
     */
    public static final int STATE_NO_NETWORK = -15;
    /**
     * 未知错误
     */
    public static final int STATE_UNKNOWN_ERROR = -16;
    /**
     * 表示空间不足
     */
    public static final int STATE_SPACE_NOT_AVAILABLE = -17;
    /**
     * socket 超时
     */
    public static final int STATE_SOCKET_TIMEOUT = -18;


    /**
     * Writes one debug line through LogUtils under the caller's tag, as the code, a comma and a
     * short description. For example, state 2200 logs "2200 , " followed by the download-success
     * text. It has no other effect.
     */
    public static void logUpdateState(String TAG, int state){
        switch (state){
            case UPLOAD_APP_FILE_NEW_VERSION:
                LogUtils.d(TAG, state + " , apk 可升级 ");
                break;
            case UPLOAD_ROM_FILE_NEW_VERSION:
                LogUtils.d(TAG, state + " , rom 可升级 ");
                break;
            case UPGRADE_WEB_START:
                LogUtils.d(TAG, state + " , web操作,等待下载");
                break;
            case UPGRADE_CLIENT_START:
                LogUtils.d(TAG, state + " , 客户端操作,等待下载");
                break;
            case  UPGRADE_IN_DOWNLOAD:
                LogUtils.d(TAG, state + " , 已经进入下载队列");
                break;
            case  UPGRADE_CLIENT_IN_DOWNLOAD:
                LogUtils.d(TAG, state + " , 设备请求下载直接进入下载队列");
                break;
            case   UPGRADE_DOWNLOADING:
                LogUtils.d(TAG, state + " , 下载中");
                break;
            case   UPGRADE_DOWNLOAD_OK:
                LogUtils.d(TAG, state + " , 下载成功 ");
                break;
            case  UPGRADE_DOWNLOAD_FAIL:
                LogUtils.d(TAG, state + " , 下载失败 ");
                break;
            case   UPGRADE_DOWNLOAD_TIMEOUT:
                LogUtils.d(TAG, state + " , 下载超时 ");
                break;
            case    UPGRADE_START_UPGRADE:
                LogUtils.d(TAG, state + " , 开始升级 ");
                break;
            case    UPGRADE_UPGRADE_TIMEOUT:
                LogUtils.d(TAG, state + " , 升级超时 ");
                break;
            case   UPGRADE_WAITING_STOP:
                LogUtils.d(TAG, state + " , 等待下载设备全部停止 ");
                break;
            case  UPGRADE_DOWNLOAD_STOP:
                LogUtils.d(TAG, state + " , 下载中设备全部停止 ");
                break;
            case  UPGRADE_UPGRADE_STOP:
                LogUtils.d(TAG, state + " , 升级中设备全部停止 ");
                break;

            case UPGRADE_FILE_NOT_EXIST:
                LogUtils.d(TAG, state + " , 升级文件不存在 ");
                break;

            case UPGRADE_ALREADY_NEW:
                LogUtils.d(TAG, state + " , 已经最新 ");
                break;

            // Any code without a case, including every negative STATE_ value, lands here and is
            // logged as unknown rather than rejected.
            default:
                LogUtils.d(TAG, state + " , 未知code ");
                break;
        }
    }



}
