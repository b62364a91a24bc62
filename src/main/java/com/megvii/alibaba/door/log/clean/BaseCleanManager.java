/*
 * Prunes one log directory on a timer. start runs clear() at once and then every ten minutes on an
 * RxJava io thread. clear first deletes files older than the retention hours, then, if the
 * directory is still over its MB cap, deletes files in sorted order until enough space is freed.
 * Subclasses supply path, cap and retention from the LogConfig stored by setLogConfig, which must
 * be called before start. Instances are shared through a static map keyed by directory path.
 */
package com.megvii.alibaba.door.log.clean;

import com.megvii.alibaba.door.log.LogConfig;
import com.megvii.alibaba.door.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class BaseCleanManager implements CleanManager {

    public static final String TAG = BaseCleanManager.class.getSimpleName();

    /**
     * Registry shared by every subclass and keyed by directory path; each subclass's getInstance
     * reads and fills it.
     */
    static volatile HashMap<String, BaseCleanManager> sInstance = new HashMap<>();

    private Disposable mDisposable;
    private LogConfig mLogConfig;

    public BaseCleanManager() {
    }

    @Override
    public void setLogConfig(LogConfig log){
        mLogConfig = log;
    }

    @Override
    public void start() {
        // The first tick fires immediately (delay 0) and then every 10 minutes; exceptions from
        // clear are caught so they never reach the subscriber and the interval keeps running.
        mDisposable = Observable.interval(0, 10, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        try {
                            clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void stop() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * 清理文件
     */
    public void clear() {
        File root = new File(getFilePath(mLogConfig));
        File[] files = root.listFiles();
        if (files == null || files.length == 0) return;
        // Sorts by path, so file names come out in lexicographic order, which is the order the cap
        // loop below deletes in.
        Arrays.sort(files);
        //删除过期文件
        for (File f : files) {
            // Retention hours are converted to milliseconds, computed in long because of 60L. For
            // example, 24 hours gives 86,400,000 ms, so a file last modified 25 hours ago is
            // deleted.
            if (System.currentTimeMillis() - f.lastModified() > getFileHistory(mLogConfig) * 60L * 60 * 1000) {
                if (f.delete()) {
                    LogUtils.d(TAG, "delete expired file:" + f.getName());
                }
            }
        }
        // Directory size is recomputed after the expiry pass and converted from bytes to MB.
        final float fileSize = fileSize(root) * 1.0f / 1024f / 1024f;
        //删除超过最大分区文件
        if (fileSize > getFileSizeCap(mLogConfig)) {
            Arrays.sort(files);
            // Frees at least half of the directory. For example, 300 MB with a 200 MB cap gives
            // max(100, 150) = 150 MB to clear.
            float sizeToClear = (fileSize - getFileSizeCap(mLogConfig)) > (fileSize / 2.0f)
                    ? (fileSize - getFileSizeCap(mLogConfig))
                    : (fileSize / 2.0f);
            float cleared = 0.0f;
            // Deletes from the front of the sorted array. Files already removed as expired fail
            // delete() and add nothing to cleared.
            for (File f : files) {
                if (cleared < sizeToClear) {
                    final float fSize = fileSize(f) * 1.0f / 1024f / 1024f;
                    if (f.delete()) {
                        cleared += fSize;
                        LogUtils.d(TAG, "delete exceed cap file:" + f.getName()+",size:" + fSize+"MB");
                    }
                }
            }
        }
    }

    /**
     * Recursive byte count; a missing path or an empty or unreadable directory counts as 0.
     */
    private static long fileSize(File file) {
        long size = 0;
        if (file.exists()) {
            if (!file.isDirectory()) {
                return file.length();
            } else {
                File[] fl = file.listFiles();
                if (fl == null || fl.length == 0) return 0;
                for (File f : fl) {
                    size += fileSize(f);
                }
            }
        }
        return size;
    }
}
