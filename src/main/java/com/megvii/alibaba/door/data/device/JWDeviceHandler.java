/*
 * Controls door hardware by writing and reading numbered IO lines through static HwitManager
 * calls: the relay, white LED, red and green lights and camera power are plain outputs, while the
 * push inputs, light sensor and millimetre-wave input are read and enabled through the interrupt
 * (Irq) calls. Wiegand 26- and 34-bit values go out through a WiegandManager system service, which
 * is fetched lazily and cached in one field on the first send. The camera helpers are static, so
 * they work without an instance.
 */
package com.megvii.alibaba.door.data.device;

import android.wzl.WiegandManager;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.util.LogUtils;

import java.lang.reflect.Method;

public class JWDeviceHandler extends AbstractDeviceHandler {

    /**
     * Service name that initWiegandManager passes to getSystemService on the application instance.
     */
    public static final String WIEGAND_SERVICE = "wiegand_service";
    public static final int HWIT_PUSH1 = 0;//IO0 开门锁 接收中断信号
    public static final int HWIT_PUSH2 = 1;//IO1 门禁触发开关 接收中断信号
    /**
     * Shares index 1 with HWIT_PUSH2, but the green light is only driven through HwitSetIOValue
     * and HwitGetIOValue, while push 2 is only used through the Irq calls.
     */
    public static final int HWIT_GREEN_LIGHT = 1;//IO1 绿灯
    public static final int HWIT_RED_LIGHT = 2;//IO2 红灯
    public static final int HWIT_LIGHT_SENSOR = 3;//IO3 光敏,接收中断信号
    public static final int HWIT_WHITE_LIGHT = 4;//IO4 LED灯  // gpio
    public static final int HWIT_RELAY = 5;//IO5 继电器  // gpio
    public static final int HWIT_CAMERA_RGB = 6;
    public static final int HWIT_MICRO_WAVE = 7;//毫米波  IO7 接收中断信号
    /**
     * Same index 7 as HWIT_MICRO_WAVE; the IR camera uses the plain IO calls and the
     * millimetre-wave input uses the Irq calls.
     */
    public static final int HWIT_CAMERA_IR = 7;

    /**
     * Null until initWiegandManager gets a non-null service; while it stays null, both send
     * methods do nothing.
     */
    private WiegandManager wiegandManager;

    @Override
    public boolean openLedLight() {
        // Returns true without checking the result of the write; the other light and relay setters
        // below work the same way.
        HwitManager.HwitSetIOValue(HWIT_WHITE_LIGHT, 1);
        return true;
    }

    @Override
    public boolean closeLedLight() {
        HwitManager.HwitSetIOValue(HWIT_WHITE_LIGHT, 0);
        return true;
    }

    @Override
    public boolean openDoor() {
        HwitManager.HwitSetIOValue(HWIT_RELAY, 1);
        return true;
    }

    @Override
    public boolean closeDoor() {
        HwitManager.HwitSetIOValue(HWIT_RELAY, 0);
        return true;
    }

    @Override
    public int getDetSensorStatus() {
        // Reads no IO line and returns a constant 0.
        return 0;
    }

    @Override
    public int getLightSensorStatus() {
        return HwitManager.HwitGetIOValue(HWIT_LIGHT_SENSOR);
    }

    @Override
    public int getRelayStatus() {
        return HwitManager.HwitGetIOValue(HWIT_RELAY);
    }

    @Override
    public int getLedLightStatus() {
        return HwitManager.HwitGetIOValue(HWIT_WHITE_LIGHT);
    }

    @Override
    public boolean reboot() {
        HwitManager.HwitRebootSystem(DoorApplication.getInstance());
        // Returns false after asking for the reboot, unlike the other actions here, which return
        // true.
        return false;
    }

    @Override
    public void sendWiegand26(long wiegandValue) {
        // Lazily fetches the service on first use, so callers need not call initWiegandManager
        // first.
        if(wiegandManager == null){
            initWiegandManager();
        }
        // Checked again because getSystemService may return null, and in that case the value is
        // dropped without a log.
        if(wiegandManager != null){
            // older firmware lacks setValueLong, so fall back to the int variant
            boolean isExistLong = false;
            // The reflection scan runs again on every send; its result is not cached.
            Method[] methods = WiegandManager.class.getDeclaredMethods();
            for(Method method : methods){
                if(method.getName().equals("setValueLong")){
                    isExistLong = true;
                }
            }
            LogUtils.d("JWDeviceHandler","Wiegand isExistLong:" + isExistLong);
            if(isExistLong){
                // The second argument is the frame length in bits, 26 here.
                wiegandManager.setValueLong(wiegandValue, 26);
            }else{
                wiegandManager.setValue((int)wiegandValue, 26);
            }
        }
    }

