/*
 * Downloads one URL to a local file over a blocking OkHttp call, keeping a DAO-backed
 * DownloadEntity in step with progress and handing the task itself to each registered listener as
 * its state changes. The task id, the MD5 of the URL in the URL constructors, is the DAO key and
 * the worker thread's name. run calls the OkHttpClient and DAO directly, so both must be set
 * first, along with the save directory, file name and suffix used to create the file.
 * mDownloadStatus is volatile so a cancelTask call from another thread is seen by the copy loop.
 * The two static helpers copy the same eight fields between a task and an entity.
 */
package com.megvii.alibaba.door.data.local.download;

import android.text.TextUtils;

import com.megvii.alibaba.door.data.local.db.DownloadEntityDao;
import com.megvii.alibaba.door.data.local.entity.DownloadEntity;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private String mTaskId;
    private String mUrl;
    private String mSavePath;
    private String mFileName;

    // 1.下载中，2，下载取消删除 3.下载失败，4，下载完成
    private volatile int mDownloadStatus;

    /**
     * Zero or less means the size is not yet known; it is filled from the stored record or from
     * the response's Content-Length, which is -1 when the server sends none.
     */
    private long mTotalSize;
    /**
     * Bytes written during the current run; the stored value is read but then reset before any
     * bytes are copied.
     */
    private long mDownloadSize;
    private String mForeignKey;
    private String mFileSuffix;
    private String mSaveDir;

    private OkHttpClient mOkHttpClient;
    private DownloadEntityDao mDownloadDao;
    private DownloadEntity mDownloadEntity;

    /**
     * A plain ArrayList, iterated by index in updateDownloadListener on the download thread.
     */
    private List<DownloadStatusChangeListener> mDownloadListeners = new ArrayList<>();

    /**
     * 1024 * 1024 * 32 = 33,554,432 bytes, allocated once per run as the read buffer; listeners
     * and the entity are updated once per read, and a read may return fewer bytes than this.
     */
    private final static int UPDATE_SIZE = 1024 * 1024 * 32;

    public DownloadTask() {
    }

    /**
     * Hashing the URL makes the same URL always give the same id, so TaskManager and the DAO treat
     * repeated requests for it as one task.
     */
    public DownloadTask(String url) {
        mUrl = url;
        mTaskId = Md5.md5String(url);
    }

    public DownloadTask(String url, String foreignKey) {
        mUrl = url;
        mForeignKey = foreignKey;
        mTaskId = Md5.md5String(url);
    }

    @Override
    public void run() {
        Thread.currentThread().setName(mTaskId);
        // A paused task returns before touching listeners or the DAO, so it only needs a new
        // status to be run again.
        if (DownloadStatus.DOWNLOAD_STATUS_PAUSE == mDownloadStatus) {
            return;
        }
        mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
        if (mDownloadListeners.size() > 0) {
            updateDownloadListener();
        }
        InputStream is = null;
        BufferedInputStream adapterStream = null;
        OutputStream out = null;
        File file = null;
        try {
            // A stored record takes over status, total size, path and downloaded size; a cancel
            // already requested is kept rather than overwritten by the stored status.
            mDownloadEntity = mDownloadDao.load(mTaskId);
            if (null != mDownloadEntity) {
                if (DownloadStatus.DOWNLOAD_STATUS_CANCEL != mDownloadStatus) {
                    mDownloadStatus = mDownloadEntity.getDownloadStatus();
                }
                mTotalSize = mDownloadEntity.getTotalSize();
                mSavePath = mDownloadEntity.getSavePath();

                mDownloadSize = mDownloadEntity.getDownloadSize();
                if (!TextUtils.isEmpty(mSavePath)) {
                    file = new File(mSavePath);
                }
                // The download is skipped only when the file exists and holds at least the
                // recorded nonzero total: total 1000 with a 1000-byte file returns, a 600-byte
                // file downloads again. The return still passes through finally, which updates the
                // record and notifies listeners.
                if (DownloadStatus.DOWNLOAD_STATUS_COMPLETED == mDownloadStatus) {
                    if (null != file && file.exists() && file.length() >= mTotalSize && mTotalSize > 0) {
                        LogUtils.d(TAG, " url：" + mUrl + " already downloaded" + this.toString());
                        return;
                    }
                }
            }

            // A fresh file is created when there is no usable path, the file is missing or empty,
            // or the record shows no bytes downloaded.
            if (null == file || !file.exists() || 0 == file.length() || 0 == mDownloadSize) {
                mSavePath = FileUtils.createFile(mSaveDir, mTaskId, mFileName, mFileSuffix);
                file = new File(mSavePath);
            }
            // An empty path from FileUtils.createFile ends the run; finally still persists any
            // loaded entity and notifies listeners.
            if (TextUtils.isEmpty(mSavePath)) {
                return;
            }
            // The FileOutputStream below is opened without append, so the file is rewritten from
            // byte zero and the count restarts at zero.
            mDownloadSize = 0;
            if (DownloadStatus.DOWNLOAD_STATUS_CANCEL != mDownloadStatus) {
                mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
            }
            Request request = new Request.Builder().url(mUrl).build();
            // execute blocks this thread until headers arrive.
            Response response = mOkHttpClient.newCall(request).execute();
            if (null != response && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (null != body) {
                    if (DownloadStatus.DOWNLOAD_STATUS_CANCEL != mDownloadStatus) {
                        mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
                    }
                    if (mTotalSize <= 0) {
                        mTotalSize = body.contentLength();
                    }
                    // The record is written before any bytes are copied so the update in finally
                    // always has a row to change.
                    if (null == mDownloadEntity) {
                        mDownloadEntity = new DownloadEntity(mTaskId, mUrl, mSavePath, mFileName, mDownloadStatus, mTotalSize, mDownloadSize, mForeignKey);
                    }
                    mDownloadEntity.setSavePath(mSavePath);
                    mDownloadEntity.setTotalSize(mTotalSize);
                    mDownloadDao.insertOrReplace(mDownloadEntity);
                    is = body.byteStream();
                    adapterStream = new BufferedInputStream(is);
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[UPDATE_SIZE];
                    int len = 0;
                    // The cancel flag is checked after each read; breaking leaves partial bytes on
                    // disk that finally deletes.
                    while ((len = adapterStream.read(buf)) > 0) {
                        if (DownloadStatus.DOWNLOAD_STATUS_CANCEL != mDownloadStatus) {
                            mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
                            out.write(buf, 0, len);
                            mDownloadSize += len;
                            // These setters change only the in-memory entity; it is written to the
                            // DAO once, in finally.
                            mDownloadEntity.setDownloadSize(mDownloadSize);
                            mDownloadEntity.setDownloadStatus(mDownloadStatus);
                            if (mDownloadListeners.size() > 0) {
                                updateDownloadListener();
                            }
                        } else {
                            break;
                        }

                    }
                    // Marked complete only when counted bytes equal a nonzero total. With an
                    // unknown length (-1) the end of the stream gives the total.
                    if (mTotalSize < 0 && DownloadStatus.DOWNLOAD_STATUS_CANCEL != mDownloadStatus) {
                        mTotalSize = mDownloadSize;
                        mDownloadEntity.setTotalSize(mTotalSize);
                    }
                    // With total 5000, counting 5000 bytes marks COMPLETED; a stream that ends at
                    // 4000 leaves DOWNLOADING and a stored size of 4000.
                    if ((mDownloadSize == mTotalSize && 0 != mTotalSize)) {
                        mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
                    }
                    mDownloadEntity.setDownloadSize(mDownloadSize);
                    mDownloadEntity.setDownloadStatus(mDownloadStatus);

                } else {
                    mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                }
            } else {
                // Unsuccessful responses are closed here; on success the body stream is closed in
                // finally.
                mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
                if (null != response) {
                    response.close();
                }
            }
        } catch (IOException e) {
            LogUtils.logException(TAG, e, "==download==");
            // Listeners are notified here and again at the end of finally, so a failure reaches
            // them twice as ERROR.
            mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
            if (mDownloadListeners.size() > 0) {
                updateDownloadListener();
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==download==");
            mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
            if (mDownloadListeners.size() > 0) {
                updateDownloadListener();
            }
        } finally {
            // Streams close outermost first, each in its own try, so a failing close does not skip
            // the rest.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logException(TAG, e, "==download==");
                }
            }
            if (null != adapterStream) {
                try {
                    adapterStream.close();
                } catch (IOException e) {
                    LogUtils.logException(TAG, e, "==download==");
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logException(TAG,e,"==download==");
                }
            }
            // The entity is persisted on every outcome; on cancel it is updated first and then
            // deleted just below.
            if (null != mDownloadEntity) {
                mDownloadDao.update(mDownloadEntity);
            }
            // Cancellation notifies listeners, deletes the record and removes the partial file;
            // the notification after this block then fires a second callback.
            if (DownloadStatus.DOWNLOAD_STATUS_CANCEL == mDownloadStatus) {
                if (mDownloadListeners.size() > 0) {
                    updateDownloadListener();
                }
                if (mDownloadEntity != null) {
                    mDownloadDao.delete(mDownloadEntity);
                }
                if (null != file && file.exists()) {
                    file.delete();
                }
            }
            if (mDownloadListeners.size() > 0) {
                updateDownloadListener();
            }
        }

    }

    /**
     * Only sets the volatile flag; run acts on it after the next body read and in its finally
     * block.
     */
    public void cancelTask() {
        mDownloadStatus = DownloadStatus.DOWNLOAD_STATUS_CANCEL;
    }

    public DownloadEntity getDownloadEntity() {
        return mDownloadEntity;
    }

    public void setDownloadEntity(DownloadEntity downloadEntity) {
        mDownloadEntity = downloadEntity;
    }

    public void setSaveDir(String saveDir) {
        mSaveDir = saveDir;
    }

    public DownloadEntityDao getDownloadDao() {
        return mDownloadDao;
    }

    public void setDownloadDao(DownloadEntityDao downloadDao) {
        mDownloadDao = downloadDao;
    }

    public OkHttpClient getOkhttpClient() {
        return mOkHttpClient;
    }

    public void setOkhttpClient(OkHttpClient okhttpClient) {
        mOkHttpClient = okhttpClient;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        mDownloadSize = downloadSize;
    }

    public String getForeignKey() {
        return mForeignKey;
    }

    public void setForeignKey(String foreignKey) {
        mForeignKey = foreignKey;
    }

    public void addDownloadListener(DownloadStatusChangeListener downloadListener) {
        try {
            mDownloadListeners.add(downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDownloadListener(DownloadStatusChangeListener downloadListener) {
        try {
            mDownloadListeners.remove(downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One try wraps the whole loop, so an exception from one listener stops the remaining
     * listeners for this round.
     */
    private void updateDownloadListener() {
        try {
            for (int i = 0; i < mDownloadListeners.size(); i++) {
                DownloadStatusChangeListener downloadStatusChangeListener = mDownloadListeners.get(i);
                downloadStatusChangeListener.downloadStatusChanged(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFileSuffix(String fileSuffix) {
        mFileSuffix = fileSuffix;
    }

    /**
     * The client, DAO, save directory and suffix are not part of the entity and must be set on the
     * returned task before run.
     */
    public static DownloadTask parseDownloadEntity2DownloadTask(DownloadEntity downloadEntity) {
        DownloadTask task = new DownloadTask();
        task.setTaskId(downloadEntity.getDownloadId());
        task.setUrl(downloadEntity.getUrl());
        task.setDownloadSize(downloadEntity.getDownloadSize());
        task.setTotalSize(downloadEntity.getTotalSize());
        task.setDownloadStatus(downloadEntity.getDownloadStatus());
        task.setFileName(downloadEntity.getFileName());
        task.setForeignKey(downloadEntity.getForeignKey());
        task.setSavePath(downloadEntity.getSavePath());
        return task;
    }

    /**
     * Save directory and file suffix are not carried into the entity.
     */
    public static DownloadEntity parseDownloadTask2DownloadEntity(DownloadTask downloadTask) {
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(downloadTask.mUrl);
        entity.setDownloadId(downloadTask.mTaskId);
        entity.setFileName(downloadTask.mFileName);
        entity.setDownloadStatus(downloadTask.mDownloadStatus);
        entity.setDownloadSize(downloadTask.mDownloadSize);
        entity.setTotalSize(downloadTask.mTotalSize);
        entity.setForeignKey(downloadTask.mForeignKey);
        entity.setSavePath(downloadTask.mSavePath);
        return entity;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "\n mTaskId='" + mTaskId + '\'' +
                ",\n mUrl='" + mUrl + '\'' +
                ",\n mSavePath='" + mSavePath + '\'' +
                ",\n mFileName='" + mFileName + '\'' +
                ",\n mDownloadStatus=" + mDownloadStatus +
                ",\n mTotalSize=" + mTotalSize +
                ",\n mDownloadSize=" + mDownloadSize +
                ",\n mForeignKey='" + mForeignKey + '\'' +
                ",\n mFileSuffix='" + mFileSuffix + '\'' +
                ",\n mSaveDir='" + mSaveDir + '\'' +
                '}';
    }
}
