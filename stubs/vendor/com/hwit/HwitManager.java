// Stand-in for the door board SDK's com.hwit.HwitManager (vendor jar, absent here): IO outputs and
// IRQ inputs kept in two separate in-memory tables; the soft watchdog keeps its timeouts and feeds; reboot
// requests are counted; IRQ enable, system bar and debug calls do nothing.
package com.hwit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HwitManager {

    private static final int[] sIoValues = new int[16];
    private static final int[] sIrqValues = new int[16];
    private static final List<Integer>[] sIoWrites = newWriteLog();

    @SuppressWarnings("unchecked")
    private static List<Integer>[] newWriteLog() {
        List<Integer>[] log = new List[16];
        for (int i = 0; i < log.length; i++) {
            log[i] = new ArrayList<>();
        }
        return log;
    }

    public static synchronized int HwitSetIOValue(int io, int value) {
        sIoValues[io] = value;
        sIoWrites[io].add(value);
        return 0;
    }

    public static synchronized int HwitGetIOValue(int io) {
        return sIoValues[io];
    }

    public static synchronized int HwitGetIrqIOValue(int io) {
        return sIrqValues[io];
    }

    public static int HwitSetIrqEnable(int io, int enable) {
        return 0;
    }

    private static int sReboots;

    public static synchronized void HwitRebootSystem(Context context) {
        sReboots++;
    }

    public static void HwitSetShowSystemBar(Context context) {
    }

    public static void HwitSetHideSystemBar(Context context) {
    }

    public static void HwitSetDisableSlideShowSysBar(int disable) {
    }

    public static void HwitCloseInterfaceDebug() {
    }

    /** Soft watchdog: {delay, shutdown delay} while running (null when stopped), and the feeds while running. */
    private static int[] sWatchDog;
    private static int sWatchDogFeeds;

    public static synchronized void HwitStartSoftWatchDog(Context context, int delay, int shutdownDelay) {
        sWatchDog = new int[]{delay, shutdownDelay};
        sWatchDogFeeds = 0;
    }

    public static synchronized void HwitStopSoftWatchDog(Context context) {
        sWatchDog = null;
    }

    public static synchronized void HwitFeedSoftWatchDog(Context context) {
        if (sWatchDog != null) sWatchDogFeeds++;
    }

    /** Stand-in test hook: the running watchdog's {delay, shutdown delay, feeds since start}, or null. */
    public static synchronized int[] getWatchDog() {
        return sWatchDog == null ? null : new int[]{sWatchDog[0], sWatchDog[1], sWatchDogFeeds};
    }

    /** Stand-in test hook: how many reboots have been asked for. */
    public static synchronized int getReboots() {
        return sReboots;
    }

    /** Stand-in test hook: sets the level of an IRQ input (push buttons, microwave). */
    public static synchronized void setIrqInput(int io, int value) {
        sIrqValues[io] = value;
    }

    /** Stand-in test hook: every value written to an output, in order (e.g. [1, 0] for a relay pulse on IO5). */
    public static synchronized List<Integer> getIOWrites(int io) {
        return new ArrayList<>(sIoWrites[io]);
    }
}
