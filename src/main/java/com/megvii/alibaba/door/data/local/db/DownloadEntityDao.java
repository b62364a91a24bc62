/*
 * Maps DownloadEntity to the DOWNLOAD_ENTITY table with a text primary key. Properties fixes each
 * field's ordinal and column name, and createTable lays the columns out in that order. The two
 * bindValues overloads write fields at ordinal plus one, and readKey and the readEntity pair read
 * them back at offset plus ordinal. All of these must keep the same order, or values land in the
 * wrong column.
 */
package com.megvii.alibaba.door.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.megvii.alibaba.door.data.local.entity.DownloadEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_ENTITY".
*/
public class DownloadEntityDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /**
     * Properties of entity DownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the field's position in the table and in the cursor, and true marks
         * downloadId as the primary key.
         */
        public final static Property DownloadId = new Property(0, String.class, "downloadId", true, "DOWNLOAD_ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property SavePath = new Property(2, String.class, "savePath", false, "SAVE_PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property DownloadStatus = new Property(4, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property TotalSize = new Property(5, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property DownloadSize = new Property(6, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property ForeignKey = new Property(7, String.class, "foreignKey", false, "FOREIGN_KEY");
    }


    public DownloadEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals; the three numeric columns are NOT
        // NULL, while the text ones accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTITY\" (" +
                "\"DOWNLOAD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: downloadId
                "\"URL\" TEXT," + // 1: url
                "\"SAVE_PATH\" TEXT," + // 2: savePath
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 4: downloadStatus
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 5: totalSize
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 6: downloadSize
                "\"FOREIGN_KEY\" TEXT);"); // 7: foreignKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadEntity entity) {
        // Clears values left from the previous entity bound to this reused statement; a field
        // skipped below then stays NULL instead of keeping an old value.
        stmt.clearBindings();
 
        String downloadId = entity.getDownloadId();
        if (downloadId != null) {
            // Bind indexes are one-based, so ordinal 0 goes to index 1.
            stmt.bindString(1, downloadId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(3, savePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        // Primitive fields are always bound, matching their NOT NULL columns; an entity whose
        // sizes were never set stores 0.
        stmt.bindLong(5, entity.getDownloadStatus());
        stmt.bindLong(6, entity.getTotalSize());
        stmt.bindLong(7, entity.getDownloadSize());
 
        String foreignKey = entity.getForeignKey();
        if (foreignKey != null) {
            stmt.bindString(8, foreignKey);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; both overloads have to stay in step when a
     * column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        stmt.clearBindings();
 
        String downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindString(1, downloadId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(3, savePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        stmt.bindLong(5, entity.getDownloadStatus());
        stmt.bindLong(6, entity.getTotalSize());
        stmt.bindLong(7, entity.getDownloadSize());
 
        String foreignKey = entity.getForeignKey();
        if (foreignKey != null) {
            stmt.bindString(8, foreignKey);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so a cursor holding other
        // columns first still reads correctly; with offset 3, for example, url is read from column
        // 4.
        DownloadEntity entity = new DownloadEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // downloadId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // savePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.getInt(offset + 4), // downloadStatus
            cursor.getLong(offset + 5), // totalSize
            cursor.getLong(offset + 6), // downloadSize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // foreignKey
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // path above.
        entity.setDownloadId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSavePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadStatus(cursor.getInt(offset + 4));
        entity.setTotalSize(cursor.getLong(offset + 5));
        entity.setDownloadSize(cursor.getLong(offset + 6));
        entity.setForeignKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // rowId is ignored, because the key is the text downloadId set before insert, not SQLite's
        // row number.
        return entity.getDownloadId();
    }
    
    @Override
    public String getKey(DownloadEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDownloadId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadEntity entity) {
        // A download whose downloadId is null counts as having no key.
        return entity.getDownloadId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets stored downloads be updated and refreshed.
        return true;
    }
    
}
