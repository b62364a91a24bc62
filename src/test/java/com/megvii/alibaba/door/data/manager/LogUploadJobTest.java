/*
 * Checks that logs leave the device only when the server asks for them. Two log files are written
 * into the logcat and crash directories, and nothing may be sent while pad.logRequested is false.
 * Once the flag is set, the app must upload each file zipped under its .zip name, report back
 * (which clears the flag), and remove both the log and its zip. The log helper writes a UTF-8
 * file, and unzip reads an upload back so it can be compared with what was written.
 */
package com.megvii.alibaba.door.data.manager;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log upload on request: Logger polls the log state, zips and uploads logcat and crash logs, then reports back. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    /**
     * Creates the parent directories first, so the write works even before the logger has made its
     * folders; an existing file is overwritten.
     */
    private static File log(String dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Reads only the first entry, so each uploaded zip is expected to hold a single log file.
     */
    private static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void requestedLogsAreZippedUploadedAndTheStateReported() throws Exception {
        KoalaServer.Pad pad = AppRun.pad();
        run.launchToRecognition();
        File logcat = log(Logger.getLogConfig().getLogcatPath(), "2026-12-16-logcat.log", "I/door: started");
        File crash = log(Logger.getLogConfig().getCrashLogPath(), "2026-12-16-crash.log", "java.lang.IllegalStateException: boom");
        // Twelve seconds of app time pass with no request, so any polling of the log state runs
        // while the flag is still false.
        run.run(12000);
        assertTrue("nothing is sent unasked", Servers.koala.logs.isEmpty());

        pad.logRequested = true;
        // The server clears logRequested when the app reports back, so the wait ends on that
        // report and not on the uploads themselves.
        run.await("state reported", 12000, () -> !pad.logRequested);
        assertEquals("I/door: started", unzip(Servers.koala.logs.get("2026-12-16-logcat.zip")));
        assertEquals("java.lang.IllegalStateException: boom", unzip(Servers.koala.logs.get("2026-12-16-crash.zip")));
        List<String> types = new ArrayList<>();
        for (Servers.Req q : Servers.koala.sent("/api/v2/pad/log/download")) types.add(q.fields().get("file_type"));
        // The device's own logcat files (LogcatRecordManager) go with the logcat type too.
        assertEquals("2", types.remove(types.size() - 1));
        // Every request before the last must carry type 1, and at least one must exist.
        assertTrue(types.contains("1") && types.stream().allMatch("1"::equals));
        // Both the source .log and the .zip made from it must be gone after the upload.
        assertFalse(logcat.exists() || new File(logcat.getPath().replace(".log", ".zip")).exists());
        assertFalse(crash.exists() || new File(crash.getPath().replace(".log", ".zip")).exists());
    }
}
