/*
 * Drives the app's default uncaught-exception handler end to end. The app is launched to the
 * recognition screen against the loopback servers, and a thread is made to throw with that handler
 * attached. The test then checks the crash-log folder, the recognition activity and the alarm
 * manager for what the handler left behind. A security manager is in place only while the thread
 * runs, so the handler's closing System.exit cannot end the test JVM. tearDown stops the servers
 * and resets the app after each run.
 */
package com.megvii.alibaba.door.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's uncaught-exception handler writes a crash log, closes the screens and sets the restart. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    /** Lets everything but ending the JVM, which the handler does last (System.exit). */
    private static final class NoExit extends SecurityManager {
        /**
         * Allowing every other permission leaves the rest of the handler's work, such as writing
         * the log and setting the alarm, unaffected.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void crashIsLoggedAndTheAppSetToRestart() throws Exception {
        // The handler is attached to the crashing thread directly, so the test uses whatever
        // default handler is installed when it starts.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        AppRun run = new AppRun();
        Servers.start();
        AppRun.saveState(true, true);
        Activity recognize = run.launchToRecognition();

        File dir = new File(Logger.getLogConfig().getCrashLogPath());
        dir.mkdirs();
        // The listing is taken before the crash so that only files the handler creates are counted
        // below; mkdirs first keeps list() from returning null on a fresh folder.
        List<String> before = Arrays.asList(dir.list());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("door test crash");
        }, "crashing-thread");
        crashing.setUncaughtExceptionHandler(appHandler);
        // The security manager is installed only around start and join, and removed in finally, so
        // no other code sees a blocked exit; join waits at most 10 s.
        System.setSecurityManager(new NoExit());
        try {
            crashing.start();
            crashing.join(10_000);
        } finally {
            System.setSecurityManager(null);
        }

        List<String> logs = new ArrayList<>(Arrays.asList(dir.list()));
        logs.removeAll(before);
        logs.removeIf(name -> !name.endsWith(".log"));
        assertEquals(before + " " + logs, 1, logs.size());
        // Exactly one new .log file is expected, named koala-crash- followed by 14 digits, holding
        // the thread name and the exception line.
        assertTrue(logs.get(0), logs.get(0).matches("koala-crash-\\d{14}\\.log"));
        String log = new String(Files.readAllBytes(new File(dir, logs.get(0)).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("thread: crashing-thread")
                && log.contains("java.lang.IllegalStateException: door test crash"));

        assertTrue(recognize.isFinishing());
        AlarmManager alarms = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent carries the restart intent, which must target
        // InitActivity with the extra crash set to true.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent init = shadowOf(restart).getSavedIntent();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        assertTrue(init.getBooleanExtra("crash", false));
    }
}
