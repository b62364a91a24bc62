/*
 * Drives the recognition screen's two password pads: the settings pad behind iv_password and the
 * door pad behind iv_password_open_door. The engineer and door passwords are stored in preferences
 * before launch. Each test taps a pad icon and types on the keypad inside the shared
 * lout_password_container. It then advances the run, delivering camera frames, until the app
 * reacts. Output 5 is checked by counting its writes before and after, so only writes made during
 * the test are compared.
 */
package com.megvii.alibaba.door.ui.activity;

import android.os.Environment;
import android.view.ViewGroup;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The password pad of the recognition screen, with its two passwords set apart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class)
public class RecognizePasswordPadTest {
    /**
     * The two codes share no digit, so each pad can be shown rejecting the other pad's code.
     */
    private static final String ENGINEER = "1357";
    private static final String OPEN_DOOR = "2468";

    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();
    private RecognizeActivity screen;
    private ViewGroup pad;

    @Before
    public void setUp() {
        // Both values are written before launchToRecognition, so the screen has them when it
        // starts.
        AppRun.prefs().setStringValue("sp_engineer_pwd", ENGINEER);
        AppRun.prefs().setStringValue("sp_open_door_pwd", OPEN_DOOR);
        screen = run.launchToRecognition();
        pad = screen.findViewById(R.id.lout_password_container);
    }

    @Test
    public void openDoorPasswordPulsesRelayAndUploadsPasswordRecord() {
        // Baseline count of writes to output 5, such as those made at startup; later checks look
        // only past this index.
        int writes = HwitManager.getIOWrites(5).size();
        run.click(screen.findViewById(R.id.iv_password_open_door));
        assertTrue(AppRun.texts(screen).contains("Open with password"));
        run.typeOnKeypad(pad, OPEN_DOOR);
        // Success on the door pad is observed through its upload: this waits up to 10 s, with
        // frames flowing, for the management server's first event.
        assertTrue(run.runUntil(10_000, Terminal.TerminalCamera::frame, () -> !Servers.koala.events.isEmpty()));
        List<Integer> io5 = HwitManager.getIOWrites(5);
        // One pulse means exactly 1 then 0 after the baseline. For example, a baseline of 2 and a
        // list of 4 leaves the sublist [1, 0].
        assertEquals(Arrays.asList(1, 0), io5.subList(writes, io5.size()));
        // Type 2 is the same event type that RecordHostSettingTest gives its password-open record.
        assertEquals(2, Servers.koala.events.get(0).getEvent_type());
        // The pad empties its container once the door code is accepted.
        assertEquals(0, pad.getChildCount());
        assertTrue(AppRun.texts(screen).contains("Front door"));
    }

    @Test
    public void engineerPasswordOpensEngineering() {
        run.click(screen.findViewById(R.id.iv_password));
        run.typeOnKeypad(pad, ENGINEER);
        assertTrue(run.runUntil(3000, Terminal.TerminalCamera::frame, () -> run.top() instanceof EngineerActivity));
    }

    @Test
    public void eachPadTakesOnlyItsPasswordsAndClosesWhenIdle() {
        int writes = HwitManager.getIOWrites(5).size();
        // The settings pad: the door password is wrong there; 7788 saves the log.
        run.click(screen.findViewById(R.id.iv_password));
        run.typeOnKeypad(pad, OPEN_DOOR);
        assertEquals("Wrong password", AppRun.toast());
        // One delete per typed digit (four here) empties the field, so 7788 is read on its own.
        for (int i = 0; i < OPEN_DOOR.length(); i++) run.click(pad.findViewById(R.id.layout_key_delete));
        run.typeOnKeypad(pad, "7788");
        assertEquals("Log saved", AppRun.toast());
        // The log dump must appear under koala on external storage as exactly one non-empty file
        // ending in _log.txt.
        File koala = new File(Environment.getExternalStorageDirectory(), "koala");
        assertTrue("log dump", run.runUntil(10_000, () -> {
            File[] logs = koala.listFiles((dir, name) -> name.endsWith("_log.txt"));
            return logs != null && logs.length == 1 && logs[0].length() > 0;
        }));
        // Saving the log leaves the recognition screen on top.
        assertTrue(run.top() instanceof RecognizeActivity);
        // Left alone for 10 s, the pad closes itself.
        run.runUntil(9000, Terminal.TerminalCamera::frame, () -> false);
        assertTrue(pad.getChildCount() > 0);
        assertTrue(run.runUntil(1500, Terminal.TerminalCamera::frame, () -> pad.getChildCount() == 0));

        // The door pad: the engineer password is wrong there.
        ShadowToast.reset();
        run.click(screen.findViewById(R.id.iv_password_open_door));
        run.typeOnKeypad(pad, ENGINEER);
        assertEquals("Wrong password", AppRun.toast());
        assertTrue(run.top() instanceof RecognizeActivity);
        // The write count is unchanged over the whole test, so neither rejected code pulsed output
        // 5.
        assertEquals(writes, HwitManager.getIOWrites(5).size());
    }
}
