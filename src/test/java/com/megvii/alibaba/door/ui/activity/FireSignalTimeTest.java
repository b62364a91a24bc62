package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.view.KeyEvent;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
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
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        Terminal.startServers();
        run = new AppRun();
    }

    @After
    public void tearDown() {
        HwitManager.setIrqInput(FireDialogTest.FIRE_INPUT, 0);
        Servers.stop();
        AppRun.reset();
    }

    @Test
    public void withSignalTimeDoorPulsesUntilCancelKey() {
        Terminal.launch(run, "door_info_fire_enable", true, "door_info_fire_signal_time", 200);
        int before = HwitManager.getIOWrites(FireDialogTest.RELAY).size();
        Activity dialog = FireDialogTest.fire(run);
        // Open 400 ms (the relay time), then 200 ms closed: about five pulses in 3 s.
        Terminal.until(run, 3000, true, () -> false);
        List<Integer> io5 = HwitManager.getIOWrites(FireDialogTest.RELAY);
        List<Integer> pulses = io5.subList(before, io5.size());
        assertTrue(pulses.toString(), pulses.size() >= 6 && pulses.get(0) == 1 && pulses.get(1) == 0);

        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 216)));
        assertTrue(dialog.isFinishing());
        Terminal.until(run, 1000, true, () -> false);
        int stopped = HwitManager.getIOWrites(FireDialogTest.RELAY).size();
        Terminal.until(run, 2000, true, () -> false);
        assertEquals(stopped, HwitManager.getIOWrites(FireDialogTest.RELAY).size());
        assertEquals(0, FireDialogTest.last(HwitManager.getIOWrites(FireDialogTest.RELAY)));
    }
}
