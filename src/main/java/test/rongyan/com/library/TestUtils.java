/*
 * Drives and reads a device's GPIO lines through sysfs value files by way of ReadWriteFile, and
 * sends system broadcasts for reboot and for showing or hiding the navigation bar. Most GPIO
 * helpers act only when widthF is 800 or 1080; otherwise they do nothing, or return an empty
 * string. The pulsing setters write one level, hold it with blocking sleeps, then write the other,
 * so the calling thread stalls for the whole pulse. getDeviceInfo gathers build properties and the
 * kernel version into one labelled text block.
 */
package test.rongyan.com.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TestUtils {
    public static String getDeviceInfo() {
        String type = Build.MODEL;
        String ver = Build.VERSION.RELEASE;
        String id = Build.SERIAL;
        String dis = Build.DISPLAY;
        // Puts each field on its own line with a Chinese label: model, serial, Android release,
        // kernel version and display build id.
        return    "设备型号: " + type + "\n"
                + "设备序列号: " + id + "\n"
                + "Android 版本: "  + ver + "\n"
                + "Kernel 版本: "  + getKernelVer() + "\n"
                + "ROM 版本:"  + dis + "\n";
    }

    private static String getKernelVer() {
        String kernelVersion = null;
        String[] parts = null;
        try {
            // /proc/version is expected to have more than 14 characters on its first line.
            FileReader fileReader = new FileReader("/proc/version");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            // Skips the 14-character "Linux version " prefix of /proc/version and keeps the text
            // up to the next space, e.g. "4.9.118".
            kernelVersion = line.substring(14).split(" ")[0];
            // Whatever follows the first "PREEMPT" lands in parts[1], including its leading space.
            parts = line.split("PREEMPT");
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Appends the text after the first "PREEMPT" to the version, if the line has one.
        if (parts == null) {
            return "";
        }
        // For a line ending "SMP PREEMPT xyz" with version "4.9.118", this returns "4.9.118 xyz";
        // without PREEMPT, only the version is returned.
        return kernelVersion + (parts.length > 1 ? parts[1] : "");
    }

    public static void setBrightness(Context context, int brightnessflag) {
        //wind screen bright
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessflag);
    }

    public static void setMF_GMF_GET_SNR(int widthF , int nNum) {
        // The pulse count is 10 + 2 * nNum for nNum 0 to 9. For example, nNum 3 gives 16 pulses
        // and at least 320 ms of sleeping. Any other nNum or width sends nothing.
        if (widthF == 800 || widthF == 1080) {
            if (0 == nNum) {
                for (int f = 0; f < 10; f++) {
                    setPulse();
                }
            } else if ( 1 == nNum) {
                for (int f = 0; f < 12; f++) {
                    setPulse();
                }
            } else if (2 == nNum) {
                for (int f = 0; f < 14; f++) {
                    setPulse();
                }
            } else if (3 == nNum) {
                for (int f = 0; f < 16; f++) {
                    setPulse();
                }
            } else if (4 == nNum) {
                for (int f = 0; f < 18; f++) {
                    setPulse();
                }
            } else if (5 == nNum) {
                for (int f = 0; f < 20; f++) {
                    setPulse();
                }
            } else if (6 == nNum) {
                for (int f = 0; f < 22; f++) {
                    setPulse();
                }
            } else if (7 == nNum) {
                for (int f = 0; f < 24; f++) {
                    setPulse();
                }
            } else if (8 == nNum) {
                for (int f = 0; f < 26; f++) {
                    setPulse();
                }
            } else if (9 == nNum) {
                //max bright
                for (int f = 0; f < 28; f++) {
                    setPulse();
                }
            }
        }
    }

    public static void setPulse() {
        String strLedOn = "1";
        String strLedOff = "0";
        // One pulse drives LIGHTPATHADJ high for 10 ms, then low for 10 ms, so each call blocks
        // about 20 ms plus the write time.
        ReadWriteFile.writeSysFileValue(LIGHTPATHADJ, strLedOn);
        ReadWriteFile.mSleepMS(10);
        ReadWriteFile.writeSysFileValue(LIGHTPATHADJ, strLedOff);
        ReadWriteFile.mSleepMS(10);
    }

    public static void setRelayret(int widthF) {
        if (widthF == 800 || widthF == 1080) {
            String strLedOn = "1";
            String strLedOff = "0";
            //relay
            ReadWriteFile.writeSysFileValue(RELAYPATH, strLedOn);
            // Holds the relay line at 1 for 3 seconds before writing 0, and blocks the caller
            // throughout.
            ReadWriteFile.mSleepMS(3000);
            ReadWriteFile.writeSysFileValue(RELAYPATH, strLedOff);
        }
    }

    public static String getRelayret(int widthF) {
        String nLine = "";
        if (widthF == 800 || widthF == 1080) {
            // Returns the node's first line, or a single space if the node file is missing.
            nLine = ReadWriteFile.getPathInputStream(RELAYPATH);
        }
        return nLine;
    }

    public static void setDetret(int widthF) {
        if (widthF == 800 || widthF == 1080) {
            // Sends an active-low pulse: DETPATH is held at 0 for 3 seconds and then left at 1.
            String strLedOn = "0";
            String strLedOff = "1";
            //write gpio168
            ReadWriteFile.writeSysFileValue(DETPATH, strLedOn);
            ReadWriteFile.mSleepMS(3000);
            ReadWriteFile.writeSysFileValue(DETPATH, strLedOff);
        }
    }

    public static String getDetret(int widthF) {
        String nLine = "";
        if (widthF == 800 || widthF == 1080) {
            nLine = ReadWriteFile.getPathInputStream(DETPATH);
        }
        return nLine;
    }

    public static void setIndoorret(int widthF) {
        if (widthF == 800 || widthF == 1080) {
            // Like setDetret, this holds INDOORPATH at 0 for 3 seconds and then leaves it at 1.
            String strLedOn = "0";
            String strLedOff = "1";
            ReadWriteFile.writeSysFileValue(INDOORPATH, strLedOn);
            ReadWriteFile.mSleepMS(3000);
            ReadWriteFile.writeSysFileValue(INDOORPATH, strLedOff);
        }
    }

    public static String getIndoorret(int widthF) {
        String nLine = "";
        if (widthF == 800 || widthF == 1080) {
            nLine = ReadWriteFile.getPathInputStream(INDOORPATH);
        }
        return nLine;
    }

    public static String getPirret(int widthF) {
        String nLine = "";
        if (widthF == 800 || widthF == 1080) {
            // Only reads; nothing in this class writes PIRPATH or LIGHTPATH.
            nLine = ReadWriteFile.getPathInputStream(PIRPATH);
        }
        return nLine;
    }

    public static String getLightret(int widthF) {
        String nLine = "";
        if (widthF == 800 || widthF == 1080) {
            nLine = ReadWriteFile.getPathInputStream(LIGHTPATH);
        }
        return nLine;
    }

    //ledon
    public static void setOpenLightret(int widthF) {
        if (widthF == 800 || widthF == 1080) {
            // LEDPATH stays at 1 until setCloseLightret writes 0; there is no timing here.
            String strLedOn = "1";
            //write gpio108
            ReadWriteFile.writeSysFileValue(LEDPATH, strLedOn);
        }
    }

    //ledoff
    public static void setCloseLightret(int widthF) {
        if (widthF == 800 || widthF == 1080) {
            String strLedOff = "0";
            ReadWriteFile.writeSysFileValue(LEDPATH, strLedOff);
        }
    }

    //reboot
    public static void setReboot(Context context) {
        // The action is a custom string, so the broadcast has an effect only if some receiver on
        // the device handles that action.
        Intent intent = new Intent("com.android.systemui.reboot");
        context.sendBroadcast(intent);
    }

    //show navigation
    public static void setShowBar(Context context) {
        Intent intent = new Intent("action.show.navigation");
        context.sendBroadcast(intent);
    }

    // hide navigation
    public static void setHideBar(Context context) {
        Intent intent = new Intent("action.hide.navigation");
        context.sendBroadcast(intent);
    }

    /**
     * Each constant is the value file of one exported sysfs GPIO line; DATA0PATH and DATA1PATH are
     * the two lines Wiegend26 drives.
     */
    public static final String RELAYPATH = "/sys/class/gpio/gpio169/value";
    public static final String DETPATH= "/sys/class/gpio/gpio168/value";
    public static final String PIRPATH= "/sys/class/gpio/gpio246/value";
    public static final String LIGHTPATH= "/sys/class/gpio/gpio199/value";
    public static final String INDOORPATH= "/sys/class/gpio/gpio175/value";
    public static final String LEDPATH= "/sys/class/gpio/gpio108/value";
    public static final String LIGHTPATHADJ= "/sys/class/gpio/gpio247/value";
    public static final String DATA0PATH= "/sys/class/gpio/gpio235/value";
    public static final String DATA1PATH= "/sys/class/gpio/gpio238/value";
}
