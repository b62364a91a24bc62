/*
 * Process-wide mutable settings kept as public static fields: a system address, pass-mode flags
 * for face, ID card, IC card and QR code stored as strings that start as "0", a name-masking flag
 * and a debug switch.
 */
package com.megvii.alibaba.door.tsiai;

public class TsGlobal {
    //******************************** 系统设置 **************************
    public static String _TsSystemAddr = "";

    //******************************** 服务器设置 **************************
    public static String _ServerConfig_PassMode_Face = "0";
    public static String _ServerConfig_PassMode_IDCard = "0";
    public static String _ServerConfig_PassMode_ICCard = "0";
    public static String _ServerConfig_PassMode_BarCode = "0";
    public static String _ServerConfig_PassMode_IDCard_RightMode = "0"; //身份证右侧模式

    //**************** 用户信息 *******************
    public static String _UserName_AddHide  = "0";  //姓名中间变*

    //******************************** 调试模式 **************************
    public static boolean _IS_DEBUG = false;



}
