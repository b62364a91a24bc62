/*
 * Keeps the door's access-permission data current on one background handler thread. init() queues
 * a message that loads the cached JSON from the app's external Documents folder; if that cache is
 * empty it fetches from the server instead. Every result is handed to AccessCheckHelper, which
 * answers checkSubjectCanOpenDoor. After loading, a self-rescheduling message refetches every five
 * seconds until stopSyncAccess(). The Koala helper may be set before or after init(), since each
 * sync checks it afresh.
 */
package com.megvii.alibaba.door.data.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.helper.AccessCheckHelper;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.AccessPermissionResponse;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.File;

import retrofit2.Response;

/**
 * <p>
 * 保存权限
 *
 */
public class LocalOfflineManager {

	private static final String TAG = "TAG_CHECK_ACCESS_MANAGER";

	/**
	 * Volatile so the double-checked locking in getInstance never exposes a partly built instance
	 * to another thread.
	 */
	private static volatile LocalOfflineManager instance;

	private KoalaRetrofitHelper mKoalaRetrofitHelper;

	private HandlerThread mSyncHandlerThread;
	private Handler mSyncHandler;
	public static final int MSG_INIT = 1;
	public static final int MSG_SYNC_ACCESS_DATA = 2;
	/**
	 * Read on the handler thread after each sync, so a stop requested while a sync is running
	 * still prevents the next one being queued.
	 */
	private volatile boolean mSyncStopped;

	private AccessCheckHelper mAccessCheckHelper;
	/**
	 * Measured from the end of one sync, because the next message is queued only after
	 * syncAccessData returns.
	 */
	public static final long DELAY_MILL_SYNC_ACCESS_DATA = 5 * 1000L;
	private Gson mGson;
	private String mAccessDataPath;
	/**
	 * Holds the last non-null permission data applied, whether it came from the cache or the
	 * server.
	 */
	private AccessPermissionResponse mGlobalAccessPermissionData;

	public static LocalOfflineManager getInstance() {
		if (instance == null) {
			synchronized (LocalOfflineManager.class) {
				if (instance == null) {
					instance = new LocalOfflineManager();
				}
			}
		}
		return instance;
	}

	private LocalOfflineManager() {
		// The same Gson both writes and reads the cache file, so dates round-trip in the
		// yyyy-MM-dd form.
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		mAccessCheckHelper = new AccessCheckHelper();
		initHandler();
	}

	private void initHandler() {
		mSyncHandlerThread = new HandlerThread("LocalOffline-Thread");
		mSyncHandlerThread.start();
		// Every message runs serially on this one thread, so loading, syncing and file writes
		// never overlap with each other.
		mSyncHandler = new Handler(mSyncHandlerThread.getLooper(), mSyncCallback);
	}

	public void setKoalaRetrofitHelper(KoalaRetrofitHelper mKoalaRetrofitHelper) {
		this.mKoalaRetrofitHelper = mKoalaRetrofitHelper;
	}

	public void init() {
		// mAccessDataPath is set only once this message is handled on the handler thread.
		mSyncHandler.sendEmptyMessage(MSG_INIT);
	}

	private void initSavePath() {
		// For example the path is <external files>/Documents/AccessPermission.json.
		mAccessDataPath = DoorApplication.getInstance()
				.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator
				+ "AccessPermission.json";
	}

	/**
	 * Removes a pending sync. A sync already running finishes but does not schedule the next one
	 * until startSyncAccessData() is called again.
	 */
	public void stopSyncAccess() {
		mSyncStopped = true;
		mSyncHandler.removeMessages(MSG_SYNC_ACCESS_DATA);
	}


	private Handler.Callback mSyncCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INIT:
					initSavePath();
					initLanguageData();
					break;
				case MSG_SYNC_ACCESS_DATA:
					syncAccessData();
					// Re-queuing here keeps the loop running: each sync schedules the next one
					// five seconds after it finishes.
					if (!mSyncStopped) {
						startSyncAccessData();
					}
					break;
			}
			return true;
		}
	};

	/**
	 * Malformed cache JSON is caught and leaves the result null, which handleSyncAccessResponse
	 * ignores. A missing or empty cache triggers an immediate server fetch. In both cases the
	 * periodic sync then starts.
	 */
	private void initLanguageData() {
		String accessData = FileUtils.readStringFile(mAccessDataPath);
		if (!TextUtils.isEmpty(accessData)) {
			LogUtils.d(TAG, "start load local access data !" + accessData);
			AccessPermissionResponse languageSyncResponse = null;
			try {
				languageSyncResponse = mGson.fromJson(accessData, AccessPermissionResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			LogUtils.d(TAG, accessData);
			handleSyncAccessResponse(languageSyncResponse);
		} else {
			syncAccessData();
		}
		startSyncAccessData();
	}

	public void startSyncAccessData() {
		mSyncStopped = false;
		// Removing the pending message first keeps at most one sync queued, so repeated calls
		// never stack up parallel loops.
		mSyncHandler.removeMessages(MSG_SYNC_ACCESS_DATA);
		mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_ACCESS_DATA, DELAY_MILL_SYNC_ACCESS_DATA);
	}

	/**
	 * The request runs synchronously on the calling thread. It does nothing until the helper is
	 * set and initialised, and later calls retry on their own.
	 */
	public void syncAccessData() {
		if (mKoalaRetrofitHelper == null) {
			LogUtils.d(TAG, "koala retrofit helper is null !");
			return;
		}
		if (!mKoalaRetrofitHelper.isInit()) {
			LogUtils.d(TAG, "koala retrofit helper is not init !");
			return;
		}
		try {
			LogUtils.d(TAG, "start sync access");
			Response<BaseKoalaResponse<AccessPermissionResponse>> response = mKoalaRetrofitHelper.syncAccess(AppUtil.getDeviceToken()).execute();
			// Only an HTTP success with a body whose code is 0 is applied. Any other reply leaves
			// the previous data and the cache file unchanged.
			if (response != null && response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
				AccessPermissionResponse body = response.body().getData();
				handleSyncAccessResponse(body);
				// The data is serialised back to the cache so that the next start can load it
				// without a network call.
				String data = mGson.toJson(body);
				LogUtils.d(TAG, data);
				FileUtils.write2FileData(mAccessDataPath, data);
			}
			LogUtils.d(TAG, "end sync AccessPermission: ");
		} catch (Exception e) {
			LogUtils.logException(TAG, e, "===AccessPermission sync===");
		}
	}

	private void handleSyncAccessResponse(AccessPermissionResponse languageSyncResponse) {
		// A null result keeps whatever data was applied before.
		if(languageSyncResponse == null) return;
		mGlobalAccessPermissionData = languageSyncResponse;
		//设置权限数据
		mAccessCheckHelper.setAccessData(languageSyncResponse) ;


	}

	public boolean checkSubjectCanOpenDoor(Subject subject) {
		// The elapsed time around the check is measured only for the log line.
		long time = System.currentTimeMillis();
		boolean canOpenDoor = mAccessCheckHelper.checkAccess(subject);
		long totalTime = System.currentTimeMillis() - time ;
		LogUtils.d(TAG, "check subject permission , --> Name: " + subject.getName() + " SubjectID=" + subject.getSubjectId() + " isCanOpenDoor=" + canOpenDoor+"totalTime="+totalTime);
		return canOpenDoor;
	}

}
