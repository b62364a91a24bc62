/*
 * Queues recognition records on one background HandlerThread and posts each to the main event
 * endpoint through the Retrofit helper. When GlobalVariable holds a host, it also sends them to a
 * second HTTP server with OkHttp. Records that use up their retries are stored through the
 * greenDAO DAO. A self-rescheduling MSG_UPLOAD_DB_RECORD message then drains that table oldest
 * first, deleting each row and its photo file once the main server accepts it. init() must run
 * before startUpload, uploadRecord or saveRecord, because it creates the handler they post to.
 * setRecordDao and setKoalaRetrofitHelper supply the collaborators that the handler thread uses.
 */
package com.megvii.alibaba.door.data.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.KoalaRecognizeRecord;
import com.megvii.alibaba.door.data.local.db.RecognizeRecordEntityDao;
import com.megvii.alibaba.door.data.local.entity.RecognizeRecordEntity;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.NetworkUtils;
import com.megvii.alibaba.door.util.SdcardUtils;
import com.megvii.alibaba.door.util.StringCheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.greendao.query.Query;

import retrofit2.Response;

public class KoalaLogManager {

    private static final String TAG = "KoalaLogManager";

    private OkHttpClient mOkHttpClient;
    private Gson mGson;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile KoalaLogManager sInstance;
    private static final int MSG_UPLOAD_RECORD = 0;
    private static final int MSG_SAVE_RECORD = 1;
    private static final int MSG_UPLOAD_DB_RECORD = 3;
    private static final int MSG_INIT = 4;
    /**
     * When the table holds this many rows, save() first deletes up to MAX_DELETE_COUNT of the
     * oldest, so the table stays around this size.
     */
    private static final int MAX_RECORD_COUNT = 16000;
    private static final int MAX_DELETE_COUNT = 1000;
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes (1 GiB), which still fits in an int. save() also
     * prunes when the free space reported by SdcardUtils drops below this.
     */
    private static final int MAX_AVAILABLE_THRESHOLD_SPACE_SIZE = 1024 * 1024 * 1024;
    //1 minute
    private static final int DELAY_MILLIS_CHECK_CAN_UPLOAD = 60000;

    //MS 300
    private static final int DELAY_MILLIS_UPLOAD_DB_RECORD = 300;


    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;
    private RecognizeRecordEntityDao mRecordDao;
    /**
     * Set on the handler thread by MSG_INIT. It stays null until that message runs, or if
     * resolving the external files directory throws.
     */
    public static String sImagePathDir;

