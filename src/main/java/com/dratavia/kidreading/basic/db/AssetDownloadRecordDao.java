/*
 * Maps AssetDownloadRecord entities to the ASSET_DOWNLOAD_RECORD table for greenDAO's AbstractDao.
 * The row id is an autoincrement Long key, so an entity inserted with a null id gets its key from
 * SQLite, and updateKeyAfterInsert writes that key back. bindValues fills insert and update
 * statements by column position. The readEntity methods read the same positions back from a cursor
 * at an offset. The column order in Properties, createTable, bindValues and readEntity is the same
 * and must stay so.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ASSET_DOWNLOAD_RECORD".
*/
public class AssetDownloadRecordDao extends AbstractDao<AssetDownloadRecord, Long> {

    public static final String TABLENAME = "ASSET_DOWNLOAD_RECORD";

    /**
     * Properties of entity AssetDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and column _id mark the primary key; the ordinals give the positions that
         * bindValues and readEntity use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AssetIdentity = new Property(1, String.class, "assetIdentity", false, "ASSET_IDENTITY");
        public final static Property StartIndex = new Property(2, long.class, "startIndex", false, "START_INDEX");
    }


    public AssetDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AssetDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only START_INDEX is NOT NULL, matching readEntity, which null-checks just the first two
        // columns.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ASSET_IDENTITY\" TEXT," + // 1: assetIdentity
                "\"START_INDEX\" INTEGER NOT NULL );"); // 2: startIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetDownloadRecord entity) {
        // Clearing first matters because null fields skip their bind; without it, a reused
        // statement would keep the previous entity's value, such as its old identity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which lets SQLite assign the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String assetIdentity = entity.getAssetIdentity();
        if (assetIdentity != null) {
            stmt.bindString(2, assetIdentity);
        }
        stmt.bindLong(3, entity.getStartIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetDownloadRecord entity) {
        // Same binding as the DatabaseStatement overload, for greenDAO's path that uses a raw
        // SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String assetIdentity = entity.getAssetIdentity();
        if (assetIdentity != null) {
            stmt.bindString(2, assetIdentity);
        }
        stmt.bindLong(3, entity.getStartIndex());
    }

    @Override
    protected final Long updateKeyAfterInsert(AssetDownloadRecord entity, long rowId) {
        // Copies SQLite's new rowid into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AssetDownloadRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AssetDownloadRecord entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public AssetDownloadRecord readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset, so the same code works when this entity's columns
        // follow others in a joined cursor.
        AssetDownloadRecord entity = new AssetDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetIdentity
            cursor.getLong(offset + 2) // startIndex
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AssetDownloadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetIdentity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No null check here, because the column is NOT NULL.
        entity.setStartIndex(cursor.getLong(offset + 2));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
