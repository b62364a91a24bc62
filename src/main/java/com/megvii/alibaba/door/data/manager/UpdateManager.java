/*
 * Runs the over-the-air update cycle on one background handler thread. A self-repeating heartbeat
 * sends the current command code to the server. The upgrade state in each reply updates
 * mUpdateTaskState and mHeartCommand. Some replies trigger a check-download request, which builds,
 * validates and queues a download task; its listener drives the MD5 check and the next command.
 * Every change is published as one reused UpdateEvent through EventBusUtil. Set the Retrofit
 * helper and download manager before starting heartbeats: until the helper is set, a heartbeat
 * only resets the state to initial and the command to idle.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.ErrorCode;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.UpdateCommandState;
import com.megvii.alibaba.door.data.bean.UpdateTaskState;
import com.megvii.alibaba.door.data.event.UpdateEvent;
import com.megvii.alibaba.door.data.local.download.DownloadManager;
import com.megvii.alibaba.door.data.local.download.DownloadStatus;
import com.megvii.alibaba.door.data.local.download.DownloadStatusChangeListener;
import com.megvii.alibaba.door.data.local.download.DownloadTask;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.request.CheckDownloadRequestBody;
import com.megvii.alibaba.door.data.remote.request.OTAHeartBeatBody;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.CheckDownloadResponse;
import com.megvii.alibaba.door.data.remote.response.OTAHeartBeatResponse;
import com.megvii.alibaba.door.ui.activity.DownloadActivityDialog;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DataCleanManager;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;
import com.megvii.alibaba.door.util.NetworkUtils;
import com.megvii.alibaba.door.util.SdcardUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Response;

/*
 * 升级管理器，负责心跳透传升级状态，更新升级任务状态
 */
public class UpdateManager
{

    /**
     * Extra keys put on the installer intent by sendUpdatePackageBroadcast and
     * sendInstallApkPackageBroadcast. The TYPE_INSTALL_* values tell the receiver whether the path
     * points to an APK or a ROM.
     */
    public static final String EXTRA_PATH = "pkg_path";
    public static final String EXTRA_TYPE = "pkg_type";
    public static final int    TYPE_INSTALL_APK = 1;
    public static final int    TYPE_INSTALL_ROM = 2;

    /**
     * File-type codes sent in the check-download request and stored in sUpdateType. checkDownload
     * treats any value other than TYPE_APK, including the initial 0, as ROM when it picks the
     * version to send.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_ROM = 2;

    private static final String TAG = "UpdateManager";

    /**
     * 10分钟
     */
    private static final int DELAY_MILLIS_RESET_COMMAND = 10 * 60 * 1000;
    /**
     * Gap between heartbeats: 5 * 1000 = 5000 ms. It is counted from the end of each heartbeat
     * request, because the request runs synchronously before the next one is scheduled.
     */
    private static final int DELAY_MILLIS_HEART_BEAT    = 5 * 1000;

    /**
     * Message codes handled by mHandler; all work they trigger runs in order on the
     * "Update-Thread" looper.
     */
    private static final int MSG_HEART_BEAT    = 1;
    private static final int MSG_CHECK_DOWNLOAD = 2;
    private static final int MSG_RESET_COMMAND = 3;

    /**
     * 1=APK,2=ROM
     */
    public static int sUpdateType = 0;
    /**
     * Command code reported by the next heartbeat. Volatile because public callers and download
     * callbacks write it while the handler thread reads it.
     */
    public volatile  int mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;

    // 升级任务状态
    /**
     * 当前的升级任务状态
     */
    private int mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UpdateManager sInstance;


    private DownloadManager   mDownloadManager;
    private HandlerThread     mHandlerThread;
    private Handler           mHandler;

    /**
     * 当前升级任务
     */
    private DownloadTask mDownloadTask;

    /**
     * Last valid check-download reply. The MD5 check and the start-upgrade branch read its package
     * metadata. The stop paths set it back to null.
     */
    private CheckDownloadResponse mDownloadPackage;

    /**
     * will send update task state changed event
     */
    private UpdateEvent mUpdateEvent = new UpdateEvent();

    private Gson mJsonFormat;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;

    /**
     * Building the singleton starts the update thread at once, so the handler exists before any
     * other method can run.
     */
    private UpdateManager()
    {
        init();
    }

