/*
 * Exercises over-the-air updates against an offer that the test places on Servers.koala.ota. The
 * app learns of the offer and shows it in the engineering Log tab. It then downloads the package,
 * checks the MD5 and sends an install intent, reporting states such as 9001, 9004, 9005 and 9006
 * to the server. Each test starts on the recognition screen with the same 400 kB random package.
 * The tests cover a download started from the Log tab, a pushed download sent without a length,
 * failures for a wrong MD5, a missing file and a cancel, and a ROM offer that only changes the
 * tab's text.
 */
package com.megvii.alibaba.door.data.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.download.DownloadManager;
import com.megvii.alibaba.door.ui.activity.DownloadActivityDialog;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** OTA: heartbeat (K15) → check-download (K16) → download, MD5 → install intent, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn();
    private KoalaServer.Pad pad;
    /**
     * The package bytes: setUp fills them from a Random seeded with 7, so every test serves the
     * same content and the byte-for-byte checks repeat exactly.
     */
    private final byte[] apk = new byte[400_000];

    @Before
    public void setUp() {
        pad = AppRun.pad();
        new Random(7).nextBytes(apk);
        run.launchToRecognition();
    }

    /**
     * Publishes the offer the server hands out from then on. The same object is returned, so later
     * changes to its speed, md5, url or chunked fields take effect on the server. With push set,
     * the tests below see the download start without pressing the Log tab's button.
     */
    private KoalaServer.OtaPackage offer(int fileType, boolean push) {
        KoalaServer.OtaPackage o = new KoalaServer.OtaPackage();
        o.version = "V3.3.0";
        o.fileName = "door.apk";
        o.fileType = fileType;
        o.data = apk;
        o.push = push;
        Servers.koala.ota = o;
        return o;
    }

    /**
     * Opens the engineering screen and switches to its log tab, then lets 600 ms pass before tests
     * read the tab's views.
     */
    private Activity logTab() {
        Activity engineer = run.openEngineering();
        engineer.findViewById(R.id.tv_log).performClick();
        run.run(600);
        return engineer;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private DownloadActivityDialog dialog() {
        return run.top() instanceof DownloadActivityDialog ? (DownloadActivityDialog) run.top() : null;
    }

    /**
     * Looks through every live activity, not only the top one, for a download dialog showing its
     * error panel with this message; returns null while there is none.
     */
    private Activity errorDialog(int message) {
        for (Activity a : run.alive()) {
            if (a instanceof DownloadActivityDialog && shown(a, R.id.rl_error)
                    && AppRun.text(a, R.id.tv_error_message).equals(AppRun.app().getString(message))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Searches the directory tree depth first for a file with this name. A missing or unreadable
     * directory gives null from listFiles and is treated as empty.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File hit = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
            if (hit != null) return hit;
        }
        return null;
    }

    @Test
    public void offeredApkIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // At 1 MB/s the 400 kB package is served in well under a second.
        offer(1, false).bytesPerSecond = 1_000_000;
        Activity log = logTab();
        String offered = AppRun.app().getString(R.string.remind_ota_app_can_upgrade) + "V3.3.0";
        run.await("Log tab shows the offer", 40_000, () -> AppRun.text(log, R.id.tv_ota_remind).equals(offered));

        log.findViewById(R.id.btn_update_log_fragment).performClick();
        run.await("download dialog", 40_000, () -> dialog() != null && shown(dialog(), R.id.rl_download));
        DownloadActivityDialog download = dialog();
        run.await("install intent", 40_000, () -> !run.implicit.isEmpty());

        assertEquals("100%", AppRun.text(download, R.id.tv_dialog_download_percent));
        Intent install = run.implicit.get(0);
        assertEquals("com.megvii.update.action.INSTALL_PACKAGE", install.getAction());
        assertEquals(UpdateManager.TYPE_INSTALL_APK, install.getIntExtra(UpdateManager.EXTRA_TYPE, 0));
        File pkg = new File(install.getStringExtra(UpdateManager.EXTRA_PATH));
        assertTrue(pkg.getPath(), pkg.getPath().startsWith(DownloadManager.OTA_APK_DIR));
        assertArrayEquals(apk, Files.readAllBytes(pkg.toPath()));
        // The updating panel appears in a new dialog instance, so the wait asks for a dialog other
        // than the download one.
        run.await("updating panel", 40_000, () -> dialog() != download && dialog() != null && shown(dialog(), R.id.rl_update));
        assertEquals("the watchdog rests while installing", null, HwitManager.getWatchDog());
        run.await("install reported", 40_000, () -> pad.otaStates.contains(9005));
        List<Integer> states = pad.otaStates;
        // The states must appear in the order 9001, 9004, 9005, compared by the index of each
        // one's first appearance.
        assertTrue(states.toString(), states.indexOf(9001) < states.indexOf(9004)
                && states.indexOf(9004) < states.indexOf(9005));
    }

    @Test
    public void apkSentWithoutALengthIsStillHandedToTheInstaller() throws Exception {
        KoalaServer.OtaPackage o = offer(1, true);
        o.bytesPerSecond = 1_000_000;
        // chunked makes the server send the package without a length, so the app cannot know its
        // size in advance.
        o.chunked = true;
        run.await("install intent", 40_000, () -> !run.implicit.isEmpty());
        assertArrayEquals(apk, Files.readAllBytes(new File(run.implicit.get(0).getStringExtra(UpdateManager.EXTRA_PATH)).toPath()));
    }

    @Test
    public void badMd5DownloadErrorAndCancelStopTheUpdateWithTheirMessages() {
        KoalaServer.OtaPackage o = offer(1, true);
        // An MD5 that does not match the package makes the check after the download fail.
        o.md5 = "0123456789abcdef0123456789abcdef";
        run.await("MD5 error", 40_000, () -> dialog() != null && shown(dialog(), R.id.rl_error)
                && AppRun.text(dialog(), R.id.tv_error_message).equals(AppRun.app().getString(R.string.remind_ota_file_check_error)));
        assertTrue(run.implicit.isEmpty());
        // Dismisses the error dialog before the next failure case is set up.
        dialog().findViewById(R.id.tv_sure).performClick();

        o.md5 = null;
        // A path the server does not serve makes the download itself fail.
        o.url = "http://" + Servers.KOALA_HOST + "/ota/gone.apk";
        // A quick refusal can report the error before the app shows its downloading dialog, which
        // then covers the error dialog: look at every dialog still open.
        run.await("download error", 40_000, () -> errorDialog(R.string.remind_ota_download_failed_connect_error) != null);
        errorDialog(R.string.remind_ota_download_failed_connect_error).findViewById(R.id.tv_sure).performClick();

        o.url = null;
        // At 100 kB/s the 400 kB download takes about four seconds, which leaves time to cancel it
        // partway through.
        o.bytesPerSecond = 100_000;
        run.await("downloading", 40_000, () -> dialog() != null && shown(dialog(), R.id.rl_download)
                && !"0%".equals(AppRun.text(dialog(), R.id.tv_dialog_download_percent))
                && !AppRun.text(dialog(), R.id.tv_dialog_download_percent).isEmpty());
        // Removing the offer means no offer is found after the cancel.
        Servers.koala.ota = null;
        // Only states sent after this point are examined, so an earlier 9006 cannot satisfy the
        // wait.
        int sent = pad.otaStates.size();
        DownloadActivityDialog download = dialog();
        download.findViewById(R.id.tv_dialog_cancel_download).performClick();
        run.await("stop reported", 40_000, () -> pad.otaStates.subList(sent, pad.otaStates.size()).contains(9006));
        run.run(1000);
        assertTrue(download.isFinishing());
        // The partly downloaded file must be removed, searched for at any depth under the OTA
        // directory.
        assertEquals(null, find(new File(DownloadManager.OTA_APK_DIR), "door.apk"));
        assertTrue(run.implicit.isEmpty());
    }

    @Test
    public void romOfferIsShownAsARomUpdate() {
        offer(2, false);
        Activity log = logTab();
        String offered = AppRun.app().getString(R.string.remind_ota_rom_can_upgrade) + "V3.3.0";
        run.await("Log tab shows the ROM offer", 40_000, () -> AppRun.text(log, R.id.tv_ota_remind).equals(offered));
        assertEquals(AppRun.app().getString(R.string.remind_ota_download), AppRun.text(log, R.id.btn_update_log_fragment));
        assertFalse(pad.otaStates.contains(9001));
    }
}