    /**
     * The handler is not created here, so init() is still required after getInstance.
     */
    private KoalaLogManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .build();
        mGson = new Gson();
    }

    public static KoalaLogManager getInstance() {
        if (sInstance == null) {
            synchronized (KoalaLogManager.class) {
                if (sInstance == null) {
                    sInstance = new KoalaLogManager();
                }
            }

        }
        return sInstance;
    }

    public void setRecordDao(RecognizeRecordEntityDao recordDao) {
        this.mRecordDao = recordDao;
    }

    /**
     * Drops any pending drain message and queues one 60 s out, so repeated calls do not stack up
     * drain cycles.
     */
    public void startUpload() {
        mHandler.removeMessages(MSG_UPLOAD_DB_RECORD);
        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_CHECK_CAN_UPLOAD);
    }

    /**
     * Every message case, including database and blocking network work, runs one at a time on this
     * thread and never on the caller's thread.
     */
    public void init() {
        mHandlerThread = new HandlerThread("Koala-Upload-Record-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);

        // Sent first, so messages posted after init() see the image path already resolved.
        Message msg = Message.obtain();
        msg.what = MSG_INIT;
        mHandler.sendMessage(msg);
    }

    /**
     * The record object is handed to the handler thread, which then changes its retry counters and
     * flag.
     */
    public void uploadRecord(KoalaRecognizeRecord record) {
        Message msg = Message.obtain();
        msg.obj = record;
        msg.what = MSG_UPLOAD_RECORD;
        mHandler.sendMessage(msg);
    }

    public void saveRecord(KoalaRecognizeRecord record) {
        Message msg = Message.obtain();
        msg.obj = record;
        msg.what = MSG_SAVE_RECORD;
        mHandler.sendMessage(msg);
    }

    public void setKoalaRetrofitHelper(KoalaRetrofitHelper koalaRetrofitHelper) {
        this.mKoalaRetrofitHelper = koalaRetrofitHelper;
    }

    private void initRecordImagePath() {
        try {
            sImagePathDir = DoorApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + "record" + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false lets Handler fall through to its own handleMessage, which does nothing for a
     * plain Handler.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_RECORD:
                    LogUtils.d(TAG, "start upload record  ");
                    Object object = msg.obj;
                    KoalaRecognizeRecord record = (KoalaRecognizeRecord) object;
                    // The main upload, including its retries, finishes synchronously before the
                    // second-server request is started. Exceptions from the second send are caught
                    // so they do not escape the handler.
                    upload(record);
                    //upload to other server
                    try {
                        uploadRecord2OtherServer(record);
                    } catch (Exception e) {
                        LogUtils.logException(TAG, e, "==upload to other server,network ok==");
                    }
                    break;
                case MSG_SAVE_RECORD:
                    LogUtils.d(TAG, "start save record  ");
                    KoalaRecognizeRecord record2 = (KoalaRecognizeRecord) msg.obj;
                    save(record2);
                    break;
                case MSG_UPLOAD_DB_RECORD:
                    LogUtils.d(TAG, "NetWork global status is " + GlobalVariable.sNetworkStatus);
                    // Drain loop: success polls again after 300 ms to empty the backlog quickly. A
                    // failed upload, an empty table or no network waits 60 s.
                    if (NetworkUtils.isNetworkAvailable(DoorApplication.getInstance())) {
                        final RecognizeRecordEntity recordEntity = loadRecordFromDB();
                        boolean isUpload = false;
                        if (recordEntity != null) {

                            EventUploadRequestBody body = KoalaRecognizeRecord.parseRecordEntity2UploadBody(recordEntity);
                            try {
                                LogUtils.d(TAG, "upload from db, body :" + body.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isUpload = upload(body);
                            // When picture upload is disabled, this clears photo and photo_md5 on
                            // the same body, so it runs after the primary upload has been sent.
                            uploadRecord2OtherServer(body);
                            if (isUpload) {
                                LogUtils.d(TAG, " upload db record success");

                                if (mRecordDao != null) {
                                    mRecordDao.delete(recordEntity);
                                }
                                // For stored rows this field holds a file path, not image data, so
                                // the file is removed along with the row.
                                String photoPath = recordEntity.getPhotoBase64();
                                if (!TextUtils.isEmpty(photoPath)) {
                                    File file = new File(photoPath);
                                    if (file.exists()) {
                                        LogUtils.d(TAG, " delete file: " + file.getAbsolutePath());
                                        file.delete();
                                    }
                                }

                                mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_UPLOAD_DB_RECORD);
                            } else {
                                LogUtils.d(TAG, " upload db record failed");
                                mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_CHECK_CAN_UPLOAD);
                            }
                        } else {
                            LogUtils.d(TAG, "upload db record is empty ");
                            // Clearing first leaves a single scheduled drain even when save() or
                            // startUpload already queued one.
                            mHandler.removeMessages(MSG_UPLOAD_DB_RECORD);
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_CHECK_CAN_UPLOAD);
                        }

                    } else {
                        mHandler.removeMessages(MSG_UPLOAD_DB_RECORD);
                        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_CHECK_CAN_UPLOAD);
                        LogUtils.d(TAG, " upload db  no network");
                    }
                    break;
                case MSG_INIT:
                    initRecordImagePath();
                    break;
            }
            return false;
        }
    };

    /**
     * Retries recursively while isNeedRetryUpload allows. Each attempt increments the retry count,
     * posts synchronously, and sets flag 1 when the server code is 0. When the last attempt fails
     * and no retries remain, the record goes to save() for the DB drain. Exceptions take the same
     * path through reUploadRecord.
     */
    private void upload(KoalaRecognizeRecord record) {
        if (record == null || !record.isNeedRetryUpload()) {
            LogUtils.d(TAG, "upload: is not need upload");
            return;
        }

        try {
            LogUtils.d(TAG, "upload: " + record.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Incremented before the request, so an attempt that throws is counted too.
            record.updateRetryCount();
            EventUploadRequestBody body = KoalaRecognizeRecord.parse2UploadEventBody(record);
            try {
                LogUtils.d(TAG, "upload body :" + body.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            retrofit2.Call<BaseKoalaResponse> call = mKoalaRetrofitHelper.postEvent(body);
            Response<BaseKoalaResponse> response = call.execute();
            if (response != null && response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                LogUtils.d(TAG, "upload record  success" + body.toString());
                record.updateFlag(1);
            } else {
                LogUtils.d(TAG, "upload record failed" + body.toString());
            }
            // Only an HTTP error or a non-zero body code triggers another attempt. A success ends
            // here.
            if (record.isNeedRetryUpload()) {
                if (!response.isSuccessful()) {
                    upload(record);
                } else {
                    //response success but with custom error code
                    if (response.body().getCode() != 0) {
                        upload(record);
                    }
                }

            } else if (!response.isSuccessful() || response.body().getCode() != 0) {
                save(record);
            }
        } catch (IOException e) {
            LogUtils.logException(TAG, e, "==upload 03==");
            reUploadRecord(record);
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==upload 04==");
            reUploadRecord(record);
        }
    }

    /**
     * Single synchronous attempt used by the DB drain. A non-zero code or any exception returns
     * false, which keeps the row for the next 60-second cycle.
     */
    private boolean upload(EventUploadRequestBody body) {
        try {
            retrofit2.Call<BaseKoalaResponse> call = mKoalaRetrofitHelper.postEvent(body);
            Response<BaseKoalaResponse> response = call.execute();
            if (response.isSuccessful() && response.body().getCode() == 0) {
                LogUtils.d(TAG, "upload record from db success " + body.toString());
                return true;
            } else {
                LogUtils.d(TAG, "upload record from db failed " + body.toString());
            }
        } catch (IOException e) {
            LogUtils.logException(TAG, e, "==upload 01==");
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==upload 02==");
        }
        return false;
    }

    /**
     * Shared exception path for upload(record): retry if allowed, otherwise persist.
     */
    private void reUploadRecord(KoalaRecognizeRecord record) {
        if (record == null) {
            return;
        }
        if (record.isNeedRetryUpload()) {
            upload(record);
        } else {
            save(record);
            LogUtils.d(TAG, "retry failed,need save");
        }
    }


    /**
     * Converts the record to an entity and inserts or replaces it. If the table holds at least
     * 16000 rows or free space is under 1 GiB, it first deletes up to 1000 rows oldest by
     * timestamp, together with their photo files. Example: 16000 rows leads to the 1000 oldest
     * being removed, leaving 15000, and the insert makes 15001. Without a DAO it returns before
     * touching the drain schedule.
     */
    private void save(KoalaRecognizeRecord record) {
        if (mRecordDao == null) {
            return;
        }

        try {
            LogUtils.d(TAG, "save: " + record.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //write db
        try {
            RecognizeRecordEntity recordEntity = KoalaRecognizeRecord.parse2RecognizeRecordEntity(record);
            long count = mRecordDao.queryBuilder().count();
            long soreSpace = SdcardUtils.getSDCardAvailableSpace();
            if (count >= MAX_RECORD_COUNT || soreSpace < MAX_AVAILABLE_THRESHOLD_SPACE_SIZE) {
                //delete
                List<RecognizeRecordEntity> deleteList = mRecordDao.queryBuilder()
                        .orderAsc(RecognizeRecordEntityDao.Properties.Timestamp)
                        .limit(MAX_DELETE_COUNT)
                        .list();

                if (deleteList != null) {
                    for (int i = 0; i < deleteList.size(); i++) {
                        String path = deleteList.get(i).getPhotoBase64();
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Rows go in one transaction, after their files have been removed.
                    mRecordDao.deleteInTx(deleteList);
                }
            }
            mRecordDao.insertOrReplace(recordEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the insert threw, pushing the next drain to 60 s from now.
        mHandler.removeMessages(MSG_UPLOAD_DB_RECORD);
        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_DB_RECORD, DELAY_MILLIS_CHECK_CAN_UPLOAD);
    }

    /**
     * Returns the row with the smallest timestamp. It returns null when there is no DAO, the table
     * is empty or the query throws.
     */
    private RecognizeRecordEntity loadRecordFromDB() {
        if (mRecordDao == null) {
            return null;
        }
        try {
            Query<RecognizeRecordEntity> query = mRecordDao.queryBuilder().orderAsc(RecognizeRecordEntityDao.Properties.Timestamp)
                    .limit(1)
                    .build();
            List<RecognizeRecordEntity> recordList = query.list();

            if (recordList != null && recordList.size() > 0) {
                RecognizeRecordEntity entity = recordList.get(0);
                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true only when no second host is configured, which counts as nothing to do. It
     * returns false otherwise, because the request is asynchronous and its outcome only reaches
     * the callbacks. Retries re-enter this method from OkHttp's callback thread while
     * isNeedRetryUpload2OtherServer allows, and success sets flag 2.
     */
    private boolean uploadRecord2OtherServer(final KoalaRecognizeRecord record) {
        //empty url
        if (TextUtils.isEmpty(GlobalVariable.sUploadRecordServerHost)) {
            LogUtils.d(TAG, "other server is empty! ");
            return true;
        }
        if (!StringCheckUtils.isValidUrl2(GlobalVariable.sUploadRecordServerHost)) {
            LogUtils.d(TAG, "other server url is invalid ! url = " + GlobalVariable.sUploadRecordServerHost);
            return false;
        }
        EventUploadRequestBody eventRecordBody = KoalaRecognizeRecord.parse2UploadEventBody(record);
        // This body is built fresh from the record, so clearing the photo fields leaves the main
        // upload untouched.
        if (!GlobalVariable.sUploadRecordWithPictureEnable) {
            eventRecordBody.setPhoto("");
            eventRecordBody.setPhoto_md5("");
        }
        String jsonString;
        try {
            jsonString = mGson.toJson(eventRecordBody);
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "==Gson parse==");
            return false;
        }
        if (TextUtils.isEmpty(jsonString)) {
            LogUtils.d(TAG, "uploadRecord2OtherServer2 record parse json failed ! ");
            return false;
        }
        // Counted before sending, so the callback retries and reUploadRecord2OtherServer both see
        // this attempt.
        record.updateRetryCount2OtherServer();

        RequestBody httpBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request request = new Request.Builder()
                .url(GlobalVariable.sUploadRecordServerHost)
                .post(httpBody)
                .build();
        try {
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.logException(TAG, e, "upload to other server failed! retry count = " + record.getRetryCount2OtherServer());
                    if (record.isNeedRetryUpload2OtherServer()) {
                        uploadRecord2OtherServer(record);
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    if (response == null || !response.isSuccessful()) {
                        LogUtils.d(TAG, "upload to other server failed 02! retry count = " + record.getRetryCount2OtherServer());
                        if (record.isNeedRetryUpload2OtherServer()) {
                            uploadRecord2OtherServer(record);
                        }
                    } else {
                        LogUtils.d(TAG, "upload to other server success");
                        record.updateFlag(2);
                    }
                    if (response != null) {
                        // Closing the response releases its connection back to the client.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "===upload record to other server 02===");
            reUploadRecord2OtherServer(record);
        }

        return false;
    }


    /**
     * Fire-once variant for stored rows: it never retries and only logs the outcome, because
     * whether the row is deleted depends solely on the main upload. Unlike the record variant, it
     * serializes before checking the host.
     */
    private boolean uploadRecord2OtherServer(EventUploadRequestBody recordBody) {
        if (recordBody == null) {
            LogUtils.d(TAG, "uploadRecord2OtherServer record is null! ");
            return false;
        }
        if (!GlobalVariable.sUploadRecordWithPictureEnable) {
            recordBody.setPhoto("");
            recordBody.setPhoto_md5("");
        }
        String jsonString = mGson.toJson(recordBody);

        if (TextUtils.isEmpty(jsonString)) {
            LogUtils.d(TAG, "uploadRecord2OtherServer record parse json failed ! ");
            return false;
        }

        //empty url
        if (TextUtils.isEmpty(GlobalVariable.sUploadRecordServerHost)) {
            LogUtils.d(TAG, "other server is empty! ");
            return true;
        }

        if (!StringCheckUtils.isValidUrl2(GlobalVariable.sUploadRecordServerHost)) {
            LogUtils.d(TAG, "other server url is invalid !" + GlobalVariable.sUploadRecordServerHost);
            return false;
        }

        RequestBody httpBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request request = new Request.Builder()
                .url(GlobalVariable.sUploadRecordServerHost)
                .post(httpBody)
                .build();
        try {
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.logException(TAG, e, "===upload record to other server failed 03===");
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    if (response == null || !response.isSuccessful()) {
                        LogUtils.d(TAG, "load from db,upload to other server failed! 02");

                    } else {
                        LogUtils.d(TAG, "load from db,upload to other server success");
                    }
                    if (response != null) {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "===upload record to other server 04===");
        }

        return false;
    }

    /**
     * Called when enqueueing throws. It retries only while the second-server retry limit allows.
     */
    private void reUploadRecord2OtherServer(KoalaRecognizeRecord record) {
        if (record == null) {
            return;
        }
        if (record.isNeedRetryUpload2OtherServer()) {
            uploadRecord2OtherServer(record);
        } else {
            LogUtils.d(TAG, "upload to other server failed!");
        }
    }


}
