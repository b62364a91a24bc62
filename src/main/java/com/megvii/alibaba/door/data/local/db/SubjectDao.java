/*
 * Maps Subject to the SUBJECT table, whose primary key _id is the subject's numeric id.
 * Properties, createTable, the two bindValues overloads and the readEntity pair all use the same
 * eight-column order. The bind index is ordinal plus one, and the cursor column is offset plus
 * ordinal. Only the scalar fields and the comma-joined subjectGroup string are stored; the face
 * token and group lists are neither written nor read here.
 */
package com.megvii.alibaba.door.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.megvii.alibaba.door.data.bean.Subject;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBJECT".
*/
public class SubjectDao extends AbstractDao<Subject, Long> {

    public static final String TABLENAME = "SUBJECT";

    /**
     * Properties of entity Subject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * subjectId is a primitive long mapped to _id, so every Subject carries a key, which is 0
         * when unset.
         */
        public final static Property SubjectId = new Property(0, long.class, "subjectId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property CardNumWiegand = new Property(3, String.class, "cardNumWiegand", false, "CARD_NUM_WIEGAND");
        public final static Property SubjectType = new Property(4, int.class, "subjectType", false, "SUBJECT_TYPE");
        public final static Property StartTime = new Property(5, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(6, long.class, "endTime", false, "END_TIME");
        public final static Property SubjectGroup = new Property(7, String.class, "subjectGroup", false, "SUBJECT_GROUP");
    }


    public SubjectDao(DaoConfig config) {
        super(config);
    }
    
    public SubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so the subject id is the row number
        // itself.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBJECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: subjectId
                "\"NAME\" TEXT," + // 1: name
                "\"AVATAR\" TEXT," + // 2: avatar
                "\"CARD_NUM_WIEGAND\" TEXT," + // 3: cardNumWiegand
                "\"SUBJECT_TYPE\" INTEGER NOT NULL ," + // 4: subjectType
                "\"START_TIME\" INTEGER NOT NULL ," + // 5: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 6: endTime
                "\"SUBJECT_GROUP\" TEXT);"); // 7: subjectGroup
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Subject entity) {
        stmt.clearBindings();
        // The id is always bound, so a new Subject with id 0 is stored as row 0 rather than given
        // a fresh number; a plain insert of an id already present fails on the key constraint.
        stmt.bindLong(1, entity.getSubjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String cardNumWiegand = entity.getCardNumWiegand();
        if (cardNumWiegand != null) {
            stmt.bindString(4, cardNumWiegand);
        }
        stmt.bindLong(5, entity.getSubjectType());
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getEndTime());
 
        String subjectGroup = entity.getSubjectGroup();
        if (subjectGroup != null) {
            // Only the joined string is written, so a group list changed since subjectGroup was
            // last joined is stored with its old text.
            stmt.bindString(8, subjectGroup);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Subject entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSubjectId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String cardNumWiegand = entity.getCardNumWiegand();
        if (cardNumWiegand != null) {
            stmt.bindString(4, cardNumWiegand);
        }
        stmt.bindLong(5, entity.getSubjectType());
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getEndTime());
 
        String subjectGroup = entity.getSubjectGroup();
        if (subjectGroup != null) {
            stmt.bindString(8, subjectGroup);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without a null check.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Subject readEntity(Cursor cursor, int offset) {
        // The result has faceTokens and the group list null, so getSubjectGroupOfStringList
        // returns null until the group string is split again.
        Subject entity = new Subject(
            cursor.getLong(offset + 0), // subjectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cardNumWiegand
            cursor.getInt(offset + 4), // subjectType
            cursor.getLong(offset + 5), // startTime
            cursor.getLong(offset + 6), // endTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // subjectGroup
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Subject entity, int offset) {
        // Overwrites every column-backed field of an existing object; the list fields keep
        // whatever they held.
        entity.setSubjectId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCardNumWiegand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubjectType(cursor.getInt(offset + 4));
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setEndTime(cursor.getLong(offset + 6));
        entity.setSubjectGroup(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Subject entity, long rowId) {
        // rowId equals the bound _id because _id is the rowid; writing it back keeps the object
        // and the row in step.
        entity.setSubjectId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Subject entity) {
        if(entity != null) {
            // Autoboxes the id, so a non-null Subject always yields a non-null key.
            return entity.getSubjectId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Subject entity) {
        // A primitive key can't signal that no key is present, so any path that asks hasKey, such
        // as save, ends in this exception; insert, update and insertOrReplace don't use it.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
