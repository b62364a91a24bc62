/*
 * Sets the standby time to one minute before launch, then puts the recognition screen into standby
 * three times. It wakes the screen by key 217, by a tap on the standby view, and by approach key
 * 2001. After the key 2001 press no frames are delivered, so the screen shows its camera failure
 * state. standby() first runs faceless frames for 50 s and checks the screen is still awake, then
 * allows 15 s more, so standby must begin between 50 and 65 s after the last activity.
 */
package com.megvii.alibaba.door.ui.activity;

import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;

import org.junit.Before;
import org.junit.Rule;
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
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();
    private RecognizeActivity screen;

    @Before
    public void setUp() {
        // Set before launchToRecognition so the screen starts with the one-minute idle time.
        AppRun.prefs().setIntValue("door_info_standby_time", 1);
        screen = run.launchToRecognition();
    }

    /** Idles with the camera running (frames without a face) until standby shows. */
    private void standby() {
        // The condition is never true, so this only lets 50 s pass while faceless frames are
        // delivered.
        run.runUntil(50_000, Terminal.TerminalCamera::frame, () -> false);
        assertTrue(!screen.isOnStandby());
        assertTrue(run.runUntil(15_000, Terminal.TerminalCamera::frame, screen::isOnStandby));
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Front door", "Tap to recognise")));
        // opened is also touched by TerminalCamera.open and frame(), so it is iterated under the
        // same lock.
        synchronized (Terminal.TerminalCamera.opened) {
            for (android.hardware.Camera c : Terminal.TerminalCamera.opened) {
                // Standby must have released every camera opened so far, not only the latest.
                assertTrue(org.robolectric.Shadows.shadowOf(c).isReleased());
            }
        }
    }

    private void wakes() {
        // Waking has to finish within 5 s, with the preview shown again and the standby view gone.
        assertTrue(run.runUntil(5000, Terminal.TerminalCamera::frame, () -> !screen.isOnStandby()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ct_preview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_standby).getVisibility());
    }

    @Test
    public void standbyAfterIdleTimeWakesOnApproachOrTapAndShowsCameraFailure() {
        standby();
        AppRun.pressKey(screen, 217);
        wakes();

        standby();
        run.click(screen.findViewById(R.id.rl_standby));
        wakes();

        // Approach key 2001 opens the camera; when no frame comes in 15 s the failure view shows.
        standby();
        // Count taken before the key press, so the camera that 2001 opens shows up as growth.
        int cameras = Terminal.TerminalCamera.opened.size();
        AppRun.pressKey(screen, 2001);
        // This run passes no frame source, so the newly opened camera gets no frames. 14 s stays
        // under the 15 s limit, so the screen is still on standby here.
        run.runUntil(14_000, () -> false);
        assertTrue(Terminal.TerminalCamera.opened.size() > cameras);
        assertTrue(screen.isOnStandby());
        // The failure view must take over between 14 and 16 s after the key press.
        assertTrue(run.runUntil(2000, () -> !screen.isOnStandby()));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_standby).getVisibility());
        // The preview is INVISIBLE rather than GONE, which tells the camera-failure state apart
        // from a normal wake.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ct_preview).getVisibility());
    }
}
