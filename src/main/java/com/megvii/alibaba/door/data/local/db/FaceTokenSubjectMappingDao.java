/*
 * Maps FaceTokenSubjectMapping objects to a two-column SQLite table keyed by the face token text,
 * with the subject id as a required integer. The static createTable and dropTable build and remove
 * the table. bindValues writes an entity into statement parameters 1 and 2, and readEntity and
 * readKey read the same columns back from a cursor at a given offset. The face token is the
 * entity's identity throughout.
 */
package com.megvii.alibaba.door.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.megvii.alibaba.door.data.bean.FaceTokenSubjectMapping;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FACE_TOKEN_SUBJECT_MAPPING".
*/
public class FaceTokenSubjectMappingDao extends AbstractDao<FaceTokenSubjectMapping, String> {

    public static final String TABLENAME = "FACE_TOKEN_SUBJECT_MAPPING";

    /**
     * Properties of entity FaceTokenSubjectMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor position relative to offset; the bind parameter is
         * the ordinal plus one.
         */
        public final static Property FaceToken = new Property(0, String.class, "faceToken", true, "FACE_TOKEN");
        public final static Property SubjectId = new Property(1, long.class, "subjectId", false, "SUBJECT_ID");
    }


    public FaceTokenSubjectMappingDao(DaoConfig config) {
        super(config);
    }
    
    public FaceTokenSubjectMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table on a database that already has it does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_TOKEN_SUBJECT_MAPPING\" (" +
                "\"FACE_TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 0: faceToken
                "\"SUBJECT_ID\" INTEGER NOT NULL );"); // 1: subjectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_TOKEN_SUBJECT_MAPPING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceTokenSubjectMapping entity) {
        // Clearing first keeps a value bound for the previous entity from leaking into this one; a
        // null faceToken is then stored as NULL, which the NOT NULL primary key rejects.
        stmt.clearBindings();
 
        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(1, faceToken);
        }
        stmt.bindLong(2, entity.getSubjectId());
    }

    /**
     * This does the same binding as the DatabaseStatement version for Android's statement type;
     * the two must stay in step with each other and with the column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceTokenSubjectMapping entity) {
        stmt.clearBindings();
 
        String faceToken = entity.getFaceToken();
        if (faceToken != null) {
            stmt.bindString(1, faceToken);
        }
        stmt.bindLong(2, entity.getSubjectId());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in column offset+0, returned as null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public FaceTokenSubjectMapping readEntity(Cursor cursor, int offset) {
        FaceTokenSubjectMapping entity = new FaceTokenSubjectMapping(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // faceToken
            cursor.getLong(offset + 1) // subjectId
        );
        return entity;
    }
     
    /**
     * This overwrites both fields of an existing instance in place rather than creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, FaceTokenSubjectMapping entity, int offset) {
        entity.setFaceToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubjectId(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(FaceTokenSubjectMapping entity, long rowId) {
        return entity.getFaceToken();
    }
    
    @Override
    public String getKey(FaceTokenSubjectMapping entity) {
        if(entity != null) {
            return entity.getFaceToken();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FaceTokenSubjectMapping entity) {
        // This is true only when faceToken is set; unlike getKey, it dereferences the entity
        // without a null check.
        return entity.getFaceToken() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
