/*
 * Holds the device's current UI language in memory: text direction, language name and code, update
 * time and a key-to-text map. The data is loaded from a JSON file in the app's documents directory
 * and refreshed from the server. A private HandlerThread handles MSG_INIT, which reads the cached
 * file or syncs when the read is empty. From then on, MSG_SYNC_LANGUAGE runs syncLanguage every 10
 * seconds and queues itself again. setKoalaRetrofitHelper must be called before syncs can reach
 * the network. getInternationalString falls back to an Android string resource when no translation
 * is found.
 */
package com.megvii.alibaba.door.data.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.bean.LanguageData;
import com.megvii.alibaba.door.data.remote.KoalaRetrofitHelper;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.LanguageSyncResponse;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.FileUtils;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class LanguageManager {

    public static final long DELAY_MILL_SYNC_LANGUAGE = 10000;
    public static final int MSG_INIT = 1;
    public static final int MSG_SYNC_LANGUAGE = 2;

    private static final String TAG = "LanguageManager";

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private Gson mGson;

    private KoalaRetrofitHelper mKoalaRetrofitHelper;

    private LanguageData mGlobalLanguageData;

    private static volatile LanguageManager instance;

    private String mLanguageSavePath;

    /**
     * The handler thread starts on the first getInstance call, before init() is sent.
     */
    private LanguageManager() {
        initHandler();
        mGson = new Gson();
        mGlobalLanguageData = new LanguageData();
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread("Language-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        initSavePath();
                        initLanguageData();
                        break;
                    case MSG_SYNC_LANGUAGE:
                        syncLanguage();
                        startSyncLanguage();
                        break;
                    default:break;
                }
                // Returning true marks every message as handled.
                return true;
            }
        });
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    public void setKoalaRetrofitHelper(KoalaRetrofitHelper koalaRetrofitHelper) {
        this.mKoalaRetrofitHelper = koalaRetrofitHelper;
    }

    public void init() {
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    private void initSavePath() {
        mLanguageSavePath = DoorApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                .getAbsolutePath() + File.separator + "language.json";
    }

    /**
     * A cached file only fills memory, and the network is contacted here only when the read
     * returns empty. Either way, periodic syncing starts afterwards.
     */
    private void initLanguageData() {
        //sync from sdcard
        String json = FileUtils.readStringFile(mLanguageSavePath);
        if (!TextUtils.isEmpty(json)) {
            try {
                LanguageSyncResponse languageSyncResponse = mGson.fromJson(json, LanguageSyncResponse.class);
                handleLanguageSyncResponse(languageSyncResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            syncLanguage();
        }
        startSyncLanguage();
    }

    /**
     * Removing first keeps a single pending sync, even though both init and each sync tick call
     * this.
     */
    public void startSyncLanguage() {
        mHandler.removeMessages(MSG_SYNC_LANGUAGE);
        mHandler.sendEmptyMessageDelayed(MSG_SYNC_LANGUAGE, DELAY_MILL_SYNC_LANGUAGE);
    }

    /**
     * Blocking network call, intended for the handler thread. Without a ready helper it returns
     * quietly, and the next 10-second tick tries again. It sends the stored update time, or 0 when
     * there is no data object.
     */
    public void syncLanguage() {
        String deviceToken;
        if (mKoalaRetrofitHelper == null) {
            LogUtils.d(TAG, "koala retrofit helper is null !");
            return;
        }
        if (!mKoalaRetrofitHelper.isInit()) {
            LogUtils.d(TAG, "koala retrofit helper is not init !");
            return;
        }
        try {
            LogUtils.d(TAG, "syncLanguage: ");
            deviceToken = AppUtil.getDeviceToken();
            Call<BaseKoalaResponse<LanguageSyncResponse>> call = mKoalaRetrofitHelper.syncLanguage(deviceToken,
                    mGlobalLanguageData == null ? 0 : mGlobalLanguageData.getUpdateTime());

            Response<BaseKoalaResponse<LanguageSyncResponse>> response = call.execute();
            if (response != null && response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                LanguageSyncResponse languageSyncResponse = response.body().getData();
                handleLanguageSyncResponse(languageSyncResponse);
                // A reply without translations still updates the in-memory header fields but
                // leaves the file unchanged.
                if (languageSyncResponse != null && languageSyncResponse.translations != null) {
                    //write to sdcard
                    String strLanguageJson = mGson.toJson(languageSyncResponse);
                    FileUtils.write2FileData(mLanguageSavePath, strLanguageJson);
                }
            }
            LogUtils.d(TAG, "end sync Language: ");
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "===language sync===");
        }
    }

    /**
     * Header fields are copied even when translations is null, and in that case the previous map
     * is kept. For duplicate keys, the later item in the list wins.
     */
    private void handleLanguageSyncResponse(LanguageSyncResponse languageSyncResponse) {
        if (languageSyncResponse == null) {
            return;
        }
        mGlobalLanguageData.setDirection(languageSyncResponse.direction);
        mGlobalLanguageData.setLang(languageSyncResponse.lang);
        mGlobalLanguageData.setLangCode(languageSyncResponse.langCode);
        mGlobalLanguageData.setUpdateTime(languageSyncResponse.updateTime);

        if (languageSyncResponse.translations == null) {
            return;
        }
        HashMap<String,String> translations = new HashMap<>();
        for (int i = 0; i < languageSyncResponse.translations.size(); i++) {
            LanguageSyncResponse.LanguageItem item = languageSyncResponse.translations.get(i);
            translations.put(item.langKey,item.langValue);
        }
        mGlobalLanguageData.setTranslations(translations);
    }

    public LanguageData getLanguageData() {
        return mGlobalLanguageData;
    }

    /**
     * Back to left-to-right with update time 0, so the next sync sends 0 and the map is empty
     * until a reply arrives.
     */
    public void resetGlobalLanguageData() {
        mGlobalLanguageData.setTranslations(new HashMap<String, String>());
        mGlobalLanguageData.setUpdateTime(0);
        mGlobalLanguageData.setLangCode("");
        mGlobalLanguageData.setDirection("left");
        mGlobalLanguageData.setLang("");
    }

    public boolean isRTL() {
        return "right".equals(mGlobalLanguageData.getDirection());
    }
    /**
     * A missing or empty translation falls back to the resource defID, so callers always get the
     * local text as a default.
     */
    public String getInternationalString(String key,int defID) {
        HashMap<String, String> translations = mGlobalLanguageData.getTranslations();
        String res = null;
        if (translations != null) {
            res = translations.get(key);
            LogUtils.d(TAG, "getInternationalString: online " + res);
        }
        if (TextUtils.isEmpty(res)) {
            res = DoorApplication.getInstance().getString(defID);
            LogUtils.d(TAG, "getInternationalString: local " + res);
        }

        return res;
    }


}
