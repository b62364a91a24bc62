/*
 * Runs the recognition screen with the sound-enabled app through two key sequences. Tamper key 215
 * is ignored in the first 10 minutes after start. After the clock moves on 11 minutes, a press
 * starts the ring 2 s later, shows "Tamper alarm", sends warnings carrying the device token, and
 * stops after 10 s. Key 213 within those 2 s cancels the alarm. Six quick 213 presses open a reset
 * panel that closes after 3 s. Confirming it logs out, clears account settings, people, downloads
 * and the engine database, stops subject sync, and lands on the login fragment.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.manager.CommandManager;
import com.megvii.alibaba.door.data.manager.DataBaseManager;
import com.megvii.alibaba.door.ui.fragment.SettingLoginKoalaFragment;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tamper keys on the recognition screen: the alarm, and the factory-reset panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class, application = Terminal.WithSound.class)
public class TamperAndResetTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    @Test
    public void tamperKeyRingsAfterTwoSecondsUnlessCancelled() {
        RecognizeActivity a = run.launchToRecognition();
        // The ring state is read from the app's CommandManager through isRing.
        CommandManager board = AppRun.door().getAppComponent().commandManager();

        // Within 10 minutes of start the tamper switch is not trusted: no alarm.
        AppRun.pressKey(a, 215);
        // Three seconds is past the 2 s delay, so a counted press would already be ringing here.
        run.runUntil(3000, Terminal.TerminalCamera::frame, () -> false);
        assertFalse(board.isRing());

        // Moves the clock past the 10-minute window so the next 215 press counts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        AppRun.pressKey(a, 215);
        // No ring at 1.5 s and a ring by 2.5 s brackets the start around the 2 s delay.
        run.runUntil(1500, Terminal.TerminalCamera::frame, () -> false);
        assertFalse("rang before 2 s", board.isRing());
        assertTrue(run.runUntil(1000, Terminal.TerminalCamera::frame, board::isRing));
        assertTrue(AppRun.texts(a).toString(), AppRun.texts(a).contains("Tamper alarm"));
        // At least two warnings arrive while ringing; each carries the device token, checked here
        // on the first.
        assertTrue(run.runUntil(5000, Terminal.TerminalCamera::frame, () -> Servers.koala.warnings.size() >= 2));
        assertEquals(com.megvii.alibaba.door.util.AppUtil.getDeviceToken(), Servers.koala.warnings.get(0));
        // The ring lasts 10 s, then the warnings stop.
        assertTrue(run.runUntil(10_000, Terminal.TerminalCamera::frame, () -> !board.isRing()));
        // Snapshot taken after the ring ends; 2 more seconds must add no warning.
        int warned = Servers.koala.warnings.size();
        run.runUntil(2000, Terminal.TerminalCamera::frame, () -> false);
        assertEquals(warned, Servers.koala.warnings.size());

        // 213 (the cover pressed back) within the 2 s cancels the alarm.
        AppRun.pressKey(a, 215);
        // The 213 press comes 1 s into the 2 s window, and 3 more seconds let the window run out.
        run.runUntil(1000, Terminal.TerminalCamera::frame, () -> false);
        AppRun.pressKey(a, 213);
        run.runUntil(3000, Terminal.TerminalCamera::frame, () -> false);
        assertFalse(board.isRing());
        // The cancelled press produced neither a ring nor a warning.
        assertEquals(warned, Servers.koala.warnings.size());
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }

    @Test
    public void sixQuickCancelKeysOfferFactoryResetWhichWipesToLogin() throws Exception {
        RecognizeActivity a = run.launchToRecognition();
        View panel = a.findViewById(R.id.rl_reset_layout);
        // Presses a second apart never add up to six.
        for (int i = 0; i < 6; i++) {
            AppRun.pressKey(a, 213);
            // Each gap of 1.1 s lets frames keep flowing while the presses are spread out.
            run.runUntil(1100, Terminal.TerminalCamera::frame, () -> false);
        }
        assertEquals(View.GONE, panel.getVisibility());
        // Six presses with no time between them open the panel; 100 ms lets the screen show it.
        for (int i = 0; i < 6; i++) AppRun.pressKey(a, 213);
        run.run(100);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(AppRun.texts(a).contains("Restore factory settings?"));
        // Unanswered, the panel closes itself after 3 s.
        assertTrue(run.runUntil(3500, Terminal.TerminalCamera::frame, () -> panel.getVisibility() == View.GONE));

        // A synced device: people in the database, a download, the licensed engine's database.
        DataBaseManager db = DataBaseManager.getInstance(AppRun.app());
        // One person in the subject table, so the wipe can be seen as a count dropping to 0.
        db.getSubjectDao().insert(new Subject(7L, "Ann", "", "", 0, 0L, 0L, ""));
        File downloads = AppRun.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File download = new File(downloads, "Koala/avatar.jpg");
        download.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so either outcome means the
        // file is there.
        assertTrue(download.createNewFile() || download.exists());
        File engineDb = new File(downloads, "facepass.db");
        assertTrue(engineDb.createNewFile() || engineDb.exists());

        // The panel closed itself earlier, so it is opened again before confirming.
        for (int i = 0; i < 6; i++) AppRun.pressKey(a, 213);
        run.run(100);
        run.click(a.findViewById(R.id.tv_reset_sure));
        assertTrue(run.runUntil(10_000, Terminal.TerminalCamera::frame, () -> run.top() instanceof SettingActivity));
        Activity login = run.top();
        assertTrue(a.isFinishing());
        assertTrue(AppRun.shownFragmentClass(login) == SettingLoginKoalaFragment.class);

        // The reset sends one logout, and the server's only pad is no longer bound.
        assertEquals(1, Servers.koala.sent("/pad/logout").size());
        assertFalse(Servers.koala.pads.values().iterator().next().bound);
        SharePreferenceHelper prefs = AppRun.prefs();
        // The defaults are empty, so empty means the value was cleared or removed.
        assertEquals("", prefs.getStringValue("account", ""));
        assertEquals("", prefs.getStringValue("service_address", ""));
        assertEquals(0, db.getSubjectDao().count());
        assertFalse(download.exists());
        assertFalse(engineDb.exists());
        // Sync has stopped: no more subject sync requests.
        int syncs = Servers.koala.sent("/sync/pad").size();
        // Five seconds with no new /sync/pad request shows that sync has stopped.
        run.runUntil(5000, () -> false);
        assertEquals(syncs, Servers.koala.sent("/sync/pad").size());
    }
}
