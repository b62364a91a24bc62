/*
 * A process-wide holder for the greenDAO database and its DAOs for subjects, downloads, face-token
 * mappings and recognition records. initDataBase must run before the DAO getters or the face-token
 * lookups are used, because until then the DAO fields are null. The instance registers on the
 * event bus when it is built, and then resets local data when a ResetFactoryEvent arrives. An
 * inner open helper drops and recreates all tables whenever the schema version changes, and on
 * each such change also clears the face-pass preference data.
 */
package com.megvii.alibaba.door.data.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.FaceTokenSubjectMapping;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.event.ResetFactoryEvent;
import com.megvii.alibaba.door.data.local.OpenDoorController;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.data.local.db.DaoMaster;
import com.megvii.alibaba.door.data.local.db.DaoSession;
import com.megvii.alibaba.door.data.local.db.DownloadEntityDao;
import com.megvii.alibaba.door.data.local.db.FaceTokenSubjectMappingDao;
import com.megvii.alibaba.door.data.local.db.RecognizeRecordEntityDao;
import com.megvii.alibaba.door.data.local.db.SubjectDao;
import com.megvii.alibaba.door.data.local.download.DownloadManager;
import com.megvii.alibaba.door.data.local.entity.DownloadEntity;
import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;
import com.megvii.alibaba.door.util.DataCleanManager;
import com.megvii.alibaba.door.util.EventBusUtil;
import com.megvii.alibaba.door.util.LogUtils;
import com.megvii.alibaba.door.util.Md5;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.QueryBuilder;

public class DataBaseManager {
    private static final String TAG = DataBaseManager.class.getSimpleName();
    /**
     * The database file name; changing it makes the helper open a different, empty database.
     */
    private static final String DB_NAME = "koala_db";
    // 访问Subject数据
    private SubjectDao mSubjectDao;
    // 访问Download数据
    private DownloadEntityDao mDownloadDao;
    // 访问人脸到Subject的映射
    private FaceTokenSubjectMappingDao mFaceTokenSubjectMappingDao;

    private RecognizeRecordEntityDao mRecordDao;
    private DaoSession mDaoSession;

    private SharePreferenceHelper mSharedPreferenceHelper;
    private Context mAppContext;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DataBaseManager instance;


    /**
     * Registers on the event bus at construction, so resetFactory can receive events as soon as
     * the singleton exists; release() undoes this.
     */
    private DataBaseManager(Context appContext) {
        this.mAppContext = appContext;
        mSharedPreferenceHelper = new SharePreferenceHelper(mAppContext);
        EventBusUtil.register(this);
    }


