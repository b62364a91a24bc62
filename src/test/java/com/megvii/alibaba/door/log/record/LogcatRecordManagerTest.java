package com.megvii.alibaba.door.log.record;

import com.megvii.alibaba.door.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logcat recording, which Logger.init starts with the app: the device's log (the stand-in
 * stubs/bin/logcat) is copied into a file that gives way to a new one once a minute has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatRecordManagerTest {

    @Test
    public void theDeviceLogGoesToANewFileEachMinute() throws Exception {
        File dir = new File(Logger.getLogConfig().getLogcatPath());
        // koala-logcat-yyyyMMddHHmm.log; the upload manager zips files as new ones appear.
        TreeSet<String> minutes = new TreeSet<>();
        boolean copied = false;
        for (long end = System.currentTimeMillis() + 150_000; minutes.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(500)) {
            String[] files = dir.list();
            for (int i = 0; files != null && i < files.length; i++) {
                minutes.add(files[i].substring("koala-logcat-".length(), files[i].lastIndexOf('.')));
                copied |= files[i].endsWith(".log") && new File(dir, files[i]).length() > 0;
            }
        }
        assertTrue("the log is copied", copied);
        assertEquals(2, minutes.size());
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        assertEquals(60_000, minute.parse(minutes.last()).getTime() - minute.parse(minutes.first()).getTime());
    }
}