    /**
     * Double-checked locking: the lock is taken only while sInstance is still null, so only one
     * UpdateManager and one handler thread are created.
     */
    public static UpdateManager getInstance()
    {
        if (null == sInstance)
        {
            synchronized (UpdateManager.class)
            {
                if (null == sInstance)
                {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    public void setKoalaRetrofitHelper(KoalaRetrofitHelper koalaRetrofitHelper)
    {
        this.mKoalaRetrofitHelper = koalaRetrofitHelper;
    }

    public void setDownloadManager(DownloadManager downloadManager)
    {
        this.mDownloadManager = downloadManager;
    }

    /**
     * Public, so it can be called again; each call starts a new HandlerThread and replaces
     * mHandler with a handler on that thread's looper.
     */
    public void init()
    {
        mJsonFormat = new Gson();
        mHandlerThread = new HandlerThread("Update-Thread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_HEART_BEAT:
                        // The arg1 command is only logged; the request itself sends mHeartCommand
                        // as it stands when the message runs.
                        int command = msg.arg1;
                        LogUtils.d(TAG,
                                "heart beat command:" + command + " mHeartBeatCommand:" + mHeartCommand);
                        // With no network, the request is skipped, the next beat is still
                        // scheduled and the no-network state is published. The loop keeps polling
                        // until the network comes back.
                        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance()))
                        {
                            LogUtils.d(TAG, "heart beat,no network! ");
                            mUpdateTaskState = UpdateTaskState.STATE_NO_NETWORK;
                            startHeartBeat(mHeartCommand);
                            updateStatus();
                            return;
                        }
                        // Publishes the current state before the blocking request, then
                        // reschedules after it. The loop therefore continues even when heartBeat
                        // returns early or fails.
                        updateStatus();
                        heartBeat(mHeartCommand);
                        startHeartBeat(mHeartCommand);
                        break;
                    case MSG_CHECK_DOWNLOAD:
                        // arg1 holds the value of sUpdateType at the moment
                        // startCheckDownloadImmediately was called.
                        int fileType = msg.arg1;
                        if (!NetworkUtils.isNetworkAvailable(DoorApplication.getInstance()))
                        {
                            LogUtils.d(TAG, "check download,no network! ");
                            mUpdateTaskState = UpdateTaskState.STATE_NO_NETWORK;
                            // Unlike the heartbeat case, this neither retries nor publishes an
                            // event; it only records the no-network state.
                            break;
                        }
                        checkDownload(fileType);
                        break;
                    case MSG_RESET_COMMAND:
                        // Fires only if resetCommand's 10-minute timer runs out without being
                        // pushed back by another reply.
                        mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Removing pending heartbeats first keeps at most one queued, so repeated calls never stack
     * extra beats. This variant leaves mHeartCommand unchanged.
     */
    public void startHeartBeat(int command)
    {
        Message msg = Message.obtain();
        msg.what = MSG_HEART_BEAT;
        msg.arg1 = command;
        mHandler.removeMessages(MSG_HEART_BEAT);
        mHandler.sendMessageDelayed(msg, DELAY_MILLIS_HEART_BEAT);
    }

    /**
     * Stores the command before queuing so the handler reports it; any pending delayed beat is
     * dropped and the loop restarts from this beat.
     */
    public void startHeartBeatImmediately(int command)
    {
        Message msg = Message.obtain();
        msg.what = MSG_HEART_BEAT;
        msg.arg1 = command;
        this.mHeartCommand = command;
        mHandler.removeMessages(MSG_HEART_BEAT);
        mHandler.sendMessage(msg);
    }

    public void startHeartBeatImmediately()
    {
        Message msg = Message.obtain();
        msg.what = MSG_HEART_BEAT;
        msg.arg1 = this.mHeartCommand;
        mHandler.removeMessages(MSG_HEART_BEAT);
        mHandler.sendMessage(msg);
    }


    /**
     * Asks the server to start an update check by reporting the apply-for-update command right
     * away instead of waiting up to 5 seconds.
     */
    public void applyForCheckUpdate()
    {
        this.mHeartCommand = UpdateCommandState.UPDATE_STATE_APPLY_FOR_UPDATE;
        startHeartBeatImmediately(mHeartCommand);
    }

    /**
     * Removes only queued beats. A beat already running on the handler schedules the next one when
     * it ends, and any later startHeartBeatImmediately call restarts the loop.
     */
    public void stopHeartBeat()
    {
        mHandler.removeMessages(MSG_HEART_BEAT);
    }

    public void stopCheckDownload()
    {
        mHandler.removeMessages(MSG_CHECK_DOWNLOAD);
    }

    /**
     * Reads sUpdateType at call time. If the static is still 0, checkDownload asks for the ROM
     * version.
     */
    public void startCheckDownloadImmediately()
    {
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_DOWNLOAD;
        msg.arg1 = sUpdateType;
        mHandler.removeMessages(MSG_CHECK_DOWNLOAD);
        mHandler.sendMessage(msg);
    }


    /**
     * 延时后将心跳命令重置为 9006
     */
    public void resetCommand()
    {
        mHandler.removeMessages(MSG_RESET_COMMAND);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_COMMAND, DELAY_MILLIS_RESET_COMMAND);
    }

    /**
     * 升级心跳
     */
    private void heartBeat(int state)
    {
        LogUtils.d(TAG, "report state : " + state);
        // Without a helper no request is possible; the state goes back to initial and the command
        // to idle so later beats report idle.
        if (null == mKoalaRetrofitHelper)
        {
            LogUtils.d(TAG, "heartBeat koala retrofit helper is null ");
            mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
            mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
            return;
        }

        // Task states in this list are replaced with the checking-update state and published
        // before the request goes out.
        if (mUpdateTaskState == -12
                || mUpdateTaskState == -15
                || mUpdateTaskState == -14
                || mUpdateTaskState == -13
                || mUpdateTaskState == -18
                || mUpdateTaskState == -16
                || mUpdateTaskState == -11)
        {
            mUpdateTaskState = UpdateTaskState.STATE_CHECKING_UPDATE;
            updateStatus();
        }

        // Builds the body from the device token, the model twice, the ROM version, a fixed version
        // string, the command being reported, an empty string and the device IP, then serialises
        // it with Gson.
        OTAHeartBeatBody heartBeatBody = new OTAHeartBeatBody(AppUtil.getDeviceToken(), Build.MODEL,
                Build.MODEL, AppUtil.getRomVersion(), "V3.2.0",
                state, "", IPUtil.getIP(DoorApplication.getInstance()));
        String body = mJsonFormat.toJson(heartBeatBody);

        UpdateCommandState.logUploadCommandMessage("TAG_OTA", state);

        Response<BaseKoalaResponse<OTAHeartBeatResponse>> response;
        try
        {
            // An uninitialised helper gives the same reset as a missing one; the command that was
            // due is not sent.
            if (!mKoalaRetrofitHelper.isInit())
            {
                LogUtils.d("TAG_OTA", "koala helper not init，last state not upload !");
                mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                return;
            }
            LogUtils.d(TAG, "heartBeat request body : " + body);
            // execute() is a synchronous Retrofit call, so it blocks the update thread; queued
            // check-download and reset messages wait until it returns.
            response = mKoalaRetrofitHelper.requestHeartBeat(body).execute();
            // An unsuccessful HTTP status sets server error and STOP without publishing. The next
            // beat's updateStatus call in the handler publishes it.
            if (!response.isSuccessful())
            {
                LogUtils.d(TAG, "heartBeat response  failed !");
                mUpdateTaskState = UpdateTaskState.STATE_SERVER_ERROR;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                return;
            }

            // The global network flag is set true only after an HTTP success and set false only by
            // the two I/O catches below.
            GlobalVariable.sNetworkStatus = true;
            BaseKoalaResponse<OTAHeartBeatResponse> baseResponse = response.body();
            // Code 0 lets the reply's upgrade state drive the state machine. The reply is also
            // stored in the event before it is published, so subscribers get both together.
            if (baseResponse.getCode() == 0)
            {
                OTAHeartBeatResponse heartBeatResponse = baseResponse.getData();
                handleOTAHeartBeatResponse(heartBeatResponse);
                mUpdateEvent.setOtaHeartBeatResponse(heartBeatResponse);
                updateStatus();
            }
            else
            {
                handleHeartBeatOTAError(baseResponse.getCode());
                updateStatus();
            }
        }
        catch (SocketTimeoutException e)
        {
            LogUtils.logException("TAG_OTA", e, "heart beat ");
            GlobalVariable.sNetworkStatus = false;
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_SOCKET_TIMEOUT;
            updateStatus();
        }
        catch (IOException e)
        {
            LogUtils.logException("TAG_OTA", e, "heart beat ");
            GlobalVariable.sNetworkStatus = false;
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_SOCKET_TIMEOUT;
            updateStatus();
        }
        catch (Exception e)
        {
            LogUtils.logException("TAG_OTA", e, "heart beat ");
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_UNKNOWN_ERROR;
            updateStatus();
        }
    }

    /**
     * Handles a non-zero business code from a heartbeat. The 10-minute reset timer still restarts,
     * because the server did answer.
     */
    private void handleHeartBeatOTAError(int code)
    {
        ErrorCode.logErrorMessage("TAG_OTA", code);

        resetCommand();

        switch (code)
        {
            // Being in the download queue is not treated as an error; state and command stay as
            // they are.
            case ErrorCode.ERROR_OTA_IN_DOWNLOAD_QUEUE:
                break;
            // Stops the whole update: cancelDownloadApk deletes the task, resets the state and
            // reports STOP_SUCCESS at once. The package is cleared and the download dialog is
            // closed; an exception from the dialog is only printed.
            case ErrorCode.ERROR_OTA_DOWNLOAD_QUEUE_STOPPING:
                stopCheckDownload();
                cancelDownloadApk(UpdateCommandState.UPDATE_STATE_STOP_SUCCESS);
                mDownloadPackage = null;
                try
                {
                    DownloadActivityDialog.actionStartFinish(DoorApplication.getInstance());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case ErrorCode.ERROR_PAD_NOT_FOUND:
                // Acts only once pad info has been set; before that this code leaves the state and
                // command unchanged.
                if (GlobalVariable.sSetPadInfo)
                {
                    mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
                    stopCheckDownload();
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                }
                break;
            // Any other code gives up: state back to initial, queued check-downloads removed,
            // command STOP.
            default:
                mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
                stopCheckDownload();
                mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                break;
        }
    }

    private void checkDownload(int fileType)
    {
        // With no helper the command becomes STOP but no heartbeat is forced; the running
        // heartbeat loop reports it on its next beat.
        if (null == mKoalaRetrofitHelper)
        {
            LogUtils.d(TAG, "heartBeat koala retrofit helper is null ");
            mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            return;
        }

        String version;
        // The version in the request depends on the requested type. Example: fileType 1 sends the
        // app version; fileType 2 or 0 sends the ROM version.
        if (fileType == TYPE_APK)
        {
            version = AppUtil.getAppVersion(DoorApplication.getInstance());
        }
        else
        {
            version = AppUtil.getRomVersion();
        }

        CheckDownloadRequestBody checkDownload =
                new CheckDownloadRequestBody(AppUtil.getDeviceToken(), Build.MODEL,
                        Build.MODEL, fileType, version);
        String body = mJsonFormat.toJson(checkDownload);

        try
        {
            // Blocking call on the update thread; no heartbeat runs until it returns.
            Response<BaseKoalaResponse<CheckDownloadResponse>> response =
                    mKoalaRetrofitHelper.checkDownload(body)
                            .execute();

            // Each failure path below sets STOP and forces an immediate heartbeat so the server
            // learns of the failure without waiting for the next 5-second beat.
            if (!response.isSuccessful())
            {
                LogUtils.d(TAG, "checkDownload response not successful,force stop! ");
                mUpdateTaskState = UpdateTaskState.STATE_SERVER_ERROR;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                startHeartBeatImmediately(mHeartCommand);
                return;
            }

            if (response.body().getCode() == 0)
            {
                LogUtils.d(TAG, "checkDownload response successful");
                mDownloadPackage = response.body().getData();
                // A reply without data, image URL or package metadata cannot be downloaded; the
                // branch stops before mDownloadTask is replaced.
                if (mDownloadPackage == null
                        || TextUtils.isEmpty(mDownloadPackage.getImageUrl())
                        || mDownloadPackage.getPackageMeta() == null)
                {
                    LogUtils.d(TAG, "download image url is null ");
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                    startHeartBeatImmediately(mHeartCommand);
                    return;
                }

                // The server's file name becomes the saved file name in a local directory, so it
                // is checked before any path is built from it.
                if (!isPlainFileName(mDownloadPackage.getPackageMeta().getFileName()))
                {
                    LogUtils.d(TAG, "download file name is invalid: "
                            + mDownloadPackage.getPackageMeta().getFileName());
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                    mUpdateTaskState = UpdateTaskState.STATE_UNKNOWN_ERROR;
                    startHeartBeatImmediately(mHeartCommand);
                    return;
                }

                String imgUlr = mDownloadPackage.getImageUrl();
                // Relative URLs are joined to the configured host. Example: "/ota/app.apk" becomes
                // sKoalaHost + "/ota/app.apk"; a URL with an http or https scheme is used as is.
                if (!imgUlr.startsWith("http://") && !imgUlr.startsWith("https://"))
                {
                    imgUlr = AbstractUrlConstants.sKoalaHost + mDownloadPackage.getImageUrl();
                    LogUtils.d(TAG, "download url: " + imgUlr);
                }

                mDownloadTask = new DownloadTask(imgUlr);

                // The save directory follows the file type in the package metadata, not the
                // fileType that was requested. Type 2 runs two shell commands and saves into the
                // ROM directory; every other type saves into the APK directory.
                if (mDownloadPackage.getPackageMeta().getFileType() == 2)
                {
                    CommandManager.HwitExecutCMD(DoorApplication.getInstance(),
                            "rm -rf /data/tmp\n");
                    CommandManager.HwitExecutCMD(DoorApplication.getInstance(),
                            "setprop persist.hwit.reinit 1\n");
                    mDownloadTask.setSaveDir(DownloadManager.OTA_ROM_DIR);
                }
                else
                {
                    mDownloadTask.setSaveDir(DownloadManager.OTA_APK_DIR);
                }
                mDownloadTask.setFileName(mDownloadPackage.getPackageMeta().getFileName());

                mDownloadTask.addDownloadListener(new DownloadStatusChangeListener()
                {
                    // Lives in this listener, so "downloading" is published once per task however
                    // many progress callbacks arrive.
                    boolean isReportDownloading = false;

                    @Override
                    public void downloadStatusChanged(DownloadTask task)
                    {
                        // Keeps the field pointing at the task the download manager reports, so
                        // later cancel and install calls use its id and save path.
                        mDownloadTask = task;

                        // sd卡剩余容量
                        long availableSpace = SdcardUtils.getSDCardAvailableSpace();
                        // Runs on every callback once the total size and free space are both known
                        // (above zero). The download needs 2.5 times the package size free.
                        // Example: 400 MB package and 900 MB free gives 1000 > 900, so the task is
                        // deleted and an error is shown.
                        if (task.getTotalSize() > 0 && availableSpace > 0
                                && (task.getTotalSize() * 2.5f > availableSpace))
                        {
                            LogUtils.d("TAG_OTA", "download stop, no available space need space =  "
                                    + (task.getTotalSize() * 2) + " available space=" + availableSpace);

                            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                            mUpdateTaskState = UpdateTaskState.STATE_SPACE_NOT_AVAILABLE;
                            startHeartBeatImmediately(mHeartCommand);
                            mDownloadManager.deleteTask(task.getTaskId());
                            DownloadActivityDialog.actionStartError(DoorApplication.getInstance(), LanguageManager.getInstance().getInternationalString("KSP_ERROR_LOW_HD_SPACE", R.string.error_low_hd_space));
                            updateStatus();
                            // Returning here skips the status branches and the setDownloadTask
                            // call below for this callback.
                            return;
                        }

                        // 4: 下载完成
                        if (DownloadStatus.DOWNLOAD_STATUS_COMPLETED == task.getDownloadStatus())
                        {
                            LogUtils.d("TAG_OTA", "download  complete ");
                            //start checkSum
                            File apk = new File(task.getSavePath());
                            // The file is hashed and compared with the server's MD5, ignoring
                            // case; an empty hash counts as a mismatch.
                            String md5 = Md5.Md5FileEncode(apk);

                            if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(
                                    mDownloadPackage.getPackageMeta().getMd5()))
                            {
                                LogUtils.d(TAG, "MD5 check failed ! local file md5=" +
                                        md5 + " server file md5=" + mDownloadPackage.getPackageMeta().getMd5());
                                mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                                startHeartBeatImmediately(mHeartCommand);
                                mUpdateTaskState = UpdateTaskState.STATE_UNKNOWN_ERROR;
                                DownloadActivityDialog.actionStartError(DoorApplication.getInstance(), LanguageManager.getInstance().getInternationalString("KSP_REMIND_OTA_FILE_CHECK_ERROR", R.string.remind_ota_file_check_error));
                            }
                            else
                            {
                                LogUtils.d(TAG, "MD5 check success! md5=" + md5);
                                // A verified package reports SURE_UPDATE. Installing starts only
                                // when a later heartbeat reply carries the start-upgrade state.
                                mHeartCommand = UpdateCommandState.UPDATE_STATE_SURE_UPDATE;
                                startHeartBeatImmediately(mHeartCommand);
                                mUpdateTaskState = UpdateTaskState.STATE_DOWNLOAD_FINISH;
                            }
                            updateStatus();
                        }

                        // 1: 下载中
                        if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == task.getDownloadStatus())
                        {
                            mUpdateTaskState = UpdateTaskState.STATE_DOWNLOADING;
                            mHeartCommand = UpdateCommandState.UPDATE_STATE_DOWNLOADING;
                            // 下载中状态只上报一次
                            if (!isReportDownloading)
                            {
                                isReportDownloading = true;
                                updateStatus();
                            }
                        }

                        // 3: 下载出错
                        if (DownloadStatus.DOWNLOAD_STATUS_ERROR == task.getDownloadStatus())
                        {
                            LogUtils.d("TAG_OTA", "download error " + task.toString());
                            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                            startHeartBeatImmediately(mHeartCommand);
                            mUpdateTaskState = UpdateTaskState.STATE_SOCKET_TIMEOUT;
                            DownloadActivityDialog.actionStartError(DoorApplication.getInstance(), LanguageManager.getInstance().getInternationalString("KSP_REMIND_OTA_DOWNLOAD_FAILED_CONNECT_ERROR", R.string.remind_ota_download_failed_connect_error));
                            updateStatus();
                        }

                        // Stored but not posted here; the next updateStatus call carries this task
                        // to subscribers.
                        mUpdateEvent.setDownloadTask(task);
                    }
                });

                long availableSpace = SdcardUtils.getSDCardAvailableSpace();
                LogUtils.d(TAG, "start download available space = " + availableSpace);

                // Set before queuing so that beats sent during the download report the downloading
                // command.
                mHeartCommand = UpdateCommandState.UPDATE_STATE_DOWNLOADING;

                // Both directories are emptied before queuing, so any package left from an earlier
                // task is deleted first.
                DataCleanManager.deleteFolderFile(DownloadManager.OTA_APK_DIR, true);
                DataCleanManager.deleteFolderFile(DownloadManager.OTA_ROM_DIR, true);

                mDownloadManager.addOTATask(mDownloadTask);

                DownloadActivityDialog.actionStartDownloading(DoorApplication.getInstance());
                return;
            }
            // A non-zero code in an HTTP-successful reply stops the update with unknown error.
            LogUtils.d(TAG, "checkDownload  code = " + response.body().getCode()
                    +" ,force stop !");
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_UNKNOWN_ERROR;
            startHeartBeatImmediately(mHeartCommand);
        }
        catch (SocketTimeoutException e)
        {
            LogUtils.logException("TAG_OTA", e, "check-download");
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_SOCKET_TIMEOUT;
            startHeartBeatImmediately(mHeartCommand);
            updateStatus();
        }
        catch (IOException e)
        {
            LogUtils.logException("TAG_OTA", e, "check-download");
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_SOCKET_TIMEOUT;
            startHeartBeatImmediately(mHeartCommand);
            updateStatus();
        }
        catch (Exception e)
        {
            LogUtils.logException("TAG_OTA", e, "check-download");
            mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
            mUpdateTaskState = UpdateTaskState.STATE_UNKNOWN_ERROR;
            startHeartBeatImmediately(mHeartCommand);
            updateStatus();

        }
    }

    /**
     * Accepts only a single path segment. Example: "ota.apk" passes, while "", ".", "..",
     * "a/b.apk" and "a\b.apk" fail; the last test also rejects any name that File.getName would
     * change.
     */
    private static boolean isPlainFileName(String name)
    {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * When the command is STOP, the task and reply are cleared from the shared event before
     * posting, so subscribers do not keep showing data from the stopped update.
     */
    private void updateStatus()
    {
        if (this.mHeartCommand == UpdateCommandState.UPDATE_STATE_STOP)
        {
            mUpdateEvent.setDownloadTask(null);
            mUpdateEvent.setOtaHeartBeatResponse(null);
        }
        mUpdateEvent.setUpdateTaskState(mUpdateTaskState);
        EventBusUtil.post(mUpdateEvent);
    }

    /**
     * 处理升级心跳返回结果
     */
    private void handleOTAHeartBeatResponse(OTAHeartBeatResponse data)
    {
        LogUtils.d(TAG, "heart beat state " + data);
        UpdateTaskState.logUpdateState("TAG_OTA", data.getUpgradeState());
        // Every successful reply restarts the 10-minute timer, which keeps the command from being
        // forced to STOP while the server answers.
        resetCommand();
        switch (data.getUpgradeState())
        {
            case UpdateTaskState.UPLOAD_APP_FILE_NEW_VERSION:
                // An APK offer is accepted only if its channel matches Build.MODEL, ignoring case.
                // Accepting sets sUpdateType so a later startCheckDownloadImmediately asks for an
                // APK. A mismatch is only logged, and state and command stay as they were.
                if (Build.MODEL.equalsIgnoreCase(data.getAppChannel()))
                {
                    sUpdateType = TYPE_APK;
                    mUpdateTaskState = UpdateTaskState.STATE_CAN_UPDATE_APK;
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                    // 不需要发起检查升级任务，只是正常发送心跳即可
                }
                else
                {
                    LogUtils.d(TAG, "apk 渠道错误");
                }
                break;
            case UpdateTaskState.UPLOAD_ROM_FILE_NEW_VERSION:
                if (Build.MODEL.equalsIgnoreCase(data.getDeviceChannel()))
                {
                    sUpdateType = TYPE_ROM;
                    mUpdateTaskState = UpdateTaskState.STATE_CAN_UPDATE_ROM;
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                }
                else
                {
                    LogUtils.d(TAG, "rom 渠道错误");
                }
                break;
            // These three states leave both the task state and the command unchanged.
            case UpdateTaskState.UPGRADE_DOWNLOAD_OK:
            case UpdateTaskState.UPGRADE_DOWNLOAD_FAIL:
            case UpdateTaskState.UPGRADE_DOWNLOADING:
                break;
            case UpdateTaskState.UPGRADE_WEB_START:
                mUpdateTaskState = UpdateTaskState.STATE_DOWNLOAD_WAITING_WEB;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_DOWNLOAD_WAIT;
                break;
            case UpdateTaskState.UPGRADE_CLIENT_START:
                mUpdateTaskState = UpdateTaskState.STATE_DOWNLOAD_WAITING_CLIENT;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_DOWNLOAD_WAIT;
                break;
            case UpdateTaskState.UPGRADE_DOWNLOAD_TIMEOUT:
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                break;
            // Uses the stored package type and the saved task path to open the installer: type 1
            // as APK, type 2 as ROM. The updating command is then reported at once. A failure in
            // this block reports STOP with update-failed and shows an error.
            case UpdateTaskState.UPGRADE_START_UPGRADE:
                try
                {
                    if (mDownloadPackage.getPackageMeta().getFileType() == 1)
                    {
                        LogUtils.d(TAG, "start install apk  ");
                        sendInstallApkPackageBroadcast(mDownloadTask.getSavePath());
                        DownloadActivityDialog.actionStartUpdate(DoorApplication.getInstance());
                    }
                    if (mDownloadPackage.getPackageMeta().getFileType() == 2)
                    {
                        LogUtils.d(TAG, "start install rom  ");
                        sendUpdatePackageBroadcast(mDownloadTask.getSavePath());
                        DownloadActivityDialog.actionStartUpdate(DoorApplication.getInstance());
                    }
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_UPDATING;
                    startHeartBeatImmediately(mHeartCommand);
                }
                catch (ActivityNotFoundException e)
                {
                    LogUtils.logException("TAG_OTA", e, "开始升级，升级异常");
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                    mUpdateTaskState = UpdateTaskState.STATE_UPDATE_FAILED;
                    startHeartBeatImmediately(mHeartCommand);
                    DownloadActivityDialog.actionStartError(DoorApplication.getInstance(), LanguageManager.getInstance().getInternationalString("KSP_REMIND_OTA_UPGRADE_APP_NOT_INSTALLED", R.string.remind_ota_upgrade_app_not_installed));
                }
                catch (Exception e)
                {
                    LogUtils.logException("TAG_OTA", e, "开始升级，升级异常");
                    mHeartCommand = UpdateCommandState.UPDATE_STATE_STOP;
                    mUpdateTaskState = UpdateTaskState.STATE_UPDATE_FAILED;
                    startHeartBeatImmediately(mHeartCommand);
                    DownloadActivityDialog.actionStartError(DoorApplication.getInstance(), LanguageManager.getInstance().getInternationalString("KSP_REMIND_OTA_UPGRADE_EXCEPTION", R.string.remind_ota_upgrade_exception));
                }
                break;
            case UpdateTaskState.UPGRADE_UPGRADE_TIMEOUT:
                mUpdateTaskState = UpdateTaskState.STATE_UPDATE_FAILED;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                break;
            case UpdateTaskState.UPGRADE_FILE_NOT_EXIST:
                mUpdateTaskState = UpdateTaskState.STATE_FILE_NOT_EXIST;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                break;
            case UpdateTaskState.UPGRADE_ALREADY_NEW:
                mUpdateTaskState = UpdateTaskState.STATE_ALREADY_NEW;
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                break;
            // Both in-download states start the check-download request, which uses the type last
            // stored in sUpdateType.
            case UpdateTaskState.UPGRADE_IN_DOWNLOAD:
                mUpdateTaskState = UpdateTaskState.STATE_DOWNLOAD_IN_QUEUE_WEB;
                startCheckDownloadImmediately();
                break;
            case UpdateTaskState.UPGRADE_CLIENT_IN_DOWNLOAD:
                mUpdateTaskState = UpdateTaskState.STATE_DOWNLOAD_IN_QUEUE_CLIENT;
                startCheckDownloadImmediately();
                break;
            // All three stop states do the same teardown as the queue-stopping error code in
            // handleHeartBeatOTAError.
            case UpdateTaskState.UPGRADE_WAITING_STOP:
            case UpdateTaskState.UPGRADE_DOWNLOAD_STOP:
            case UpdateTaskState.UPGRADE_UPGRADE_STOP:
                stopCheckDownload();
                cancelDownloadApk(UpdateCommandState.UPDATE_STATE_STOP_SUCCESS);
                mDownloadPackage = null;
                try
                {
                	DownloadActivityDialog.actionStartFinish(DoorApplication.getInstance());
                }
                catch (Exception e)
                {
                	e.printStackTrace();
				}
                break;
            // Unknown states fall back to idle and leave the task state unchanged.
            default:
                mHeartCommand = UpdateCommandState.UPDATE_STATE_IDLE;
                // invalid state
                break;
        }
    }

    /**
     * Starts an activity rather than sending a broadcast; ActivityNotFoundException from here is
     * handled by the start-upgrade branch.
     */
    public void sendUpdatePackageBroadcast(String path)
    {
        Intent intent = new Intent("com.megvii.update.action.INSTALL_PACKAGE");
        intent.addFlags(0x00000020);
        intent.putExtra(UpdateManager.EXTRA_PATH, path);
        intent.putExtra(UpdateManager.EXTRA_TYPE, UpdateManager.TYPE_INSTALL_ROM);
        // FLAG_ACTIVITY_NEW_TASK lets the install activity be started from the DoorApplication
        // instance rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DoorApplication.getInstance().startActivity(intent);
    }

    public void sendInstallApkPackageBroadcast(String path)
    {
        Intent intent = new Intent("com.megvii.update.action.INSTALL_PACKAGE");
        intent.addFlags(0x00000020);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UpdateManager.EXTRA_PATH, path);
        intent.putExtra(UpdateManager.EXTRA_TYPE, UpdateManager.TYPE_INSTALL_APK);
        DoorApplication.getInstance().startActivity(intent);
    }

    /**
     * Deletes the task through DownloadManager.getInstance rather than the injected
     * mDownloadManager. The mDownloadTask field keeps its old value after the delete. The given
     * command is reported by an immediate heartbeat.
     */
    public void cancelDownloadApk(int command)
    {
        if (mDownloadTask != null)
        {
            LogUtils.d(TAG, "cancel download ,force stop! ");
            DownloadManager.getInstance(DoorApplication.getInstance())
                    .deleteTask(mDownloadTask.getTaskId());
        }
        else
        {
            LogUtils.d(TAG, "mDownloadTask is null");
        }
        mUpdateTaskState = UpdateTaskState.STATE_INITIAL_STATE;
        mHeartCommand = command;
        startHeartBeatImmediately(mHeartCommand);
    }

    public int getUpdateTaskState()
    {
        return mUpdateTaskState;
    }

    /**
     * Listeners attach only to the current task; with no task the call does nothing, and a task
     * built by a later checkDownload starts without them.
     */
    public void addOTADownloadTaskListener(DownloadStatusChangeListener l)
    {
        if (mDownloadTask != null)
        {
            mDownloadTask.addDownloadListener(l);
        }
    }

    public void removeOTADownloadTaskListener(DownloadStatusChangeListener l)
    {
        if (mDownloadTask != null)
        {
            mDownloadTask.removeDownloadListener(l);
        }
    }
}
