/*
 * Checks the periodic job with id 1 that is pending after launch: it runs ProcessPullingService in
 * the app's ":jobService" process. Then it calls onStartJob directly. While the ActivityManager's
 * process list is untouched, no activity is started. Once the list is empty, InitActivity is
 * started with the boolean extra "crash" set to true.
 */
package com.megvii.alibaba.door.service;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.activity.InitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JobScheduler job DoorApplication schedules brings InitActivity back when the main process is gone. */
@RunWith(RobolectricTestRunner.class)
public class ProcessPullingServiceTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn();

    @Test
    public void pullingJobRestartsTheAppOnlyWhenItsProcessIsGone() throws Exception {
        run.launchToRecognition();

        // getPendingJob returns null if no job with id 1 was scheduled, and the next line would
        // then fail with a NullPointerException.
        JobInfo job = ((JobScheduler) AppRun.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(ProcessPullingService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // the process CommandManager checks for
        assertEquals(AppRun.app().getPackageName() + ":jobService",
                AppRun.app().getPackageManager().getServiceInfo(job.getService(), 0).processName);

        ProcessPullingService service = Robolectric.setupService(ProcessPullingService.class);
        service.onStartJob(null);
        // No activity may start while the process list is as the shadow holds it by default.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

        ActivityManager am = (ActivityManager) AppRun.app().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list is what makes the next run of the job restart the app.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        service.onStartJob(null);
        Intent restart = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("crash", false));
    }
}
