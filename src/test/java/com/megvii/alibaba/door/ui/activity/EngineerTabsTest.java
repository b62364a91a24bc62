/*
 * Robolectric tests of the engineering screen's navigation in a logged-in app. They cover
 * switching among its four tabs, the unsaved-changes dialog that guards tab switches and Back, the
 * Home button that opens system settings, the Back button, and the idle timeout that closes the
 * screen. Each check that expects the guard first clears ShadowAlertDialog, so unsavedDialog reads
 * only the dialog raised by the action just taken. The second test reopens the screen with
 * Eng.open after each way of leaving it.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.fragment.EngineeringAccountFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringFaceArgueFragment;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engineering screen: its four tabs, the unsaved-changes guard, Back, Home and the idle close. */
@RunWith(RobolectricTestRunner.class)
public class EngineerTabsTest {
    /**
     * Every test starts logged in.
     */
    @Rule
    public final AppRun run = new AppRun().loggedIn();

    /**
     * Fails unless the latest dialog is showing the unsaved-changes message, and returns it so the
     * caller can press a button.
     */
    private static AlertDialog unsavedDialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(AppRun.app().getString(R.string.remind_unsaved), shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void tabsSwitchAndAskBeforeDroppingChanges() {
        EngineerActivity eng = Eng.open(run);
        // The door-info tab is shown first.
        assertEquals(EngineeringDoorInfoFragment.class, AppRun.shownFragment(eng).getClass());
        run.click(eng.findViewById(R.id.tv_log));
        assertEquals(EngineeringLogFragment.class, AppRun.shownFragment(eng).getClass());
        run.click(eng.findViewById(R.id.tv_face_argue));
        assertEquals(EngineeringFaceArgueFragment.class, AppRun.shownFragment(eng).getClass());

        // An edited face parameter holds the tab until the user confirms leaving it.
        AppRun.type(eng, R.id.et_size, "90");
        // Clears earlier dialogs so the guard's dialog is the latest one.
        ShadowAlertDialog.reset();
        run.click(eng.findViewById(R.id.tv_account));
        // Negative keeps the user on the edited tab. The run lets the dialog's handler finish
        // before the check.
        unsavedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.run(300);
        assertEquals(EngineeringFaceArgueFragment.class, AppRun.shownFragment(eng).getClass());
        run.click(eng.findViewById(R.id.tv_account));
        // Positive drops the edit and switches tabs.
        unsavedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(300);
        assertEquals(EngineeringAccountFragment.class, AppRun.shownFragment(eng).getClass());
        // Nothing was saved, and the face tab shows the stored value again.
        run.click(eng.findViewById(R.id.tv_face_argue));
        // The typed "90" was thrown away. "70" is the value stored for et_size, which also matches
        // the Reset default in FaceParamsTest.
        assertEquals("70", AppRun.text(eng, R.id.et_size));
        run.click(eng.findViewById(R.id.tv_door_info));
        assertEquals(EngineeringDoorInfoFragment.class, AppRun.shownFragment(eng).getClass());
    }

    @Test
    public void backHomeAndIdleLeaveTheScreen() {
        EngineerActivity eng = Eng.open(run);
        // Door info changed: Back asks first; confirming closes the screen.
        AppRun.type(eng, R.id.et_time, "500");
        ShadowAlertDialog.reset();
        // Back with a pending door-info edit only raises the guard. The screen stays open until
        // the user confirms.
        eng.onBackPressed();
        run.run(300);
        assertFalse(eng.isFinishing());
        unsavedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(300);
        assertTrue(eng.isFinishing());

        // Home opens the system settings and leaves engineering mode behind them.
        eng = Eng.open(run);
        // Cleared so the next started activity read below is the one the Home click started.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        eng.findViewById(R.id.btn_home).performClick();
        Intent settings = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
        // Home starts the settings activity but does not finish this screen at once.
        assertFalse(eng.isFinishing());
        run.run(600);

        // Back button with nothing changed closes at once.
        eng.findViewById(R.id.btn_back).performClick();
        assertTrue(eng.isFinishing());

        // Left alone for three minutes, the screen closes itself; a touch re-arms the timer.
        eng = Eng.open(run);
        ShadowLooper looper = shadowOf(AppRun.app().getMainLooper());
        // 170 s is short of the three-minute timeout.
        looper.idleFor(Duration.ofSeconds(170));
        // The touch restarts the timer, so the next 170 s counts from here and not from the open.
        eng.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        looper.idleFor(Duration.ofSeconds(170));
        assertFalse(eng.isFinishing());
        // 170 + 11 = 181 s since the touch passes three minutes, so the screen closes only now.
        looper.idleFor(Duration.ofSeconds(11));
        assertTrue(eng.isFinishing());
    }
}
