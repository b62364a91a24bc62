/*
 * Each job run asks SystemUtil whether the process named by the package is alive; when it is not,
 * InitActivity is started in a fresh, cleared task with the "crash" extra set to true, otherwise
 * the run only logs.
 */
package com.megvii.alibaba.door.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.megvii.alibaba.door.ui.activity.InitActivity;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.SystemUtil;

/**
 * 拉活主进程
 * 通过 JobScheduler 定时探测主进程是否还存活
 */
public class ProcessPullingService extends JobService {

    private static final String TAG = "ProcessPullingService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (!SystemUtil.isProcessAlive(this, getPackageName())) {
            LogUtils.d(TAG, getPackageName() + "is killed!");
            Intent intent = new Intent(this, InitActivity.class);
            intent.putExtra("crash", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Log.d(TAG, "com.megvii.koala Process is alive");
        }
        // Returning false tells JobScheduler the work finished synchronously, so no jobFinished
        // call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means the job is not rescheduled when the system stops it early.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return JobService.START_STICKY;
    }

}
