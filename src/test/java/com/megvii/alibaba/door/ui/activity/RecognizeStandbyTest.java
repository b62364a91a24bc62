package com.megvii.alibaba.door.ui.activity;

import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Standby of the recognition screen after its idle time (1 minute here), and waking from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class)
public class RecognizeStandbyTest {
    private AppRun run;
    private RecognizeActivity screen;

    @Before
    public void setUp() throws Exception {
        Terminal.startServers();
        run = new AppRun();
        screen = Terminal.launch(run, "door_info_standby_time", 1);
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    /** Idles with the camera running (frames without a face) until standby shows. */
    private void standby() {
        Terminal.until(run, 50_000, true, () -> false);
        assertTrue(!screen.isOnStandby());
        assertTrue(Terminal.until(run, 15_000, true, screen::isOnStandby));
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Front door", "Tap to recognise")));
        synchronized (Terminal.TerminalCamera.opened) {
            for (android.hardware.Camera c : Terminal.TerminalCamera.opened) {
                assertTrue(org.robolectric.Shadows.shadowOf(c).isReleased());
            }
        }
    }

    private void wakes() {
        assertTrue(Terminal.until(run, 5000, true, () -> !screen.isOnStandby()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ct_preview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_standby).getVisibility());
    }

    @Test
    public void standbyAfterIdleTimeWakesOnApproachOrTapAndShowsCameraFailure() {
        standby();
        Terminal.key(screen, 217);
        wakes();

        standby();
        Terminal.click(run, screen.findViewById(R.id.rl_standby));
        wakes();

        // Approach key 2001 opens the camera; when no frame comes in 15 s the failure view shows.
        standby();
        int cameras = Terminal.TerminalCamera.opened.size();
        Terminal.key(screen, 2001);
        Terminal.until(run, 14_000, false, () -> false);
        assertTrue(Terminal.TerminalCamera.opened.size() > cameras);
        assertTrue(screen.isOnStandby());
        assertTrue(Terminal.until(run, 2000, false, () -> !screen.isOnStandby()));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_standby).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ct_preview).getVisibility());
    }
}
