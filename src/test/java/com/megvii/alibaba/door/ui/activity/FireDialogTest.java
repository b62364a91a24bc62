/*
 * Robolectric tests of the fire input on a terminal showing its recognition screen, with the
 * camera shadow supplying frames. fire raises board input 1 and runs frames until the fire dialog
 * is on top or 10 s pass. The relay writes on IO5 that HwitManager records show whether the door
 * was opened. Methods run in name order, so the z-prefixed test runs second, with the fire
 * preferences still at their defaults. tearDown lowers the input after each test so the next one
 * does not start in alarm.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.view.View;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fire input (board IRQ IO1) on a terminal at its recognition screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FireDialogTest {
    /**
     * Also used by FireSignalTimeTest, which shares these two constants and the helpers below.
     */
    static final int FIRE_INPUT = 1;
    static final int RELAY = 5;
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    @After
    public void tearDown() {
        // Lowered after every test, pass or fail.
        HwitManager.setIrqInput(FIRE_INPUT, 0);
    }

    /**
     * Returns the top activity even if the dialog never came. For a disabled fire input that is
     * still the recognition screen, which the second test relies on.
     */
    static Activity fire(AppRun run) {
        HwitManager.setIrqInput(FIRE_INPUT, 1);
        run.runUntil(10_000, Terminal.TerminalCamera::frame, () -> run.top() instanceof FireDialogActivity);
        return run.top();
    }

    /**
     * -1 stands for no writes yet, which compares unequal to both 0 and 1.
     */
    static int last(List<Integer> writes) {
        return writes.isEmpty() ? -1 : writes.get(writes.size() - 1);
    }

    @Test
    public void fireHoldsDoorOpenUntilEngineerPassword() throws Exception {
        // Fire enabled with a signal time of 0 holds the door open. FireSignalTimeTest uses 200 to
        // get pulses instead.
        AppRun.prefs().setBoolValue("door_info_fire_enable", true);
        AppRun.prefs().setIntValue("door_info_fire_signal_time", 0);
        RecognizeActivity screen = run.launchToRecognition();
        // Opens the password pad so the test can show that the alarm closes it.
        run.click(screen.findViewById(R.id.iv_password));
        Activity dialog = fire(run);
        // The fire closes the recognition screen's password pad.
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.lout_password_container)).getChildCount());
        assertTrue(String.valueOf(dialog), dialog instanceof FireDialogActivity);
        assertTrue(AppRun.texts(dialog).contains("Fire alarm! Doors are open"));
        // A condition that is never true just runs frames for the full 2 s.
        run.runUntil(2000, Terminal.TerminalCamera::frame, () -> false);
        List<Integer> io5 = HwitManager.getIOWrites(RELAY);
        assertEquals(1, last(io5));
        // Kept to prove that a wrong password causes no relay writes.
        int writes = io5.size();

        View pad = dialog.findViewById(R.id.rl_fire_pwd);
        run.click(dialog.findViewById(R.id.tv_fire_alarm_cancel));
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Any text other than the engineer password works as a wrong one: the correct password
        // with "1" appended.
        run.typeOnKeypad(pad, GlobalVariable.sEngineerPwd + "1");
        assertEquals("Wrong password", AppRun.toast());
        assertEquals(View.GONE, pad.getVisibility());
        assertFalse(dialog.isFinishing());
        assertEquals(writes, HwitManager.getIOWrites(RELAY).size());

        // Digits typed, then the alarm comes again: the keypad opens empty next time.
        run.runUntil(600, Terminal.TerminalCamera::frame, () -> false);
        run.click(dialog.findViewById(R.id.tv_fire_alarm_cancel));
        // Leaves one typed digit in the pad before the alarm intent arrives again.
        run.click(AppRun.keypadKey(pad, "1"));
        ((FireDialogActivity) dialog).onNewIntent(new android.content.Intent(AppRun.app(), FireDialogActivity.class)
                .putExtra(FireDialogActivity.EXTRA_TYPE, FireDialogActivity.TYPE_ALARM));
        // The repeated alarm hides the pad. The correct password typed below opens a fresh pad and
        // succeeds, so no stray digit remains.
        assertEquals(View.GONE, pad.getVisibility());
        run.runUntil(600, Terminal.TerminalCamera::frame, () -> false);
        Thread.sleep(500);
        run.click(dialog.findViewById(R.id.tv_fire_alarm_cancel));
        // The correct password ends the alarm and closes the dialog.
        run.typeOnKeypad(pad, GlobalVariable.sEngineerPwd);
        assertTrue(dialog.isFinishing());
        // After the dialog closes, the relay must be written back to 0 within 2 s.
        assertTrue(run.runUntil(2000, Terminal.TerminalCamera::frame, () -> last(HwitManager.getIOWrites(RELAY)) == 0));
        assertTrue(String.valueOf(run.top()), run.top() instanceof RecognizeActivity);
    }

    /** Runs after the test above (name order); the board manager of its app still polls the input. */
    @Test
    public void zFireInputIgnoredWhenFireDisabled() {
        // The fire preferences are left at their defaults here, and the input is then ignored.
        run.launchToRecognition();
        int before = HwitManager.getIOWrites(RELAY).size();
        // No dialog appears within fire's 10 s, so the recognition screen is still on top.
        assertTrue(fire(run) instanceof RecognizeActivity);
        List<Integer> io5 = HwitManager.getIOWrites(RELAY);
        // Only writes made after the input was raised are checked, and none of them opens the
        // relay.
        assertFalse(io5.subList(before, io5.size()).contains(1));
    }
}