    @Override
    public void sendWiegand34(long wiegandValue) {
        if(wiegandManager == null){
            initWiegandManager();
        }
        if(wiegandManager != null){
            boolean isExistLong = false;
            Method[] methods = WiegandManager.class.getDeclaredMethods();
            for(Method method : methods){
                if(method.getName().equals("setValueLong")){
                    isExistLong = true;
                }
            }
            LogUtils.d("JWDeviceHandler","Wiegand isExistLong:" + isExistLong);
            if(isExistLong){
                wiegandManager.setValueLong(wiegandValue, 34);
            }else{
                // The int cast keeps only the low 32 bits of the long, so a 34-bit value such as
                // 0x300000001 reaches setValue as 1.
                wiegandManager.setValue((int)wiegandValue, 34);
            }
        }
    }

    public boolean openGreenLight(){
        HwitManager.HwitSetIOValue(HWIT_GREEN_LIGHT, 1);
        return true;
    }

    public boolean closeGreenLight(){
        HwitManager.HwitSetIOValue(HWIT_GREEN_LIGHT, 0);
        return true;
    }

    public int getGreenLightStatus(){
        return HwitManager.HwitGetIOValue(HWIT_GREEN_LIGHT);
    }

    public boolean openRedLight(){
        HwitManager.HwitSetIOValue(HWIT_RED_LIGHT, 1);
        return true;
    }

    public boolean closeRedLight(){
        HwitManager.HwitSetIOValue(HWIT_RED_LIGHT, 0);
        return true;
    }

    public int getRedLightStatus(){
        return HwitManager.HwitGetIOValue(HWIT_RED_LIGHT);
    }

    public int getMicroWaveStatus(){
        return HwitManager.HwitGetIrqIOValue(HWIT_MICRO_WAVE);
    }

    public int getPush1Status(){
        return HwitManager.HwitGetIrqIOValue(HWIT_PUSH1);
    }

    public int getPush2Status(){
        return HwitManager.HwitGetIrqIOValue(HWIT_PUSH2);
    }

    public static void setRGBCameraPowerOn(){
        HwitManager.HwitSetIOValue(HWIT_CAMERA_RGB, 1);
    }

    public static void setRGBCameraPowerOff(){
        HwitManager.HwitSetIOValue(HWIT_CAMERA_RGB, 0);
    }

    public static void setIRCameraPowerOn(){
        HwitManager.HwitSetIOValue(HWIT_CAMERA_IR, 1);
    }

    public static void setIRCameraPowerOff(){
        HwitManager.HwitSetIOValue(HWIT_CAMERA_IR, 0);
    }

    public static int getRGBCameraIOValue(){
        return HwitManager.HwitGetIOValue(HWIT_CAMERA_RGB);
    }

    public static int getIRCameraIOValue(){
        return HwitManager.HwitGetIOValue(HWIT_CAMERA_IR);
    }

    /**
     * Blocks the calling thread for about 150 ms; power is turned off before it is turned back on,
     * so the camera sees a full power cycle.
     */
    public static void reStartRGBCamera(){
        JWDeviceHandler.setRGBCameraPowerOff();
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JWDeviceHandler.setRGBCameraPowerOn();
    }

    public static void reStartIRCamera(){
        JWDeviceHandler.setIRCameraPowerOff();
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JWDeviceHandler.setIRCameraPowerOn();
    }

    public void initWiegandManager(){
        // Only place that assigns the field; once it holds a service, later calls keep it and do
        // not fetch again.
        if(wiegandManager == null){
            wiegandManager = (WiegandManager) DoorApplication.getInstance().getSystemService(WIEGAND_SERVICE);
        }
    }

    public void setMicroWaveEnable(boolean enable) {
        // Maps the boolean to the 1 or 0 flag that HwitSetIrqEnable takes for the interrupt on
        // IO7.
        HwitManager.HwitSetIrqEnable(HWIT_MICRO_WAVE, enable ? 1 : 0);
    }

    public void setRemoteControlEnable(boolean enable) {
        HwitManager.HwitSetIrqEnable(HWIT_PUSH2, enable ? 1 : 0);
    }

    public void setDoorSwitchEnable(boolean enable) {
        HwitManager.HwitSetIrqEnable(HWIT_PUSH1, enable ? 1 : 0);
    }

    public void setDetSensorEnable(boolean enable) {
        HwitManager.HwitSetIrqEnable(2, enable ? 1 : 0);
    }

    public void setLigthSensorEnable(boolean enable) {
        HwitManager.HwitSetIrqEnable(HWIT_LIGHT_SENSOR, enable ? 1 : 0);
    }

}
