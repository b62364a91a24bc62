/*
 * Watches a log directory and, when a new file appears, zips or removes the other files in it.
 * Separately, one static worker thread uploads queued files and deletes each one whose upload
 * succeeds. setLogConfig sets the root and replaces the directory watcher, so it must run before
 * start. start begins watching and launches the shared thread if none is running; stop ends
 * watching and interrupts that thread. Instances are kept per directory in a static map, and all
 * of them share the bounded queue.
 */
package com.megvii.alibaba.door.log.upload;

import android.support.annotation.NonNull;

import com.megvii.alibaba.door.log.LogConfig;
import com.megvii.alibaba.door.log.Logger;
import com.megvii.alibaba.door.log.ZipUtils;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class BaseUploadManager implements UploadManager, FileObserver.KoalaFileListener {

    public static final String TAG = BaseUploadManager.class.getSimpleName();
    /**
     * A single worker for all subclasses; null means no worker is running.
     */
    private static UploadThread mUploadThread;
    /**
     * Holds at most 5 entries; take() blocks the worker while the queue is empty.
     */
    private static LinkedBlockingDeque<UploadInfo> sQueue = new LinkedBlockingDeque<>(5);
    static volatile HashMap<String, BaseUploadManager> sInstance = new HashMap<>();

    private FileObserver mFileObserver;
    private File mFileRoot;
    private FileUploader mFileUploader;

    public BaseUploadManager() {
    }

    public void setFileUploader(FileUploader uploader) {
        mFileUploader = uploader;
    }

    @Override
    public void start() {
        if (mFileObserver != null) {
            mFileObserver.startWatching();
        }
        // Only a start made while no worker exists creates the thread; later starts on other
        // instances reuse it.
        if (mUploadThread == null) {
            mUploadThread = new UploadThread();
            mUploadThread.setName("Upload-Thread");
            mUploadThread.start();
        }
    }

    @Override
    public void stop() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
        // Stopping any instance stops the shared worker for every instance.
        if (mUploadThread != null) {
            mUploadThread.interrupt();
            mUploadThread = null;
        }
    }

    @Override
    public void onFileCreate(String file) {
        LogUtils.d(TAG, "create success:" + file);
        // Scans every other file in the root; the newly created file is skipped by name.
        File[] files = mFileRoot.listFiles();
        if (files == null || files.length == 0) return;
        Arrays.sort(files);
        for (File f : files) {
            if (file.equals(f.getName())) continue;
            // With zip upload on, each .log file is zipped next to itself and removed once the zip
            // succeeds. A zip that fails or throws has its partial archive deleted.
            if (Logger.getLogConfig().isZipUpload()) {
                if (f.getName().endsWith(".log")) {
                    final String logPath = f.getAbsolutePath();
                    // For example, a.log maps to a.zip in the same directory.
                    final String zipPath = logPath.replace(".log", ".zip");
                    boolean needZipSuccess = false;
                    try {
                        needZipSuccess = ZipUtils.zipFile(f.getAbsolutePath(), zipPath);
                    } catch (Exception e) {
                        deleteFile(new File(zipPath));
                        e.printStackTrace();
                    }
                    if (needZipSuccess) {
                        LogUtils.d(TAG, "zip success:" + logPath);
                        deleteFile(f);
                        File zipFile = new File(zipPath);
                    } else {
                        deleteFile(new File(zipPath));
                    }
                } else if (f.getName().endsWith(".zip")) {
                    final String zipPath = f.getAbsolutePath();
                    final String logPath = zipPath.replace(".zip", ".log");
                    File logFile = new File(logPath);
                    // A .zip whose .log is still present is deleted, leaving only the log.
                    if (logFile.exists()) {
                        deleteFile(new File(zipPath));
                    } else {
                        File zipFile = new File(zipPath);
                    }
                }
            } else {
                if (f.getName().endsWith(".log")) {
                }
            }
        }
    }

    @Override
    public void setLogConfig(LogConfig log) {
        // Stops and replaces any existing watcher; the new watcher does not watch until start is
        // called.
        mFileRoot = new File(getFilePath(log));
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
        mFileObserver = new FileObserver(getFilePath(log), this);
    }

    /**
     * Logs a missing file but still calls delete, which then fails and logs a second time.
     */
    private static void deleteFile(@NonNull File file) {
        if (!file.exists()) {
            LogUtils.d(TAG, "delete fail not exits:" + file.getName());
        }
        boolean deleteSuccess = file.delete();
        if (deleteSuccess) {
            LogUtils.d(TAG, "delete success:" + file.getName());
        } else {
            LogUtils.d(TAG, "delete fail:" + file.getName());
        }
    }

    static class UploadThread extends Thread {
        @Override
        public void run() {
            // Loops until interrupted. When stop interrupts a blocked take, InterruptedException
            // breaks out of the loop.
            while (!Thread.interrupted()) {
                try {
                    UploadInfo info = sQueue.take();
                    File file = info.file;
                    FileUploader uploader = info.uploader;
                    // Entries missing an uploader or a file are logged and dropped.
                    if (uploader == null || file == null) {
                        LogUtils.d(TAG, "uploader:" + uploader + ",file:" + file);
                        continue;
                    }
                    if (!file.exists()) continue;
                    // On success the local file is deleted; on failure it stays on disk.
                    boolean upload = uploader.upload(file);
                    if (upload) {
                        LogUtils.d(TAG, "upload success:" + file.getName());
                        deleteFile(file);
                    } else {
                        LogUtils.d(TAG, "upload fail:" + file.getName());
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    LogUtils.e(TAG, "exception:", e);
                }
            }
        }
    }

    /**
     * Pairs a file with the uploader of the instance that queued it. Equality compares only the
     * file, so Deque lookups such as contains treat two entries for the same file as equal.
     */
    class UploadInfo {
        File file;
        FileUploader uploader;

        UploadInfo(File file, FileUploader uploader) {
            this.file = file;
            this.uploader = uploader;
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof UploadInfo && file.equals(((UploadInfo) obj).file);
        }
    }
}
