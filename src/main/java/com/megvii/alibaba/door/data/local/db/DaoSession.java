/*
 * Builds one session over a greenDAO database that owns four DAOs: face-token mappings, subjects,
 * downloads and recognition records. The constructor copies each shared DaoConfig and gives the
 * copy an identity scope of the requested type. It then builds the DAO on that copy and registers
 * it by entity class. clear() empties those four caches.
 */
package com.megvii.alibaba.door.data.local.db;

import com.megvii.alibaba.door.data.bean.FaceTokenSubjectMapping;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.local.entity.DownloadEntity;
import com.megvii.alibaba.door.data.local.entity.RecognizeRecordEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the DAO configurations; each one holds this session's
     * identity scope, the entity cache that clear() empties.
     */
    private final DaoConfig faceTokenSubjectMappingDaoConfig;
    private final DaoConfig subjectDaoConfig;
    private final DaoConfig downloadEntityDaoConfig;
    private final DaoConfig recognizeRecordEntityDaoConfig;

    private final FaceTokenSubjectMappingDao faceTokenSubjectMappingDao;
    private final SubjectDao subjectDao;
    private final DownloadEntityDao downloadEntityDao;
    private final RecognizeRecordEntityDao recognizeRecordEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its scope is set, so sessions sharing daoConfigMap keep
        // separate caches; a DAO class missing from the map makes get() return null and clone()
        // throw NullPointerException.
        faceTokenSubjectMappingDaoConfig = daoConfigMap.get(FaceTokenSubjectMappingDao.class).clone();
        faceTokenSubjectMappingDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(SubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        downloadEntityDaoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityDaoConfig.initIdentityScope(type);

        recognizeRecordEntityDaoConfig = daoConfigMap.get(RecognizeRecordEntityDao.class).clone();
        recognizeRecordEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO takes
        // its config at construction.
        faceTokenSubjectMappingDao = new FaceTokenSubjectMappingDao(faceTokenSubjectMappingDaoConfig, this);
        subjectDao = new SubjectDao(subjectDaoConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityDaoConfig, this);
        recognizeRecordEntityDao = new RecognizeRecordEntityDao(recognizeRecordEntityDaoConfig, this);

        // Registration keys each DAO by entity class, so the session's generic methods that take
        // an entity object can find the matching DAO.
        registerDao(FaceTokenSubjectMapping.class, faceTokenSubjectMappingDao);
        registerDao(Subject.class, subjectDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
        registerDao(RecognizeRecordEntity.class, recognizeRecordEntityDao);
    }

    /**
     * Drops the cached entity instances for all four tables; later loads build fresh objects from
     * the database, while objects already handed out stay as they are.
     */
    public void clear() {
        faceTokenSubjectMappingDaoConfig.clearIdentityScope();
        subjectDaoConfig.clearIdentityScope();
        downloadEntityDaoConfig.clearIdentityScope();
        recognizeRecordEntityDaoConfig.clearIdentityScope();
    }

    public FaceTokenSubjectMappingDao getFaceTokenSubjectMappingDao() {
        return faceTokenSubjectMappingDao;
    }

    public SubjectDao getSubjectDao() {
        return subjectDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

    public RecognizeRecordEntityDao getRecognizeRecordEntityDao() {
        return recognizeRecordEntityDao;
    }

}
