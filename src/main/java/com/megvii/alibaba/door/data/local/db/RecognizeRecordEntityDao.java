/*
 * Stores RecognizeRecordEntity objects as rows of a sixteen-column SQLite table keyed by the
 * record's timestamp, which is held in the _id column. createTable and dropTable manage the table
 * and a unique index on _id. bindValues writes fields into parameters 1 to 16 in Properties order.
 * readEntity and readKey read them back from cursor columns offset+0 to offset+15. Four text
 * fields may be null; every numeric field is a NOT NULL primitive that is always written and read
 * as a number.
 */
package com.megvii.alibaba.door.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.megvii.alibaba.door.data.local.entity.RecognizeRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECOGNIZE_RECORD_ENTITY".
*/
public class RecognizeRecordEntityDao extends AbstractDao<RecognizeRecordEntity, Long> {

    public static final String TABLENAME = "RECOGNIZE_RECORD_ENTITY";

    /**
     * Properties of entity RecognizeRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Timestamp is the primary key, stored in _id. Ordinal n is cursor column offset+n and
         * bind parameter n+1, so reordering here means changing createTable, both bindValues
         * methods and both readEntity methods together.
         */
        public final static Property Timestamp = new Property(0, long.class, "timestamp", true, "_id");
        public final static Property ScreenToken = new Property(1, String.class, "screenToken", false, "SCREEN_TOKEN");
        public final static Property PhotoBase64 = new Property(2, String.class, "photoBase64", false, "PHOTO_BASE64");
        public final static Property SubjectId = new Property(3, long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property Group = new Property(6, int.class, "group", false, "GROUP");
        public final static Property ShortGroup = new Property(7, int.class, "shortGroup", false, "SHORT_GROUP");
        public final static Property Quality = new Property(8, float.class, "quality", false, "QUALITY");
        public final static Property Confidence = new Property(9, float.class, "confidence", false, "CONFIDENCE");
        public final static Property EventType = new Property(10, int.class, "eventType", false, "EVENT_TYPE");
        public final static Property PhotoMd5 = new Property(11, String.class, "photoMd5", false, "PHOTO_MD5");
        public final static Property SubjectPhotoId = new Property(12, long.class, "subjectPhotoId", false, "SUBJECT_PHOTO_ID");
        public final static Property FaceToken = new Property(13, String.class, "faceToken", false, "FACE_TOKEN");
        public final static Property IsFmpError = new Property(14, int.class, "isFmpError", false, "IS_FMP_ERROR");
        public final static Property FmpScore = new Property(15, float.class, "fmpScore", false, "FMP_SCORE");
    }


    public RecognizeRecordEntityDao(DaoConfig config) {
        super(config);
    }
    
    public RecognizeRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so each row's timestamp
        // must be unique. The following unique index on _id uses the same IF NOT EXISTS prefix as
        // the table, so a repeated call with ifNotExists true skips both.
        db.execSQL("CREATE TABLE " + constraint + "\"RECOGNIZE_RECORD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: timestamp
                "\"SCREEN_TOKEN\" TEXT," + // 1: screenToken
                "\"PHOTO_BASE64\" TEXT," + // 2: photoBase64
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 3: subjectId
                "\"AGE\" INTEGER NOT NULL ," + // 4: age
                "\"GENDER\" INTEGER NOT NULL ," + // 5: gender
                "\"GROUP\" INTEGER NOT NULL ," + // 6: group
                "\"SHORT_GROUP\" INTEGER NOT NULL ," + // 7: shortGroup
                "\"QUALITY\" REAL NOT NULL ," + // 8: quality
                "\"CONFIDENCE\" REAL NOT NULL ," + // 9: confidence
                "\"EVENT_TYPE\" INTEGER NOT NULL ," + // 10: eventType
                "\"PHOTO_MD5\" TEXT," + // 11: photoMd5
                "\"SUBJECT_PHOTO_ID\" INTEGER NOT NULL ," + // 12: subjectPhotoId
                "\"FACE_TOKEN\" TEXT," + // 13: faceToken
                "\"IS_FMP_ERROR\" INTEGER NOT NULL ," + // 14: isFmpError
                "\"FMP_SCORE\" REAL NOT NULL );"); // 15: fmpScore
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RECOGNIZE_RECORD_ENTITY__id ON \"RECOGNIZE_RECORD_ENTITY\"" +
                " (\"_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; SQLite removes its indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECOGNIZE_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecognizeRecordEntity entity) {
        // Clearing first means any of the four nullable strings that is null here stays unbound
        // and is stored as NULL, rather than keeping a value bound for an earlier entity.
        stmt.clearBindings();
        // The timestamp is bound explicitly, so the inserted row's rowid equals it instead of
        // being chosen by SQLite.
        stmt.bindLong(1, entity.getTimestamp());
 
