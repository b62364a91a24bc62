/*
 * Holds process-wide settings and flags in public static fields that any class can read or
 * overwrite. Only the two AtomicBoolean flags give atomic updates; the plain fields carry no
 * synchronization, so callers on other threads must handle visibility themselves.
 */
package com.megvii.alibaba.door.core;

import com.megvii.alibaba.door.data.local.OpenDoorController;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalVariable {
    /**
     * A single controller instance, created when the class loads and shared by every user of this
     * field.
     */
    public static OpenDoorController sOpenDoorController = new OpenDoorController();

    /**
     * Both flags start false; as AtomicBoolean they support compareAndSet, so only one caller can
     * flip a flag from false to true.
     */
    public static AtomicBoolean sGroupSyncAtomic = new AtomicBoolean(false);
    public static AtomicBoolean sFacePassReleaseAtomic = new AtomicBoolean(false);
    // 算法模型版本
    public static int sSearchModelVersion = -1;

    // 特殊管理员密码
    public static String sEngineerPwd = "3223775755";

    // 开门密码
    public static String sOpenDoorPwd = "3223775755";

    // 特征值最后一次同步时间
    public static long sFeatureLastSyncTime = -1;

    // box是否配置好了
    public static boolean sSetPadInfo = false;

    // 待机界面是否启动
    public static boolean sStandByEnable = true;
    // 待机时间
    public static int sStandbyTime = 30;
    // 待机重新识别时间
    public static int sRetryRecognizeTime = 2;

    // 算法ISP值
    public static float sISPParams = 1.0f;

    // 消防信号
    public static boolean sFireEnable = false;
    public static int sFireSignalTime = 200;
    // 上传图片的服务器地址
    public static String sUploadRecordServerHost = "";
    // 上传带有照片的记录
    public static boolean sUploadRecordWithPictureEnable = true;

    // 非活体处理类型 0 识别成功 1 识别失败
    public static int sNonLivingTone = 0;

    // 活体方式 0 关闭 1 打开 2 RGB
    public static int sLiveMethod = 1;

    /* 开门方式： 0 人脸识别  1 密码 2 刷卡 */
    public static int sOpenDoorMethod = 0;
    /* 是否支持远程开门 */
    public static boolean sRemoteOpenDoor = false;

    /* facepass 建组 0：N合一 1：M+N */
    public static int sGroupRecognizeType = 0;

    /**
     * Null until some caller assigns a path.
     */
    public static String sFacePassDBPath;

    /**
     * Defaults to false until it is written.
     */
    public static boolean sNetworkStatus;
}
