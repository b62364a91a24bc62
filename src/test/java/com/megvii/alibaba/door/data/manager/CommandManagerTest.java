/*
 * Exercises CommandManager's hardware side through HwitManager, whose IO writes, IRQ inputs,
 * watchdog values and reboot count the tests set and read, and through the frames WiegandManager
 * records as sent. Each test launches to the recognition screen with a logged-in app. Looper time
 * is advanced with run.run or run.await, while settle gives the real-time board poll a chance to
 * catch up. Relay checks compare write counts taken before and after an action, so earlier writes
 * do not matter. The open-door method, the time zone and the approach input are put back
 * afterwards so that no test leaks state into the next.
 */
package com.megvii.alibaba.door.data.manager;

import android.app.Activity;
import android.view.View;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.DataCleanManager;
import com.megvii.alibaba.stub.KoalaServer;

import android.wzl.WiegandManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CommandManager's board work: the 500 ms poll shown on the Log tab, door keys, approach IRQ, the
 * open-door method's relay and Wiegand outputs, the soft watchdog, the housekeeping timers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {

    /**
     * These are the relay's IO index and the approach sensor's IRQ input index, as passed to
     * HwitManager.
     */
    private static final int RELAY = 5, MICRO_WAVE = 7;
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    @After
    public void tearDown() {
        // Dropping the approach input keeps a test that raised it from leaving later tests waking
        // out of standby.
        HwitManager.setIrqInput(MICRO_WAVE, 0);
    }

    /** Lets the board poll (a real-time Timer) run while the looper's clock stands still. */
    private static void settle(String what, BooleanSupplier ok) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, and each round idles the main looper so that view
        // updates posted by the poll are applied. The condition is asserted once more at the end,
        // so a timeout fails with its message.
        for (int t = 0; t < 5000 && !ok.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(AppRun.app().getMainLooper()).idle();
        }
        assertTrue(what, ok.getAsBoolean());
    }

    @Test
    public void boardStatesAreShownOnTheLogTabAndDoorKeysAct() throws Exception {
        run.launchToRecognition();
        Activity engineer = run.openEngineering();
        engineer.findViewById(R.id.tv_log).performClick();
        // This gives 600 ms of looper time, so the 500 ms poll has fired at least once since the
        // tab opened.
        run.run(600);
        String open = AppRun.app().getString(R.string.open), closed = AppRun.app().getString(R.string.close);

        settle("relay read closed", () -> closed.equals(AppRun.text(engineer, R.id.tv_relay_status)));
        engineer.findViewById(R.id.btn_open_door).performClick();
        settle("relay read open", () -> open.equals(AppRun.text(engineer, R.id.tv_relay_status)));
        // Waits past the open-door delay, after which the relay is expected to read closed again.
        run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
        settle("relay read closed again", () -> closed.equals(AppRun.text(engineer, R.id.tv_relay_status)));

        // Key 2005 makes the door-sensor status read open, and 1200 ms later it reads closed
        // again.
        AppRun.pressKey(engineer, 2005);
        settle("door sensor open", () -> open.equals(AppRun.text(engineer, R.id.tv_det_status)));
        run.run(1200);
        settle("door sensor back to closed", () -> closed.equals(AppRun.text(engineer, R.id.tv_det_status)));

        // The count is taken first so the two writes checked below are the ones the door key
        // caused: 1 then 0, a single pulse.
        int writes = HwitManager.getIOWrites(RELAY).size();
        AppRun.pressKey(engineer, 2003);
        run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
        settle("door button pulses the relay", () -> HwitManager.getIOWrites(RELAY).size() >= writes + 2);
        List<Integer> pulse = HwitManager.getIOWrites(RELAY).subList(writes, writes + 2);
        assertEquals(Arrays.asList(1, 0), pulse);
    }

    @Test
    public void approachWakesTheRecognitionScreenFromStandby() {
        // Sets a standby time of 1, which the await message below takes to mean a minute with
        // nobody in view.
        AppRun.prefs().setIntValue("door_info_standby_time", 1);
        RecognizeActivity recognize = run.launchToRecognition();
        View standby = recognize.findViewById(R.id.rl_standby);
        // The camera delivers empty frames, as the RGB camera does while nobody stands in front.
        run.await("standby after a minute with nobody there", 90_000, () -> AppRun.feedGreyFrame(recognize), recognize::isOnStandby);

        // Raising the approach IRQ must bring the screen out of standby and hide the standby
        // layout.
        HwitManager.setIrqInput(MICRO_WAVE, 1);
        run.await("awake", 90_000, () -> AppRun.feedGreyFrame(recognize), () -> !recognize.isOnStandby());
        assertEquals(View.GONE, standby.getVisibility());
    }

    @Test
    public void remoteOpenSendsTheWiegandFrameTheOpenDoorMethodAsksFor() throws Exception {
        KoalaServer.Pad pad = AppRun.pad();
        run.launchToRecognition();
        WiegandManager wiegand = (WiegandManager) AppRun.app().getSystemService("wiegand_service");
        // These are baselines for relay writes and sent Wiegand frames, so the checks index only
        // the frames this test causes.
        int relay = HwitManager.getIOWrites(RELAY).size(), sent = wiegand.getSent().size();
        try {
            // Method 1 is expected to send a 26-bit frame carrying the remote open's number and to
            // leave the relay untouched.
            GlobalVariable.sOpenDoorMethod = 1;
            pad.openDoor = "1234567";
            run.await("Wiegand 26 open", 90_000, () -> pad.doorsOpened == 1);
            assertArrayEquals(new long[]{1234567, 26}, wiegand.getSent().get(sent));
            assertEquals("no relay for Wiegand only", relay, HwitManager.getIOWrites(RELAY).size());

            // Method 4 sends a 34-bit frame and also pulses the relay 1 then 0 once the open-door
            // delay has passed.
            GlobalVariable.sOpenDoorMethod = 4;
            pad.openDoor = "87654321";
            run.await("relay and Wiegand 34 open", 90_000, () -> pad.doorsOpened == 2);
            assertArrayEquals(new long[]{87654321, 34}, wiegand.getSent().get(sent + 1));
            run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
            settle("relay pulse", () -> HwitManager.getIOWrites(RELAY).size() >= relay + 2);
            assertEquals(Arrays.asList(1, 0), HwitManager.getIOWrites(RELAY).subList(relay, relay + 2));
        } finally {
            // sOpenDoorMethod is static, so it is put back to 0 even when an assertion fails.
            GlobalVariable.sOpenDoorMethod = 0;
        }
    }

    @Test
    public void softWatchdogIsStartedAndFed() {
        run.launchToRecognition();
        // The watchdog starts with these three values, and after 61 s of looper time the third is
        // expected to be 2.
        assertArrayEquals(new int[]{70_000, 240_000, 0}, HwitManager.getWatchDog());
        run.run(61_000);
        assertEquals(2, HwitManager.getWatchDog()[2]);
    }

    /** A time zone in which it is now half past the hour on the weekday (Calendar numbering). */
    private static void localTime(int weekday, int hour) {
        // Moves a UTC calendar to minute 30 of the wanted weekday and hour in the current week,
        // and uses its distance from now as the default zone's raw offset. For example, at 10:00
        // UTC on a Tuesday, asking for Tuesday hour 2 gives 02:30, an offset of -7.5 h or
        // -27,000,000 ms. The offset stays under a week, well inside int.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = utc.getTimeInMillis();
        utc.set(Calendar.DAY_OF_WEEK, weekday);
        utc.set(Calendar.HOUR_OF_DAY, hour);
        utc.set(Calendar.MINUTE, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (utc.getTimeInMillis() - now), "housekeeping"));
    }

    /**
     * The Timers' tasks, run as their 50-minute and hourly periods come round: at 02:00 the
     * app's /sdcard/koala/ folder goes, on weekday 1 at 03:00 the board reboots, and the
     * free-space check empties the folder once the storage has no room left.
     */
    @Test
    public void housekeepingCleansAndRebootsAtItsHoursAndWhenSpaceRunsOut() throws Exception {
        run.launchToRecognition();
        CommandManager board = AppRun.door().getAppComponent().commandManager();
        // The timer tasks are read from CommandManager's private fields and run directly, so their
        // 50-minute and hourly periods need not pass.
        TimerTask housekeeping = (TimerTask) AppRun.field(CommandManager.class, "mRebootDoorTask").get(board);
        TimerTask spaceCheck = (TimerTask) AppRun.field(CommandManager.class, "mCheckSpaceTask").get(board);
        File sdcard = new File("/sdcard"), koala = new File(sdcard, "koala"), log = new File(koala, "log");
        // Whether /sdcard existed decides what finally deletes: only koala if it did, otherwise
        // the whole /sdcard the test created.
        boolean hadSdcard = sdcard.exists();
        TimeZone zone = TimeZone.getDefault();
        try {
            assertTrue(log.mkdirs());
            // At Tuesday 02:30 the koala folder is removed and no reboot happens.
            localTime(Calendar.TUESDAY, 2);
            housekeeping.run();
            assertFalse(koala.exists());
            assertEquals(0, HwitManager.getReboots());

            // Calendar.SUNDAY is weekday 1, and at 03:30 on it the board reboots once.
            localTime(Calendar.SUNDAY, 3);
            housekeeping.run();
            assertEquals(1, HwitManager.getReboots());

            assertTrue(log.mkdirs());
            // Pointing external storage at a folder not created here leaves no free space, so the
            // check empties koala but keeps the folder itself.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard/unmounted"));
            spaceCheck.run();
            assertEquals(0, koala.list().length);
        } finally {
            // The default zone must be restored because localTime changed it for the whole JVM.
            TimeZone.setDefault(zone);
            DataCleanManager.deleteFolderFile(hadSdcard ? koala.getPath() : sdcard.getPath(), true);
        }
    }
}
