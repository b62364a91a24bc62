/*
 * Abstract contract for door hardware control: switching the LED light and door relay, reading
 * sensor and relay states as ints, rebooting, and sending a numeric id as Wiegand 26 or 34.
 */
package com.megvii.alibaba.door.data.device;

public abstract class AbstractDeviceHandler {
    public abstract boolean openLedLight();

    public abstract boolean closeLedLight();

    public abstract boolean openDoor();

    public abstract boolean closeDoor();

    public abstract int getDetSensorStatus();

    public abstract int getRelayStatus();

    public abstract int getLedLightStatus();

    public abstract int getLightSensorStatus();

    public abstract boolean reboot();

    public abstract void sendWiegand26(long id);

    public abstract void sendWiegand34(long id);
}
