/*
 * Drives the door hardware through sysfs GPIO value files: switching methods write "1" or "0" via
 * DeviceUtils, status getters map a file's text to 1 or 0, and reboot goes out as a broadcast.
 * Wiegand sending turns an id into a most-significant-first bit array, then a synchronized frame
 * method bit-bangs it on two GPIO lines. Each bit is a short low pulse on one line followed by a
 * longer gap, and the data bits sit between a leading and a trailing parity bit. Busy-wait helpers
 * set the pulse and gap lengths, and writeSysFileValue writes each level through streams held open
 * for the whole frame.
 */
package com.megvii.alibaba.door.data.device;

import android.content.Intent;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.util.DeviceUtils;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BIRDDeviceHandler extends AbstractDeviceHandler {

    private static final String LED_PATH = "/sys/class/gpio/gpio108/value";

    private static final String LIGHT_PATH = "/sys/class/gpio/gpio199/value";

    private static final String DOOR_DET_PATH = "/sys/class/gpio/gpio168/value";

    private static final String DOOR_RELAY_PATH = "/sys/class/gpio/gpio169/value";

    private static final String CAMERA_USB_PATH1 = "/sys/class/gpio/gpio257/value";

    private static final String CAMERA_USB_PAHT2 = "/sys/class/gpio/gpio265/value";

    /**
     * The level written to switch a line on, and the only text a status read counts as 1.
     */
    private static final String POSITIVE_VALUE = "1";

    private static final String REBOOT_ACTION = "com.android.systemui.reboot";

    @Override
    public boolean openLedLight() {
        // The success flag is whatever DeviceUtils reports for the write.
        return DeviceUtils.writeSysFileValue(LED_PATH, POSITIVE_VALUE);
    }

    @Override
    public boolean closeLedLight() {
        return DeviceUtils.writeSysFileValue(LED_PATH, "0");
    }

    @Override
    public boolean openDoor() {
        return DeviceUtils.writeSysFileValue(DOOR_RELAY_PATH, POSITIVE_VALUE);
    }

    @Override
    public boolean closeDoor() {
        return DeviceUtils.writeSysFileValue(DOOR_RELAY_PATH, "0");
    }

    @Override
    public int getDetSensorStatus() {
        // The text read must equal "1" exactly for a result of 1; anything else, including a null
        // read (equals on null is false), gives 0.
        int detValue = 0;
        String detRetStatus = DeviceUtils.getPathInputStream(DOOR_DET_PATH);
        if (POSITIVE_VALUE.equals(detRetStatus)) {
            detValue = 1;
        }
        return detValue;
    }

    @Override
    public int getRelayStatus() {
        // Reads back the relay line that openDoor and closeDoor write, using the same exact-"1"
        // rule.
        int value = 0;
        String status = DeviceUtils.getPathInputStream(DOOR_RELAY_PATH);
        if (POSITIVE_VALUE.equals(status)) {
            value = 1;
        }
        return value;
    }

    @Override
    public int getLedLightStatus() {
        int value = 0;
        String status = DeviceUtils.getPathInputStream(LED_PATH);
        if (POSITIVE_VALUE.equals(status)) {
            value = 1;
        }
        return value;
    }

    @Override
    public int getLightSensorStatus() {
        int value = 0;
        String status = DeviceUtils.getPathInputStream(LIGHT_PATH);
        if (POSITIVE_VALUE.equals(status)) {
            value = 1;
        }
        return value;
    }

    @Override
    public boolean reboot() {
        // Ask the system UI to reboot the device
        Intent intent = new Intent(REBOOT_ACTION);
        DoorApplication.getInstance().sendBroadcast(intent);
        // Returns false even after the broadcast is sent, so the result never signals that a
        // reboot was requested.
        return false;
    }

    @Override
    public void sendWiegand26(long id) {
        long num = id;
        int[] wiegand = new int[24];
        // Fills the array from the last index, so the lowest bit of id lands at index 23 and index
        // 0 is sent first; for id = 5, indexes 23, 22 and 21 get 1, 0, 1 and the rest get 0, and
        // bits above the lowest 24 are dropped.
        for (int i = 0; i < wiegand.length; i++) {
            wiegand[wiegand.length - i - 1] = (int) (num % 2);
            num = num / 2;
        }
        // The values 1 and 1 reach mSleepMS and mSleepPW, which ignore them, so pulse and gap
        // lengths are fixed.
        dataWiegend26(wiegand, 1, 1);
    }

    @Override
    public void sendWiegand34(long id) {
        long num = id;
        // Same conversion over 32 bits; for example 0x100000001 sends the same bits as 1.
        int[] wiegand = new int[32];
        for (int i = 0; i < wiegand.length; i++) {
            wiegand[wiegand.length - i - 1] = (int) (num % 2);
            num = num / 2;
        }
        dataWiegend34(wiegand, 1, 1);
    }

    /**
     * Both frame methods lock the same instance, so two frames sent through one handler never
     * interleave pulses on the shared lines.
     */
    public synchronized void dataWiegend26(int[] wiegand, int t1, int t2) {

        FileOutputStream fileOutputStream0 = null;
        FileOutputStream fileOutputStream1 = null;
        StringBuilder sb = new StringBuilder();
        try {
            // DATA0 and DATA1 lines of the Wiegand output
            File f0 = new File("/sys/class/gpio/gpio235/value");
            File f1 = new File("/sys/class/gpio/gpio238/value");
            // Both lines are opened before anything is written; if either open throws, nothing is
            // sent and finally closes whichever stream did open.
            fileOutputStream0 = new FileOutputStream(f0);
            fileOutputStream1 = new FileOutputStream(f1);

            int num = 0;
            long t00 = System.currentTimeMillis();
            // Counts zeros in the first 12 bits, and because 12 is even this has the same parity
            // as the count of ones; with 3 ones there are 9 zeros, so even becomes 1.
            for (int i = 0; i < 12; i++) {
                if (wiegand[i] == 0) {
                    num++;
                }
            }
            long t01 = System.currentTimeMillis();
            byte even = (byte) (num % 2 == 1 ? 0x1 : 0x0);

            num = 0;
            long t02 = System.currentTimeMillis();
            for (int i = 12; i < 24; i++) {
                if (wiegand[i] == 1) {
                    num++;
                }
            }
            // odd is 1 when bits 12 to 23 hold an odd number of ones.
            byte odd = (byte) (num % 2 == 1 ? 0x1 : 0x0);
            System.out.println("odd=" + odd);
            long t03 = System.currentTimeMillis();
            // Both lines idle high before the frame, so every bit that follows is a falling edge
            // on exactly one line.
            writeSysFileValue(fileOutputStream0, "1");
            long t04 = System.currentTimeMillis();
            writeSysFileValue(fileOutputStream1, "1");
            long t05 = System.currentTimeMillis();
            mSleepMS(t1);
            long t06 = System.currentTimeMillis();
            // Leading parity bit: a pulse on the second line sends 1 and a pulse on the first
            // sends 0, so with 3 ones in the first half a 1 is sent, making the count 4, which is
            // even.
            if (even == 0x01) {
                writeSysFileValue(fileOutputStream1, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream1, "1");
            } else {
                writeSysFileValue(fileOutputStream0, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream0, "1");
            }
            long t07 = System.currentTimeMillis();
            mSleepMS(t1);
            long t08 = System.currentTimeMillis();

            // Data bits go out index 0 first: both lines are driven high, the line matching the
            // bit value is pulled low for about 30 µs, then about 300 µs of gap follows.
            for (int i = 0; i < 24; i++) {
                long t10 = System.currentTimeMillis();
                writeSysFileValue(fileOutputStream0, "1");
                long t11 = System.currentTimeMillis();
                writeSysFileValue(fileOutputStream1, "1");
                long t12 = System.currentTimeMillis();
                if (wiegand[i] == 1) {
                    long t13 = System.currentTimeMillis();
                    writeSysFileValue(fileOutputStream1, "0");
                    long t14 = System.currentTimeMillis();
                    mSleepPW(t2);
                    long t15 = System.currentTimeMillis();
                    writeSysFileValue(fileOutputStream1, "1");
                    long t16 = System.currentTimeMillis();
                    // These deltas exist only for the log, but the clock reads and string building
                    // run between pulses and lengthen the gaps.
                    sb.append("for(18-17)-" + i + "-").append(t13 - t12).append("\n");
                    sb.append("for(19-18)-" + i + "-").append(t14 - t13).append("\n");
                    sb.append("for(20-19)-" + i + "-").append(t15 - t14).append("\n");
                    sb.append("for(21-20)-" + i + "-").append(t16 - t15).append("\n");
                } else {
                    long t17 = System.currentTimeMillis();
                    writeSysFileValue(fileOutputStream0, "0");
                    long t18 = System.currentTimeMillis();
                    mSleepPW(t2);
                    long t19 = System.currentTimeMillis();
                    writeSysFileValue(fileOutputStream0, "1");
                    long t20 = System.currentTimeMillis();
                    sb.append("for(22-17)-" + i + "-").append(t17 - t12).append("\n");
                    sb.append("for(23-22)-" + i + "-").append(t18 - t17).append("\n");
                    sb.append("for(24-23)-" + i + "-").append(t19 - t18).append("\n");
                    sb.append("for(25-24)-" + i + "-").append(t20 - t19).append("\n");
                }
                mSleepMS(t1);
                long t21 = System.currentTimeMillis();
                sb.append("for(15-14)-" + i + "-").append(t21 - t10).append("\n");
                sb.append("for(16-14)-" + i + "-").append(t11 - t10).append("\n");
            }

            long t26 = System.currentTimeMillis();
            writeSysFileValue(fileOutputStream0, "1");
            writeSysFileValue(fileOutputStream1, "1");
            long t27 = System.currentTimeMillis();
            // Trailing parity bit makes the second half's ones odd: with 4 ones odd is 0, so a 1
            // is sent; with 5 ones a 0 is sent.
            if (odd == 0x00) {
                writeSysFileValue(fileOutputStream1, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream1, "1");
            } else {
                writeSysFileValue(fileOutputStream0, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream0, "1");
            }
            long t28 = System.currentTimeMillis();
            mSleepMS(t1);
            long t29 = System.currentTimeMillis();

            // Step timings use currentTimeMillis, so the sub-millisecond pulse and gap steps
            // mostly show as 0 or 1.
            sb.append("totalTime_Wiegand26").append("\n")
                    .append("(2-1)").append(t01 - t00).append("\n")
                    .append("(3-2)").append(t02 - t01).append("\n")
                    .append("(4-3)").append(t03 - t02).append("\n")
                    .append("(5-4)").append(t04 - t03).append("\n")
                    .append("(6-5)").append(t05 - t04).append("\n")
                    .append("(7-6)").append(t06 - t05).append("\n")
                    .append("(8-7)").append(t07 - t06).append("\n")
                    .append("(9-8)").append(t08 - t07).append("\n")
                    .append("(10-9)").append(t26 - t08).append("\n")
                    .append("(11-10)").append(t27 - t26).append("\n")
                    .append("(12-11)").append(t28 - t27).append("\n")
                    .append("(13-12)").append(t29 - t28).append("\n");
            LogUtils.d("wiegand:", sb.toString());
        } catch (Exception ex) {
            // Failures are only printed; the caller gets no sign that a frame was cut short.
            ex.printStackTrace();
        } finally {
            if (fileOutputStream0 != null) {
                try {
                    fileOutputStream0.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fileOutputStream1 != null) {
                try {
                    fileOutputStream1.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Busy-waits about 300 microseconds; the argument is not used
    public static void mSleepMS(int mim) {
        try {
            long t0 = System.nanoTime();
            long t1 = System.nanoTime();
            // Spins on nanoTime until more than 300,000 ns have passed, keeping the thread busy on
            // the CPU for the whole gap.
            while ((t1 - t0) <= 300 * 1000) {
                t1 = System.nanoTime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Busy-waits about 30 microseconds; the argument is not used
    public static void mSleepPW(int mim) {
        try {
            long t0 = System.nanoTime();
            long t1 = System.nanoTime();
            // 30 * 1000 ns gives a pulse width of about 30 µs, a tenth of the gap from mSleepMS.
            while ((t1 - t0) <= 30 * 1000) {
                t1 = System.nanoTime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same frame layout as dataWiegend26, with parity over two 16-bit halves, 34 pulses in all,
     * and no timing log.
     */
    public synchronized void dataWiegend34(int[] wiegand, int t1, int t2) {

        FileOutputStream fileOutputStream0 = null;
        FileOutputStream fileOutputStream1 = null;
        try {
            File f0 = new File("/sys/class/gpio/gpio235/value");
            File f1 = new File("/sys/class/gpio/gpio238/value");
            fileOutputStream0 = new FileOutputStream(f0);
            fileOutputStream1 = new FileOutputStream(f1);

            int num = 0;
            // Counts ones in bits 0 to 15 directly; with 7 ones even becomes 1 and a leading 1 is
            // sent, giving 8.
            for (int i = 0; i < 16; i++) {
                if (wiegand[i] == 1) {
                    num++;
                }
            }
            byte even = (byte) (num % 2 == 1 ? 0x1 : 0x0);
            num = 0;
            for (int i = 16; i < 32; i++) {
                if (wiegand[i] == 1) {
                    num++;
                }
            }
            byte odd = (byte) (num % 2 == 1 ? 0x1 : 0x0);
            writeSysFileValue(fileOutputStream0, "1");
            writeSysFileValue(fileOutputStream1, "1");
            mSleepMS(t1);
            if (even == 0x01) {
                writeSysFileValue(fileOutputStream1, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream1, "1");
            } else {
                writeSysFileValue(fileOutputStream0, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream0, "1");
            }
            mSleepMS(t1);

            for (int i = 0; i < 32; i++) {
                writeSysFileValue(fileOutputStream0, "1");
                writeSysFileValue(fileOutputStream1, "1");
                if (wiegand[i] == 1) {
                    writeSysFileValue(fileOutputStream1, "0");
                    mSleepPW(t2);
                    writeSysFileValue(fileOutputStream1, "1");
                } else {
                    writeSysFileValue(fileOutputStream0, "0");
                    mSleepPW(t2);
                    writeSysFileValue(fileOutputStream0, "1");
                }
                mSleepMS(t1);
            }
            writeSysFileValue(fileOutputStream0, "1");
            writeSysFileValue(fileOutputStream1, "1");
            // As in the 26-bit frame, a 1 is sent when bits 16 to 31 hold an even count of ones,
            // making the count odd.
            if (odd == 0x00) {
                writeSysFileValue(fileOutputStream1, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream1, "1");
            } else {
                writeSysFileValue(fileOutputStream0, "0");
                mSleepPW(t2);
                writeSysFileValue(fileOutputStream0, "1");
            }
            mSleepMS(t1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream0 != null) {
                try {
                    fileOutputStream0.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fileOutputStream1 != null) {
                try {
                    fileOutputStream1.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the value plus a newline to a stream that is already open, so each level change costs
     * one write and no open or close. An IOException is printed and a flush is still attempted, so
     * the frame keeps going.
     */
    public void writeSysFileValue(FileOutputStream fileOutputStream, String value) {
        try {
            fileOutputStream.write((value + "\n").getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
