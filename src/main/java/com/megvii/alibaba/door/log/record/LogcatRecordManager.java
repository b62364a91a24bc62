/*
 * Captures the device logcat stream into timestamped files under the configured logcat directory.
 * start schedules a check every logcat-interval minutes; when no capture thread is alive, the
 * check launches one that runs "logcat -v time" and copies its output, switching to a new file
 * each time the interval has passed. stop disposes the schedule, interrupts the thread and
 * destroys the process. There is one instance per logcat path, and its config must be set through
 * getInstance before start.
 */
package com.megvii.alibaba.door.log.record;

import com.megvii.alibaba.door.log.LogConfig;
import com.megvii.alibaba.door.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LogcatRecordManager implements RecordManager {

    public static final String TAG = LogcatRecordManager.class.getSimpleName();
    /**
     * Keyed by logcat path and filled by getInstance.
     */
    private static volatile HashMap<String, LogcatRecordManager> sInstance = new HashMap<>();

    private LogConfig mLogConfig;
    private Disposable mDisposable;
    /**
     * Time the current output file was opened; the read loop compares against it to decide when to
     * switch files.
     */
    private long mLastTime;
    private Thread mLogcatThread;
    /**
     * Volatile so that stop, running on another thread, sees the process started by the capture
     * thread.
     */
    private volatile Process mLogcatProcess;

    private void setLogConfig(LogConfig log) {
        mLogConfig = log;
    }

    public LogcatRecordManager() {
    }

    @Override
    public void start() {
        // Each tick also acts as a restart check: if the capture thread has ended, for example
        // because logcat exited, a new capture is started.
        mDisposable = Observable.interval(0, mLogConfig.getLogcatIntervalMin(), TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (mLogcatThread == null || !mLogcatThread.isAlive())
                            saveLog();
                    }
                });
    }

    @Override
    public void stop() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mLogcatThread != null) {
            mLogcatThread.interrupt();
        }
        // Destroying the process closes its output, so a read blocked in the capture thread
        // returns and the loop ends; interrupting the thread alone does not unblock a stream read.
        Process process = mLogcatProcess;
        if (process != null) {
            process.destroy();
        }
    }

    public static LogcatRecordManager getInstance(LogConfig log) {
        LogcatRecordManager logcatUploadManager = sInstance.get(log.getLogcatPath());
        if (logcatUploadManager == null) {
            logcatUploadManager = new LogcatRecordManager();
            sInstance.put(log.getLogcatPath(), logcatUploadManager);
        }
        logcatUploadManager.setLogConfig(log);
        return logcatUploadManager;
    }

    private void saveLog() {
        mLogcatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                Process p = null;
                try {
                    String filePath = mLogConfig.getLogcatPath();
                    File fileDir = new File(filePath);
                    if (!fileDir.exists()) {
                        // Only the final directory level is created.
                        fileDir.mkdir();
                    }
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    p = Runtime.getRuntime().exec("logcat -v time ");
                    mLogcatProcess = p;
                    fos = new FileOutputStream(getLogFile(date));
                    mLastTime = System.currentTimeMillis();
                    InputStream is = p.getInputStream();
                    // 512 KB read buffer.
                    byte[] bytes = new byte[1024 * 512];
                    int len;
                    while ((len = is.read(bytes)) != -1) {
                        long currentTime = System.currentTimeMillis();
                        // roll over to a new file once the interval has passed
                        if (currentTime - mLastTime >= mLogConfig.getLogcatIntervalMin() * 60 * 1000) {
                            // For example, with a 30-minute interval, the first read arriving 30
                            // minutes after the file was opened closes that file and opens one
                            // named from the current minute. The chunk just read goes into the new
                            // file.
                            mLastTime = currentTime;
                            fos.flush();
                            fos.close();
                            fos = new FileOutputStream(getLogFile(new Date(currentTime)));
                        }
                        fos.write(bytes, 0, len);
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "exception:", e);
                } finally {
                    // Runs after an IOException or after logcat's output ends. It closes the
                    // current file and kills the process, so the next tick finds the thread dead
                    // and can start a fresh capture.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LogUtils.e(TAG, "exception:", e);
                        }
                    }
                    if (p != null) {
                        p.destroy();
                    }
                }
                LogUtils.d(TAG, "save end");
            }
        });
        mLogcatThread.start();
    }

    private File getLogFile(Date date) {
        // The yyyyMMddHHmm pattern gives a 12-digit minute stamp, so names sort chronologically.
        // Two files opened in the same minute get the same name, and the second overwrites the
        // first.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        String logName = "koala-logcat-" + dateFormat.format(date);
        String logPath = mLogConfig.getLogcatPath() + "/" + logName + ".log";
        return new File(logPath);
    }
}
