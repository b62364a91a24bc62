package com.megvii.alibaba.door.ui.activity;

import android.os.Environment;
import android.view.ViewGroup;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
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
    private static final String ENGINEER = "1357";
    private static final String OPEN_DOOR = "2468";

    private AppRun run;
    private RecognizeActivity screen;
    private ViewGroup pad;

    @Before
    public void setUp() throws Exception {
        Terminal.startServers();
        run = new AppRun();
        screen = Terminal.launch(run, "sp_engineer_pwd", ENGINEER, "sp_open_door_pwd", OPEN_DOOR);
        pad = screen.findViewById(R.id.lout_password_container);
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    @Test
    public void openDoorPasswordPulsesRelayAndUploadsPasswordRecord() {
        int writes = HwitManager.getIOWrites(5).size();
        Terminal.click(run, screen.findViewById(R.id.iv_password_open_door));
        assertTrue(AppRun.texts(screen).contains("Open with password"));
        Terminal.enter(run, pad, OPEN_DOOR);
        assertTrue(Terminal.until(run, 10_000, true, () -> !Servers.koala.events.isEmpty()));
        List<Integer> io5 = HwitManager.getIOWrites(5);
        assertEquals(Arrays.asList(1, 0), io5.subList(writes, io5.size()));
        assertEquals(2, Servers.koala.events.get(0).getEvent_type());
        assertEquals(0, pad.getChildCount());
        assertTrue(AppRun.texts(screen).contains("Front door"));
    }

    @Test
    public void engineerPasswordOpensEngineering() {
        Terminal.click(run, screen.findViewById(R.id.iv_password));
        Terminal.enter(run, pad, ENGINEER);
        assertTrue(Terminal.until(run, 3000, true, () -> run.top() instanceof EngineerActivity));
    }

    @Test
    public void eachPadTakesOnlyItsPasswordsAndClosesWhenIdle() {
        int writes = HwitManager.getIOWrites(5).size();
        // The settings pad: the door password is wrong there; 7788 saves the log.
        Terminal.click(run, screen.findViewById(R.id.iv_password));
        Terminal.enter(run, pad, OPEN_DOOR);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < OPEN_DOOR.length(); i++) Terminal.click(run, pad.findViewById(R.id.layout_key_delete));
        Terminal.enter(run, pad, "7788");
        assertEquals("Log saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "koala").isDirectory());
        assertTrue(run.top() instanceof RecognizeActivity);
        // Left alone for 10 s, the pad closes itself.
        Terminal.until(run, 9000, true, () -> false);
        assertTrue(pad.getChildCount() > 0);
        assertTrue(Terminal.until(run, 1500, true, () -> pad.getChildCount() == 0));

        // The door pad: the engineer password is wrong there.
        ShadowToast.reset();
        Terminal.click(run, screen.findViewById(R.id.iv_password_open_door));
        Terminal.enter(run, pad, ENGINEER);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(run.top() instanceof RecognizeActivity);
        assertEquals(writes, HwitManager.getIOWrites(5).size());
    }
}