        String screenToken = entity.getScreenToken();
        if (screenToken != null) {
            stmt.bindString(2, screenToken);
        }
 
        String photoBase64 = entity.getPhotoBase64();
        if (photoBase64 != null) {
            stmt.bindString(3, photoBase64);
        }
        stmt.bindLong(4, entity.getSubjectId());
        // int fields widen to long for binding, and getInt narrows them back without loss.
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        stmt.bindLong(7, entity.getGroup());
        stmt.bindLong(8, entity.getShortGroup());
        // Floats widen to double for the REAL column and getFloat narrows them back; for example,
        // 0.95f is stored as 0.949999988079071 and read back as 0.95f.
        stmt.bindDouble(9, entity.getQuality());
        stmt.bindDouble(10, entity.getConfidence());
        stmt.bindLong(11, entity.getEventType());
 
        String photoMd5 = entity.getPhotoMd5();
        if (photoMd5 != null) {
            stmt.bindString(12, photoMd5);
        }
        stmt.bindLong(13, entity.getSubjectPhotoId());
 
        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(14, faceToken);
        }
        stmt.bindLong(15, entity.getIsFmpError());
        stmt.bindDouble(16, entity.getFmpScore());
    }

    /**
     * This mirrors the DatabaseStatement version for Android's own statement type; both must bind
     * the same values at the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecognizeRecordEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTimestamp());
 
        String screenToken = entity.getScreenToken();
        if (screenToken != null) {
            stmt.bindString(2, screenToken);
        }
 
        String photoBase64 = entity.getPhotoBase64();
        if (photoBase64 != null) {
            stmt.bindString(3, photoBase64);
        }
        stmt.bindLong(4, entity.getSubjectId());
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        stmt.bindLong(7, entity.getGroup());
        stmt.bindLong(8, entity.getShortGroup());
        stmt.bindDouble(9, entity.getQuality());
        stmt.bindDouble(10, entity.getConfidence());
        stmt.bindLong(11, entity.getEventType());
 
        String photoMd5 = entity.getPhotoMd5();
        if (photoMd5 != null) {
            stmt.bindString(12, photoMd5);
        }
        stmt.bindLong(13, entity.getSubjectPhotoId());
 
        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(14, faceToken);
        }
        stmt.bindLong(15, entity.getIsFmpError());
        stmt.bindDouble(16, entity.getFmpScore());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so no null check is needed and the boxed result is never
        // null.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public RecognizeRecordEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order; only
        // the four text columns need isNull checks, because every numeric column is NOT NULL.
        RecognizeRecordEntity entity = new RecognizeRecordEntity(
            cursor.getLong(offset + 0), // timestamp
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screenToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // photoBase64
            cursor.getLong(offset + 3), // subjectId
            cursor.getInt(offset + 4), // age
            cursor.getInt(offset + 5), // gender
            cursor.getInt(offset + 6), // group
            cursor.getInt(offset + 7), // shortGroup
            cursor.getFloat(offset + 8), // quality
            cursor.getFloat(offset + 9), // confidence
            cursor.getInt(offset + 10), // eventType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photoMd5
            cursor.getLong(offset + 12), // subjectPhotoId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // faceToken
            cursor.getInt(offset + 14), // isFmpError
            cursor.getFloat(offset + 15) // fmpScore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecognizeRecordEntity entity, int offset) {
        // This overwrites all sixteen fields of an existing instance in place instead of
        // allocating a new one, so callers holding that instance see the database values.
        entity.setTimestamp(cursor.getLong(offset + 0));
        entity.setScreenToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhotoBase64(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.getLong(offset + 3));
        entity.setAge(cursor.getInt(offset + 4));
        entity.setGender(cursor.getInt(offset + 5));
        entity.setGroup(cursor.getInt(offset + 6));
        entity.setShortGroup(cursor.getInt(offset + 7));
        entity.setQuality(cursor.getFloat(offset + 8));
        entity.setConfidence(cursor.getFloat(offset + 9));
        entity.setEventType(cursor.getInt(offset + 10));
        entity.setPhotoMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSubjectPhotoId(cursor.getLong(offset + 12));
        entity.setFaceToken(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsFmpError(cursor.getInt(offset + 14));
        entity.setFmpScore(cursor.getFloat(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecognizeRecordEntity entity, long rowId) {
        // Because the bound timestamp becomes the rowid, rowId equals it; inserting timestamp 1234
        // yields rowId 1234, and writing it back leaves the field unchanged.
        entity.setTimestamp(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecognizeRecordEntity entity) {
        // A null entity yields null; otherwise the primitive timestamp is boxed, so a real
        // entity's key is never null.
        if(entity != null) {
            return entity.getTimestamp();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecognizeRecordEntity entity) {
        // Any call asking whether a record has a key throws UnsupportedOperationException; use
        // getKey to read the key instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
