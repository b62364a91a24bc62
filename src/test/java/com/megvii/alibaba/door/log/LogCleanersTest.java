package com.megvii.alibaba.door.log;

import com.megvii.alibaba.door.AppRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log cleaners Logger.init starts with the app: every 10 minutes each log directory loses its
 * files older than a day, then its oldest files while it holds more than 10 MB. Their RxJava
 * timers run on a test scheduler, so ten minutes pass at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCleanersTest {

    private static final TestScheduler CLOCK = new TestScheduler();

    @BeforeClass
    public static void clock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> CLOCK);
    }

    @AfterClass
    public static void realClock() {
        RxJavaPlugins.reset();
    }

    private static File write(File dir, String name, int bytes, long ageMillis) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(System.currentTimeMillis() - ageMillis);
        return f;
    }

    @Test
    public void oldAndOversizedLogsAreDeleted() throws Exception {
        LogConfig config = Logger.getLogConfig();
        File logcat = new File(config.getLogcatPath()), crash = new File(config.getCrashLogPath());
        long hour = 3600_000L;
        File old = write(logcat, "koala-logcat-202612150600.zip", 1024, 25 * hour);
        File recent = write(logcat, "koala-logcat-202612160600.zip", 1024, 23 * hour);
        for (int i = 0; i < 12; i++) {
            write(crash, String.format("koala-crash-2026121607%02d.zip", i), 1024 * 1024, hour);
        }

        for (int i = 0; i < 50 && old.exists(); i++) {
            CLOCK.advanceTimeBy(10, TimeUnit.MINUTES);
            Thread.sleep(100);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // 12 MB over a 10 MB cap: at least half goes, the oldest first.
        String[] left = crash.list();
        Arrays.sort(left);
        assertEquals(6, left.length);
        assertEquals("koala-crash-202612160706.zip", left[0]);
    }
}
