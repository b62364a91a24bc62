/*
 * Sets up XLog output and background managers that record, upload and clean logs, and runs a
 * server-driven upload loop on its own HandlerThread. The static init(logDir) builds the LogConfig
 * once, configures XLog from it and starts each manager whose switch is on; every uploader sends
 * files through upload(). getInstance() creates the singleton and its handler thread, and
 * sendToObtainUploadLogStatus() starts the loop. The loop asks the server every 10 seconds until
 * upload is allowed, then sends the logcat and crash directories, reports completion and asks
 * again. The loop needs the config, so init must run first for anything to be sent.
 */
package com.megvii.alibaba.door.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.internal.SystemCompat;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.UploadPadLogResponse;
import com.megvii.alibaba.door.log.clean.AppLogCleanManager;
import com.megvii.alibaba.door.log.clean.CleanManager;
import com.megvii.alibaba.door.log.clean.CrashLogCleanManager;
import com.megvii.alibaba.door.log.clean.LogcatCleanManager;
import com.megvii.alibaba.door.log.record.AppLogFileNameGenerator;
import com.megvii.alibaba.door.log.record.LogcatRecordManager;
import com.megvii.alibaba.door.log.record.RecordManager;
import com.megvii.alibaba.door.log.upload.AppLogUploadManager;
import com.megvii.alibaba.door.log.upload.CrashLogUploadManager;
import com.megvii.alibaba.door.log.upload.LogcatUploadManager;
import com.megvii.alibaba.door.log.upload.UploadManager;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class Logger {
    public static final String TAG = Logger.class.getSimpleName();
    /**
     * Set once by init and read by the upload loop and zipAndDeleteLogFile; null until init has
     * run.
     */
    private static LogConfig sLogConfig;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Logger instance;

    /**
     * Message codes for the upload loop, which cycles OBTAIN_CAN_UPLOAD, then UPLOAD_MSG, then
     * UPLOAD_LOG_FINISH, then back to OBTAIN_CAN_UPLOAD.
     */
    public static final int MSG_OBTAIN_CAN_UPLOAD = 1;
    public static final int MSG_UPLOAD_LOG_FINISH = 2;
    public static final int MSG_UPLOAD_MSG = 3;

    /**
     * Delay in milliseconds between status polls: 10000 ms is 10 s.
     */
    public static final int DELAY_OBTAIN_CAN_UPLOAD = 10000;

    /**
     * Set to true only at the end of init, so an init that throws leaves it false and a later call
     * tries again.
     */
    public static boolean init = false;
    /**
     * Bound to the looper of the thread below, so every loop message, blocking network calls
     * included, runs off the caller's thread.
     */
    private Handler sUploadLogHandler;
    private HandlerThread sUploadLogHandlerThread;

    /**
     * Type codes are sent to the server as strings; for example, TYPE_CRASH_LOG goes as "2".
     */
    public static final int TYPE_APP_LOG = 0;
    public static final int TYPE_LOGCAT_LOG = 1;
    public static final int TYPE_CRASH_LOG = 2;


    private Logger() {
        initUploadHandlerThread();
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the upload thread. Returning false lets the Handler's own handleMessage run as well,
     * which does nothing for a plain Handler.
     */
    private Handler.Callback mUploadLogCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OBTAIN_CAN_UPLOAD:
                    // This is a blocking network call. On refusal or error the same message is
                    // queued again 10 s later, so polling continues until the server allows
                    // upload.
                    boolean isCanUpload = obtainLogCanUpload();
                    LogUtils.d(TAG, "is can upload:" + isCanUpload);
                    if (!isCanUpload) {
                        // Removing first keeps at most one poll pending, even if
                        // sendToObtainUploadLogStatus has also queued one.
                        sUploadLogHandler.removeMessages(MSG_OBTAIN_CAN_UPLOAD);
                        sUploadLogHandler.sendEmptyMessageDelayed(MSG_OBTAIN_CAN_UPLOAD, DELAY_OBTAIN_CAN_UPLOAD);
                    } else {
                        sUploadLogHandler.removeMessages(MSG_UPLOAD_MSG);
                        sUploadLogHandler.sendEmptyMessage(MSG_UPLOAD_MSG);
                    }
                    break;
                case MSG_UPLOAD_MSG:
                    // Before init nothing is uploaded and no FINISH message is sent, so the loop
                    // stops here until sendToObtainUploadLogStatus is called again.
                    if (sLogConfig != null) {
                        //1.logcat
                        // 2.crash
                        try {
                            // Logcat files are sent before crash files. The catch keeps an
                            // exception from skipping the FINISH step, which is sent whether or
                            // not each file went through.
                            File logcatFile = new File(sLogConfig.getLogcatPath());
                            File crashLogFile = new File(sLogConfig.getCrashLogPath());
                            uploadLogFile(logcatFile, TYPE_LOGCAT_LOG);
                            uploadLogFile(crashLogFile, TYPE_CRASH_LOG);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sUploadLogHandler.removeMessages(MSG_UPLOAD_LOG_FINISH);
                        sUploadLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG_FINISH);
                    }
                    break;
                case MSG_UPLOAD_LOG_FINISH:
                    //upload log finish
                    uploadLogFinish();
                    //obtain load log can used
                    sUploadLogHandler.removeMessages(MSG_OBTAIN_CAN_UPLOAD);
                    // The result of uploadLogFinish is not checked; the next poll is scheduled
                    // either way.
                    sUploadLogHandler.sendEmptyMessageDelayed(MSG_OBTAIN_CAN_UPLOAD, DELAY_OBTAIN_CAN_UPLOAD);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * The Handler is created after start() because getLooper() only returns the looper of a
     * started thread, waiting until it is ready.
     */
    public void initUploadHandlerThread() {
        sUploadLogHandlerThread = new HandlerThread("upload-log-thread");
        sUploadLogHandlerThread.start();
        sUploadLogHandler = new Handler(sUploadLogHandlerThread.getLooper(), mUploadLogCallback);
    }

    /**
     * Synchronized and guarded by the init flag, so only the first call takes effect, and later
     * calls with another logDir are ignored. App-log recording and upload are switched off here,
     * while every other switch keeps its Builder default of on.
     */
    public static synchronized void init(String logDir) {
        if (!init) {
            sLogConfig = new LogConfig.Builder(logDir)
                    .appLogDir(LogConfig.APP_DIR)
                    .logcatDir(LogConfig.LOGCAT_DIR)
                    .crashLogDir(LogConfig.CRASH_DIR)
                    .appLogRecord(false)
                    .appLogUpload(false)
                    .build();
            // XLog is configured before any manager starts.
            initXLog(sLogConfig);

            // This is false for the config built just above, so this method starts no app-log
            // upload manager.
            if (sLogConfig.isAppLogUpload()) {
                // Each uploader delegates to Logger.upload with its own type code and the device
                // token, and hands the boolean result back to its manager.
                sAppLogUploadManager = AppLogUploadManager.getInstance(sLogConfig, new UploadManager.FileUploader() {
                    @Override
                    public boolean upload(File file) {
                        return Logger.upload(file, TYPE_APP_LOG, AppUtil.getDeviceToken());
                    }
                });
                sAppLogUploadManager.start();
            }

            // The logcat recorder, the logcat and crash uploaders and all three cleaners start
            // here, since their switches default to on. The crash-record switch is not read in
            // this method.
            if (sLogConfig.isLogcatRecord()) {
                sLogcatRecordManager = LogcatRecordManager.getInstance(sLogConfig);
                sLogcatRecordManager.start();
            }

            if (sLogConfig.isLogcatUpload()) {
                sLogcatUploadManager = LogcatUploadManager.getInstance(sLogConfig,
                        new UploadManager.FileUploader() {
                            @Override
                            public boolean upload(File file) {
                                return Logger.upload(file, TYPE_LOGCAT_LOG, AppUtil.getDeviceToken());
                            }
                        }
                );

                sLogcatUploadManager.start();
            }

            if (sLogConfig.isCrashLogUpload()) {
                sCrashLogUploadManager = CrashLogUploadManager.getInstance(sLogConfig,
                        new UploadManager.FileUploader() {
                            @Override
                            public boolean upload(File file) {
                                return Logger.upload(file, TYPE_CRASH_LOG, AppUtil.getDeviceToken());
                            }
                        }
                );
                sCrashLogUploadManager.start();
            }

            if (sLogConfig.isAppLogClean()) {
                sAppLogCleanManager = AppLogCleanManager.getInstance(sLogConfig);
                sAppLogCleanManager.start();
            }

            if (sLogConfig.isLogcatClean()) {
                sLogcatCleanManager = LogcatCleanManager.getInstance(sLogConfig);
                sLogcatCleanManager.start();
            }
            if (sLogConfig.isCrashLogClean()) {
                sCrashLogCleanManager = CrashLogCleanManager.getInstance(sLogConfig);
                sCrashLogCleanManager.start();
            }
            init = true;
        }
    }

    /**
     * Starts or restarts the upload loop. Any pending poll is dropped and a new one runs 10 s
     * later, so repeated calls do not stack polls.
     */
    public void sendToObtainUploadLogStatus() {
        sUploadLogHandler.removeMessages(Logger.MSG_OBTAIN_CAN_UPLOAD);
        sUploadLogHandler.sendEmptyMessageDelayed(Logger.MSG_OBTAIN_CAN_UPLOAD, Logger.DELAY_OBTAIN_CAN_UPLOAD);
    }

    /**
     * Returns true only when the helper exists and is initialized, the synchronous request
     * succeeds, the body code is 0, data is present and its upload status equals 1. Every other
     * result, including any exception, ends in false.
     */
    private boolean obtainLogCanUpload() {
        try {
            KoalaRetrofitHelper retrofitHelper = DoorApplication.getAppComponent().koalaRetrofitHelper();
            if (retrofitHelper == null) {
                LogUtils.d(TAG, "LogCanUpload  failed! koala helper is null!");
                return false;
            } else if (!retrofitHelper.isInit()) {
                LogUtils.d(TAG, "LogCanUpload  failed! koala helper is not init!");
                return false;
            } else {
                Call<BaseKoalaResponse<UploadPadLogResponse>> uploadPadLogStatusCall =
                        retrofitHelper.getUploadPadLogStatus(AppUtil.getDeviceToken());

                Response<BaseKoalaResponse<UploadPadLogResponse>> res = uploadPadLogStatusCall.execute();
                if (res != null && res.isSuccessful() &&
                        res.body().getCode() == 0 &&
                        res.body().getData() != null) {
                    UploadPadLogResponse uploadPadLogResponse = res.body().getData();
                    if (1 == uploadPadLogResponse.getUploadStatus()) {
                        LogUtils.d(TAG, "upload status is can upload");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==get log can upload==");
        }
        LogUtils.d(TAG, "upload status is can not upload");
        return false;
    }

    /**
     * Reports completion to the server with status 0 and the current time in milliseconds. Returns
     * true only for an HTTP success with a non-null body whose code is 0; a caught exception also
     * yields false.
     */
    private boolean uploadLogFinish() {
        try {
            KoalaRetrofitHelper retrofitHelper = DoorApplication.getAppComponent().koalaRetrofitHelper();
            if (retrofitHelper == null) {
                LogUtils.d(TAG, "uploadLogFinish  failed! koala helper is null!");
                return false;
            } else if (!retrofitHelper.isInit()) {
                LogUtils.d(TAG, "uploadLogFinish  failed! koala helper is not init!");
                return false;
            } else {
                Call<BaseKoalaResponse> updateUploadLogStatusCall =
                        retrofitHelper.updateUploadLogStatus(AppUtil.getDeviceToken(), 0,
                                System.currentTimeMillis());

                //execute synchronous callback
                Response<BaseKoalaResponse> updateUploadLogStatusResponse = updateUploadLogStatusCall.execute();
                if (updateUploadLogStatusResponse != null && updateUploadLogStatusResponse.body() != null &&
                        updateUploadLogStatusResponse.isSuccessful() &&
                        updateUploadLogStatusResponse.body().getCode() == 0) {
                    LogUtils.d(TAG, "update upload log status success!");
                    return true;
                }

                LogUtils.d(TAG, "update upload log status fail!");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "update upload log status fail,throw exception");
        }
        return false;
    }

    public static LogConfig getLogConfig() {
        return sLogConfig;
    }

    /**
     * These stay null unless init started them, and release() stops only the non-null ones.
     */
    private static RecordManager sLogcatRecordManager;

    private static UploadManager sAppLogUploadManager;
    private static UploadManager sLogcatUploadManager;
    private static UploadManager sCrashLogUploadManager;

    private static CleanManager sAppLogCleanManager;
    private static CleanManager sLogcatCleanManager;
    private static CleanManager sCrashLogCleanManager;

    /**
     * Stops every started manager but leaves the upload thread running and the init flag true, so
     * a later init call does not restart them.
     */
    public void release() {
        if (sAppLogUploadManager != null) {
            sAppLogUploadManager.stop();
        }
        if (sLogcatRecordManager != null) {
            sLogcatRecordManager.stop();
        }
        if (sLogcatUploadManager != null) {
            sLogcatUploadManager.stop();
        }
        if (sCrashLogUploadManager != null) {
            sCrashLogUploadManager.stop();
        }
        if (sAppLogCleanManager != null) {
            sAppLogCleanManager.stop();
        }
        if (sLogcatCleanManager != null) {
            sLogcatCleanManager.stop();
        }
        if (sCrashLogCleanManager != null) {
            sCrashLogCleanManager.stop();
        }
    }

    /**
     * Setting XLog's line separator to a space joins text that XLog would split across lines into
     * one line. Each entry carries date, level, thread and message; hh in the pattern is the
     * 12-hour clock.
     */
    private static void initXLog(LogConfig config) {
        SystemCompat.lineSeparator = " ";
        LogConfiguration logConfiguration = new LogConfiguration.Builder().t().build();// 输出线程信息
        PatternFlattener patternFlattener = new PatternFlattener("{d yyyy-MM-dd hh:mm:ss.SSS} {l} {t} {m}");
        Printer androidPrinter = new AndroidPrinter();
        // Writes under the app-log path with names from AppLogFileNameGenerator, and XLog's own
        // backup and clean steps are turned off.
        Printer filePrinter = new FilePrinter
                .Builder(config.getAppLogPath())
                .fileNameGenerator(new AppLogFileNameGenerator(config))
                .backupStrategy(new NeverBackupStrategy())
                .cleanStrategy(new NeverCleanStrategy())
                .flattener(patternFlattener)
                .build();
        // The file printer is attached only when app-log recording is on; with init's config only
        // the logcat printer is used.
        if (config.isAppLogRecord()) {
            XLog.init(logConfiguration, androidPrinter, filePrinter);
        } else {
            XLog.init(logConfiguration, androidPrinter);
        }
    }

    /**
     * 上传日志
     */
    private static boolean upload(File file, int type, String deviceToken) {
        // Success needs exactly HTTP 200, a non-null body and body code 0. A non-zero code logs
        // the server's description, and any exception is logged and yields false.
        try {
            KoalaRetrofitHelper retrofitHelper = DoorApplication.getAppComponent().koalaRetrofitHelper();
            if (retrofitHelper == null) {
                LogUtils.d(TAG, "upload log failed! koala helper is null!");
                return false;
            } else if (!retrofitHelper.isInit()) {
                LogUtils.d(TAG, "upload log failed! koala helper is not init!");
                return false;
            } else {
                // execute() is synchronous, so the calling thread, either the upload thread or a
                // manager's uploader, blocks during the transfer.
                Call<BaseKoalaResponse> logCallBack = retrofitHelper.padLog(file, String.valueOf(type), deviceToken);
                Response<BaseKoalaResponse> response = logCallBack.execute();
                if (null != response
                        && response.code() == HttpURLConnection.HTTP_OK
                        && response.body() != null) {
                    if (response.body().getCode() == 0) {
                        try {
                            LogUtils.d(TAG, "upload success:" + file.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    LogUtils.d(TAG, "response:" + response.body().getDesc());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "exception:", e);
        }
        return false;
    }

    /**
     * Returns the path to send, or an empty string to skip the file; with zipping off it always
     * returns empty, so uploadLogFile sends nothing. A .log file is zipped beside itself, e.g.
     * "x/1.log" to "x/1.zip". On success the .log is deleted and the zip path returned. On failure
     * the partial zip is deleted and empty is returned. Files with any other ending are skipped.
     */
    private static String zipAndDeleteLogFile(File file) {
        if (getLogConfig().isZipUpload()) {
            //1 zip  file
            if (file.getName().endsWith(".log")) {
                String logPath = file.getAbsolutePath();
                String zipPath = logPath.replace(".log", ".zip");
                boolean result = false;
                try {
                    result = ZipUtils.zipFile(file.getAbsolutePath(), zipPath);
                } catch (Exception e) {
                    deleteFile(new File(zipPath));
                    e.printStackTrace();
                }
                if (result) {
                    LogUtils.d(TAG, "zip success:" + logPath);
                    deleteFile(file);
                    return zipPath;
                } else {
                    deleteFile(new File(zipPath));
                }
            } else if (file.getName().endsWith(".zip")) {
                String zipPath = file.getAbsolutePath();
                String logPath = zipPath.replace(".zip", ".log");
                File log = new File(logPath);
                // 对应的日志文件仍在时删除旧压缩包，等待重新压缩
                if (log.exists()) {
                    deleteFile(new File(zipPath));
                }
                // The zip path is returned in both cases; after the deletion above, the existence
                // check in uploadLogFile skips it.
                return zipPath;
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * 上传目录下的日志文件，上传成功后删除
     */
    public static void uploadLogFile(File fileRoot, int type) {
        // Only files directly in fileRoot are handled; sub-directories end in neither .log nor
        // .zip and so are skipped by zipAndDeleteLogFile.
        if (fileRoot == null || !fileRoot.exists()) {
            return;
        }
        File[] files = fileRoot.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        //按文件名排序
        Arrays.sort(files);

        // After the sort, files come in pathname order, so "1.log" is handled before "1.zip".
        for (final File file : files) {
            String sendFilePath = zipAndDeleteLogFile(file);
            if (TextUtils.isEmpty(sendFilePath)) {
                continue;
            }
            // A zip removed in zipAndDeleteLogFile, or already sent and deleted earlier in this
            // pass, fails this check and is skipped.
            File sendFile = new File(sendFilePath);
            if (!sendFile.exists()) {
                continue;
            }

            boolean isUpload = upload(sendFile, type, AppUtil.getDeviceToken());
            //如果上传失败，继续上传
            if (isUpload) {
                LogUtils.d(TAG, "upload success:" + file.getName());
                // Only a file that was sent is deleted. A zip that failed stays on disk and is
                // tried again on a later pass.
                deleteFile(sendFile);
            } else {
                LogUtils.d(TAG, "upload fail:" + file.getName());
            }
        }
    }


    /**
     * A missing file logs both messages, since delete() still runs and returns false. Neither
     * outcome is reported to the caller.
     */
    private static void deleteFile(@NonNull File file) {
        if (!file.exists()) {
            LogUtils.d(TAG, "delete fail not exits:" + file.getName());
        }

        boolean success = file.delete();
        if (success) {
            LogUtils.d(TAG, "delete success:" + file.getName());
        } else {
            LogUtils.d(TAG, "delete fail:" + file.getName());
        }
    }
}
