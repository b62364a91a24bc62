package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.app.Fragment;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.fragment.SettingLockFragment;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** InitActivity sends the user to login, lock setup or recognition by the saved state. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityRoutingTest {

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    private static Class<?> shownFragment(Activity a) {
        Class<?> shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void freshDeviceGoesToLoginWithLicenceFailed() {
        AppRun run = new AppRun();
        Activity init = run.launch();
        Activity top = run.run(4000);
        assertTrue(init.isFinishing());
        assertEquals(SettingActivity.class, top.getClass());
        assertEquals(SettingLoginKoalaFragment.class, shownFragment(top));
        assertTrue(AppRun.texts(top).toString(), AppRun.texts(top).contains("Not licensed"));
    }

    @Test
    public void loggedInWithoutLockGoesToLockSetup() {
        AppRun.saveState(true, false);
        AppRun run = new AppRun();
        run.launch();
        Activity top = run.run(1000);
        assertEquals(SettingActivity.class, top.getClass());
        assertEquals(SettingLockFragment.class, shownFragment(top));
    }

    @Test
    public void lockSetGoesToRecognition() {
        AppRun.saveState(true, true);
        AppRun run = new AppRun();
        run.launch();
        Activity top = run.run(1000);
        assertEquals(RecognizeActivity.class, top.getClass());
        assertTrue(AppRun.texts(top).contains("Front door"));
    }

    @Test
    public void onlineModeWithoutBoxGoesToLogin() {
        AppRun.saveState(true, true);
        new com.megvii.alibaba.door.data.local.SharePreferenceHelper(AppRun.app()).setIntValue("sp_koala_mode", 0);
        AppRun run = new AppRun();
        run.launch();
        assertEquals(SettingActivity.class, run.run(1000).getClass());
    }
}
