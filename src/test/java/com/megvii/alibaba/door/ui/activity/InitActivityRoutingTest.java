/*
 * Robolectric tests of the routing at app start. Each test stores a saved state through
 * AppRun.saveState or the prefs, launches the app, runs it for a while and checks which activity
 * and fragment end up on top. The routes covered are login with a licence failure on a fresh
 * device, lock setup, recognition, and login again when online mode has no box selected.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** InitActivity sends the user to login, lock setup or recognition by the saved state. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityRoutingTest {
    /**
     * No loggedIn() here: each test sets its own saved state before launch.
     */
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void freshDeviceGoesToLoginWithLicenceFailed() {
        Activity init = run.launch();
        // Runs 4 s of app time and returns whatever activity is then on top.
        Activity top = run.run(4000);
        assertTrue(init.isFinishing());
        assertEquals(SettingActivity.class, top.getClass());
        assertEquals(SettingLoginKoalaFragment.class, AppRun.shownFragmentClass(top));
        // The texts are printed on failure to show what the login screen said instead.
        assertTrue(AppRun.texts(top).toString(), AppRun.texts(top).contains("Not licensed"));
    }

    @Test
    public void loggedInWithoutLockGoesToLockSetup() {
        // Going by the test names, the arguments are logged in and lock set.
        AppRun.saveState(true, false);
        run.launch();
        Activity top = run.run(1000);
        assertEquals(SettingActivity.class, top.getClass());
        assertEquals(SettingLockFragment.class, AppRun.shownFragmentClass(top));
    }

    @Test
    public void lockSetGoesToRecognition() {
        AppRun.saveState(true, true);
        run.launch();
        Activity top = run.run(1000);
        assertEquals(RecognizeActivity.class, top.getClass());
        assertTrue(AppRun.texts(top).contains("Front door"));
    }

    @Test
    public void onlineModeWithoutBoxGoesToLogin() {
        AppRun.saveState(true, true);
        // Online mode with no box address, id or token stored sends the user back to login even
        // though the device is logged in and locked.
        new com.megvii.alibaba.door.data.local.SharePreferenceHelper(AppRun.app()).setIntValue("sp_koala_mode", 0);
        run.launch();
        assertEquals(SettingActivity.class, run.run(1000).getClass());
    }
}