    public static DataBaseManager getInstance(Context ctx) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating two instances. Only the application context is kept, so no
            // Activity is retained.
            synchronized (FacePassManager.class) {
                if (instance == null) {
                    instance = new DataBaseManager(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Each call opens a new helper and replaces the session and all four DAOs, so callers holding
     * old DAO references keep using the old session.
     */
    public void initDataBase(Context context){
        DevOpenHelper helper = new DevOpenHelper(context, DB_NAME);
        Database db = helper.getWritableDb();
        DaoMaster mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
        mSubjectDao = mDaoSession.getSubjectDao();
        mDownloadDao = mDaoSession.getDownloadEntityDao();
        mRecordDao = mDaoSession.getRecognizeRecordEntityDao();
        mFaceTokenSubjectMappingDao = mDaoSession.getFaceTokenSubjectMappingDao();
        // These flags are static, so SQL statements and their bound values are logged for every
        // greenDAO query builder in the process.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SubjectDao getSubjectDao() {
        return mSubjectDao;
    }

    public DownloadEntityDao getDownloadDao() {
        return mDownloadDao;
    }

    public FaceTokenSubjectMappingDao getFaceTokenSubjectMappingDao() {
        return mFaceTokenSubjectMappingDao;
    }

    public RecognizeRecordEntityDao getRecordDao() {
        return mRecordDao;
    }

    /**
     * Resolves a subject in two steps: face token to mapping, then mapping's subject id to
     * subject. The result is null if either step finds nothing. The group list is parsed from its
     * stored string before the subject is returned.
     */
    public Subject getSubjectByFaceToken(String faceToken){
        FaceTokenSubjectMapping subjectMapping = mFaceTokenSubjectMappingDao.load(faceToken);
        if (subjectMapping == null) return null;
        long subjectId = subjectMapping.getSubjectId();
        Subject sub = mSubjectDao.load(subjectId);
        if (sub != null) {
            sub.parseString2GroupList();
        }
        return sub;
    }

    /**
     * Returns "" when there is no mapping, no subject or an empty avatar. Otherwise it builds the
     * URL as sKoalaHost + avatar and looks up a download keyed by Md5.md5String of that URL. It
     * returns the saved local path if that download exists, or else the remote URL itself.
     */
    public String getImagePathByFaceToken(String faceToken){
        FaceTokenSubjectMapping mapping = mFaceTokenSubjectMappingDao.load(faceToken);
        if(mapping == null) return "";
        Subject subject = mSubjectDao.load(mapping.getSubjectId());
        if(subject == null || TextUtils.isEmpty(subject.getAvatar())) return "";
        String url = AbstractUrlConstants.sKoalaHost + subject.getAvatar();
        DownloadEntity downloadEntity = mDownloadDao.load(Md5.md5String(url));
        if (downloadEntity != null && !TextUtils.isEmpty(downloadEntity.getSavePath())) {
            return downloadEntity.getSavePath();
        }
        return url;
    }

    /**
     * Clears the subject and mapping tables through clearSubjectData, then the download and record
     * tables, then deletes files under KoalaLogManager.sImagePathDir. The null checks let this run
     * even before initDataBase.
     */
    public void clearDBData() {
        clearSubjectData();
        if (mDownloadDao != null) {
            mDownloadDao.deleteAll();
        }
        if (mRecordDao != null) {
            mRecordDao.deleteAll();
        }

        DataCleanManager.deleteFolderFile(KoalaLogManager.sImagePathDir,true);
    }

    /**
     * Each table is cleared only if its DAO exists, so calling this before initDataBase does
     * nothing rather than failing.
     */
    public void clearSubjectData() {
        if (mSubjectDao != null) {
            mSubjectDao.deleteAll();
        }

        if (mFaceTokenSubjectMappingDao != null) {
            mFaceTokenSubjectMappingDao.deleteAll();
        }

    }

    public void release() {
        EventBusUtil.unregister(this);
    }

    /**
     * greenrobot's BACKGROUND mode delivers this event off the main thread. The preference logging
     * is wrapped in try so that a failure there cannot stop the reset.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void resetFactory(ResetFactoryEvent event) {
        try {
            Log.d("TAG_CLEAR_CACHE","resetFactory: "+ event.code);
            mSharedPreferenceHelper.logSharedPreference();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Code 0 clears only the offline data and then logs out. Code 1 clears the common local
        // data and the offline data without logging out. Any other code is ignored.
        switch (event.code) {
            // 清除离线数据并登出
            case 0:
                // Sync is stopped before any data is cleared in both branches.
                DoorApplication.getAppComponent().accountDataManager().stopSyncRequest();
                clearOfflineData();
                // 请求登出
                DoorApplication.getAppComponent().accountDataManager().logout();
                break;
            // 清除本地通用数据和离线数据
            case 1:
                DoorApplication.getAppComponent().accountDataManager().stopSyncRequest();
                clearCommonLocalData();
                clearOfflineData();
                break;
            default:
                break;
        }
    }

    /**
     * Resets, in this order: the stored account, the open-door method and face-data source
     * globals, the door controller, both server hosts, the database tables and image folder, the
     * download root directory, the language data, and the external language.json file.
     */
    public void clearCommonLocalData() {
        mSharedPreferenceHelper.clearAccount();
        // 重置开门方式
        GlobalVariable.sLiveMethod = 1;
        // 重置人脸识别数据来源
        AbstractFaceConfig.sFaceMode = 0;
        // 重置开关门控制器
        GlobalVariable.sOpenDoorController = new OpenDoorController();
        // 重置服务器地址
        AbstractUrlConstants.sKoalaHost = null;
        AbstractUrlConstants.sSelectedBoxHost = null;
        // 清数据库
        clearDBData();
        // 清下载的文件
        DataCleanManager.deleteFolderFile(DownloadManager.getInstance(DoorApplication.getInstance()).getRootDir(),false);
        // 重置语言到默认包
        LanguageManager.getInstance().resetGlobalLanguageData();
        // 删除 external 目录下的语言文件
        DataCleanManager.deleteFile(DoorApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "language.json");
    }

    /**
     * 清空缓存的离线数据
     */
    public void clearOfflineData() {
        // 清sp中离线数据
        mSharedPreferenceHelper.clearFacePassData();
    }

    /**
     * Inner, non-static class so that it can reach the outer mSharedPreferenceHelper. Any schema
     * version change, up or down, loses every local table.
     */
    public class DevOpenHelper extends DaoMaster.DevOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Drops and recreates every table, then clears the face-pass preferences and asks
         * FacePassManager to delete its database, so the face-pass state matches the emptied
         * tables.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            LogUtils.d("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop all tables in db
            DaoMaster.dropAllTables(db, true);
            // create new tables in db
            onCreate(db);
            // 更新了DB表 需要清掉face pass的数据
            mSharedPreferenceHelper.clearFacePassData();
            FacePassManager.getInstance(DoorApplication.getInstance()).sendMsgToDeleteFacePassDB();

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.d("greenDAO", "Downgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Wraps the raw SQLiteDatabase because the DaoMaster drop and create calls take a
            // greenDAO Database. The face-pass preferences are cleared here before the tables,
            // whereas the upgrade path clears them after.
            StandardDatabase standardDatabase = new StandardDatabase(db);
            mSharedPreferenceHelper.clearFacePassData();
            // Drop all tables in db
            DaoMaster.dropAllTables(standardDatabase, true);
            // create new tables in db
            onCreate(standardDatabase);
            FacePassManager.getInstance(DoorApplication.getInstance()).sendMsgToDeleteFacePassDB();
        }
    }

}
