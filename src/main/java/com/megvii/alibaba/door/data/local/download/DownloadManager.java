/*
 * Queues download tasks and hands them, a few at a time, to a fixed pool of worker threads.
 * addDownloadTask and addOTATask give each task the shared DAO, HTTP client and status listener,
 * put it in the TaskManager and post a submit message. The handler thread then polls one task per
 * message while the network is up and fewer than three threads are active. It reposts at once
 * after a submit, and after two seconds otherwise. getInstance must be followed by init before any
 * task method, because init creates the queue, pool, handler and client they use.
 */
package com.megvii.alibaba.door.data.local.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.megvii.alibaba.door.data.local.db.DownloadEntityDao;
import com.megvii.alibaba.door.data.local.entity.DownloadEntity;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadManager {


    private static final String TAG = "DownloadManager";
    //线程池的线程个数
    public static final int DEFAULT_POOL_SIZE = 3;
    /**
     * The only message type; loopTask and loopTaskDelay clear pending copies first, so at most one
     * is queued.
     */
    private static final int MSG_SUBMIT_TASK = 0;
    //连接超时，读超时，写超时，在Build模式部分配置
    private static final int CONNECT_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;
    /**
     * Retry delay in milliseconds when the network is down, the pool is busy or the queue is
     * empty.
     */
    private static final int DELAY_TIME_NO_NETWORK = 2000;
    public static String ROM_DIR = "data/media/0";
    public static String FLASH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * External storage path followed by "/ota1/" where the separator is "/".
     */
    public static String OTA_APK_DIR = FLASH_DIR + File.separator + "ota1" + File.separator;
    public static String OTA_ROM_DIR = ROM_DIR + File.separator + "ota2" + File.separator;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile DownloadManager sInstance;
    private Context mAppContext;
    private String mRootDir;
    private TaskManager mTaskManager;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Runs on the download_thread looper, so polling and submitting happen on one thread in order.
     */
    private Handler.Callback mCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUBMIT_TASK:
                    //判断网络是否可用
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable(mAppContext);
                    if (networkAvailable) {
                        //判断线程池可用的线程数目
                        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) mExecutorService;
                        int activeCount = threadPoolExecutor.getActiveCount();
                        // getActiveCount is approximate, so a task just submitted may not be
                        // counted yet; any extra task then waits in the pool's own queue.
                        if (activeCount < DEFAULT_POOL_SIZE) {
                            DownloadTask task = mTaskManager.poll();
                            if (task != null) {
                                threadPoolExecutor.execute(task);
                                // Reposts at once to fill another free thread, e.g. with 0 active
                                // it submits up to three before falling back to delayed polling.
                                loopTask();
                            } else {
                                // Empty queue still keeps polling every two seconds, so the loop
                                // never stops once started.
                                loopTaskDelay();
                            }
                        } else {
                            //当前线程处于饱和状态
                            loopTaskDelay();
                        }
                    } else {
                        loopTaskDelay();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private ExecutorService mExecutorService;
    private OkHttpClient mOkHttpClient;
    private DownloadEntityDao mDownloadDao;
    /**
     * Shared by every task added here; only COMPLETED, ERROR and CANCEL remove the task by id, so
     * paused tasks stay in the TaskManager.
     */
    private DownloadStatusChangeListener mDownloadListener = new DownloadStatusChangeListener() {
        @Override
        public void downloadStatusChanged(DownloadTask downloadTask) {
            //当任务下载结束 或者被取消，就从任务池中删除
            if (DownloadStatus.DOWNLOAD_STATUS_COMPLETED == downloadTask.getDownloadStatus() || DownloadStatus.DOWNLOAD_STATUS_ERROR == downloadTask.getDownloadStatus() || DownloadStatus.DOWNLOAD_STATUS_CANCEL == downloadTask.getDownloadStatus()) {
                mTaskManager.remove(downloadTask.getTaskId());
            }
        }
    };

    private DownloadManager(Context context) {
        // Keeps the application context so the singleton does not hold a shorter-lived one such as
        // an Activity.
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    public void init(final DownloadEntityDao downloadDao) {

        // App-specific Downloads folder plus "Koala/", ending in a separator.
        mRootDir = mAppContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Koala" + File.separator;

        mTaskManager = new TaskManager();
        /*
         * 开启线程池，ExecutorService 认为最大并行数是3个，超过这个数目任务会进缓冲区，如果任何一个线程执行完毕，空闲了，马上会有一个缓冲区的任务进执行区
         */
        mExecutorService = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);

        mDownloadDao = downloadDao;

        /*
         * 控制任务开启与关闭
         */
        mHandlerThread = new HandlerThread("download_thread");
        mHandlerThread.start();
        // getLooper waits until the started thread has prepared its looper.
        mHandler = new Handler(mHandlerThread.getLooper(), mCallBack);

        // One client shared by all tasks, so they reuse its connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        mOkHttpClient = builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

    }

    /**
     * 设置下载管理器的dao
     */
    public void setDownloadDao(DownloadEntityDao downloadEntityDao) {
        // Only tasks added afterwards get this DAO, while deleteTask and getDBTaskById use it at
        // once.
        mDownloadDao = downloadEntityDao;
    }


    public void loopTask() {
        // Dropping a pending message, including a delayed one, makes the check run now and
        // collapses repeated calls into one.
        mHandler.removeMessages(MSG_SUBMIT_TASK);
        mHandler.sendEmptyMessage(MSG_SUBMIT_TASK);
    }

    public void loopTaskDelay() {
        mHandler.removeMessages(MSG_SUBMIT_TASK);
        mHandler.sendEmptyMessageDelayed(MSG_SUBMIT_TASK, DELAY_TIME_NO_NETWORK);
    }

    /**
     * Marks the task PREPARE, wires shared objects, saves under mRootDir, queues it and triggers
     * an immediate check.
     */
    public void addDownloadTask(DownloadTask downloadTask) {
        downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        downloadTask.setDownloadDao(mDownloadDao);
        downloadTask.setOkhttpClient(mOkHttpClient);
        downloadTask.setSaveDir(mRootDir);
        downloadTask.addDownloadListener(mDownloadListener);
        try {
            mTaskManager.put(downloadTask);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loopTask();
    }


    /**
     * Same as addDownloadTask, except it never calls setSaveDir.
     */
    public void addOTATask(DownloadTask downloadTask) {
        downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        downloadTask.setDownloadDao(mDownloadDao);
        downloadTask.setOkhttpClient(mOkHttpClient);
        downloadTask.addDownloadListener(mDownloadListener);
        try {
            mTaskManager.put(downloadTask);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loopTask();
    }

    /**
     * 根据Id取消任务下载，并从任务列表和数据库中删除。
     */
    public void deleteTask(String id) {
        //在这个list的任务都是还没有执行完的
        DownloadTask currentTask = mTaskManager.get(id);
        // Null when the task is not queued, e.g. already removed by the listener after it ended.
        if (currentTask != null) {
            LogUtils.d(TAG, "deleteTask: before taskID = " + currentTask.toString());
            //取消下载
            currentTask.cancelTask();
            LogUtils.d(TAG, "deleteTask: after  taskID = " + currentTask.toString());
        } else {
            LogUtils.d(TAG, "deleteTask: currentTasks not contain " + id);
        }
        //从任务列表和数据库中删除
        mTaskManager.remove(id);
        // The database row is deleted even when no live task was found.
        mDownloadDao.deleteByKey(id);
    }

    /**
     * 根据taskId获取对应的DBTask
     */
    public DownloadTask getDBTaskById(String taskId) {
        DownloadEntity downloadEntity = mDownloadDao.load(taskId);
        // load returns null when no row has this key, so callers must check for null.
        if (downloadEntity != null) {
            DownloadTask downloadTask = DownloadTask.parseDownloadEntity2DownloadTask(downloadEntity);
            return downloadTask;
        } else {
            return null;
        }
    }

    /**
     * Null until init has run.
     */
    public String getRootDir() {
        return mRootDir;
    }


}
