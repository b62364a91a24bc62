/*
 * Holds download tasks by id in a synchronized insertion-ordered map and keeps their ids in a FIFO
 * queue bounded at 100. put adds to each only when the id is absent, poll takes the next queued id
 * and looks it up, and remove drops the id from both.
 */
package com.megvii.alibaba.door.data.local.download;

import android.text.TextUtils;

import com.megvii.alibaba.door.util.LogUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class TaskManager {
    private static final String TAG = "TaskManager";
    private static final int MAX_TASK_SIZE = 100;
    private final Map<String, DownloadTask> mCurrentTaskMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>(MAX_TASK_SIZE));
    private final BlockingDeque<String> mWorkTaskQueue = new LinkedBlockingDeque<>(MAX_TASK_SIZE);

    public DownloadTask get(String taskId) {
        return mCurrentTaskMap.get(taskId);
    }

    /**
     * Returns null at once when no id is queued; a polled task stays in the map, so get finds it
     * until remove.
     */
    public DownloadTask poll() {
        String first = mWorkTaskQueue.poll();
        if (TextUtils.isEmpty(first)) {
            return null;
        }
        return mCurrentTaskMap.get(first);
    }

    /**
     * Blocks while the queue already holds 100 ids, which is why it can throw
     * InterruptedException.
     */
    public void put(DownloadTask task) throws InterruptedException {
        synchronized (mCurrentTaskMap) {
            if (!mCurrentTaskMap.containsKey(task.getTaskId())) {
                mCurrentTaskMap.put(task.getTaskId(), task);
                LogUtils.d(TAG, " task size=" + mCurrentTaskMap.size());
            }
        }
        synchronized (mWorkTaskQueue) {
            if (!mWorkTaskQueue.contains(task.getTaskId())) {
                mWorkTaskQueue.put(task.getTaskId());
                LogUtils.d(TAG, " work_queue size=" + mWorkTaskQueue.size());
            }
        }
    }

    public void remove(String taskId) {
        mWorkTaskQueue.remove(taskId);
        mCurrentTaskMap.remove(taskId);
    }

    public void release() {
        mCurrentTaskMap.clear();
        mWorkTaskQueue.clear();
    }
}
