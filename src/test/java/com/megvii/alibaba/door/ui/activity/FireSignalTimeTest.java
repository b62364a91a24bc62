package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.AppRun;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fire input with a signal time: the door is pulsed, not held. Its own class (JVM), since a
 * board manager of an earlier test's app would still answer the fire input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class)
public class FireSignalTimeTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    @After
    public void tearDown() {
        HwitManager.setIrqInput(FireDialogTest.FIRE_INPUT, 0);
    }

    @Test
    public void withSignalTimeDoorPulsesUntilCancelKey() {
        AppRun.prefs().setBoolValue("door_info_fire_enable", true);
        AppRun.prefs().setIntValue("door_info_fire_signal_time", 200);
        run.launchToRecognition();
        int before = HwitManager.getIOWrites(FireDialogTest.RELAY).size();
        Activity dialog = FireDialogTest.fire(run);
        // Open 400 ms (the relay time), then 200 ms closed: about five pulses in 3 s.
        run.runUntil(3000, Terminal.TerminalCamera::frame, () -> false);
        List<Integer> io5 = HwitManager.getIOWrites(FireDialogTest.RELAY);
        List<Integer> pulses = io5.subList(before, io5.size());
        assertTrue(pulses.toString(), pulses.size() >= 6 && pulses.get(0) == 1 && pulses.get(1) == 0);

        assertTrue(AppRun.pressKey(dialog, 216));
        assertTrue(dialog.isFinishing());
        run.runUntil(1000, Terminal.TerminalCamera::frame, () -> false);
        int stopped = HwitManager.getIOWrites(FireDialogTest.RELAY).size();
        run.runUntil(2000, Terminal.TerminalCamera::frame, () -> false);
        assertEquals(stopped, HwitManager.getIOWrites(FireDialogTest.RELAY).size());
        assertEquals(0, FireDialogTest.last(HwitManager.getIOWrites(FireDialogTest.RELAY)));
    }
}
