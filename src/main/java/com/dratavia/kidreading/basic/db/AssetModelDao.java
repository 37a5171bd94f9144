/*
 * Maps AssetModel to the ASSET_MODEL table, keyed by the src string rather than a rowid. Because
 * the key is the entity's own text, insertion assigns none, and updateKeyAfterInsert just returns
 * src. bindValues binds src, md5, size and priority by position and leaves null fields unbound.
 * readEntity rebuilds an AssetModel through its four-argument constructor from the same positions.
 * costTime and retry have no column and come back as 0.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ASSET_MODEL".
*/
public class AssetModelDao extends AbstractDao<AssetModel, String> {

    public static final String TABLENAME = "ASSET_MODEL";

    /**
     * Properties of entity AssetModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * src is the primary key (fourth argument true) at position 0; these positions must match
         * the column order in createTable.
         */
        public final static Property Src = new Property(0, String.class, "src", true, "SRC");
        public final static Property Md5 = new Property(1, String.class, "md5", false, "MD5");
        public final static Property Size = new Property(2, long.class, "size", false, "SIZE");
        public final static Property Priority = new Property(3, Integer.class, "priority", false, "PRIORITY");
    }


    public AssetModelDao(DaoConfig config) {
        super(config);
    }
    
    public AssetModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SRC is TEXT PRIMARY KEY NOT NULL, so inserting an entity with a null src fails, and so
        // does a second plain insert with the same src unless insertOrReplace is used.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_MODEL\" (" + //
                "\"SRC\" TEXT PRIMARY KEY NOT NULL ," + // 0: src
                "\"MD5\" TEXT," + // 1: md5
                "\"SIZE\" INTEGER NOT NULL ," + // 2: size
                "\"PRIORITY\" INTEGER);"); // 3: priority
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetModel entity) {
        // Clearing first keeps a reused statement from carrying a previous entity's md5 or
        // priority into a row where that field is null.
        stmt.clearBindings();
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(1, src);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        stmt.bindLong(3, entity.getSize());
 
        // A null priority is left unbound and stored as NULL.
        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(4, priority);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetModel entity) {
        stmt.clearBindings();
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(1, src);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
        stmt.bindLong(3, entity.getSize());
 
        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(4, priority);
        }
    }

    @Override
    protected final String updateKeyAfterInsert(AssetModel entity, long rowId) {
        // No rowid is copied back, since the key is already in the entity.
        return entity.getSrc();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AssetModel entity) {
        if(entity != null) {
            return entity.getSrc();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AssetModel entity) {
        // An entity with a null src has no key and cannot be updated or deleted by key.
        return entity.getSrc() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public AssetModel readEntity(Cursor cursor, int offset) {
        AssetModel entity = new AssetModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // src
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // md5
            cursor.getLong(offset + 2), // size
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // priority
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AssetModel entity, int offset) {
        entity.setSrc(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // SIZE is read without a null check, since the column is NOT NULL.
        entity.setSize(cursor.getLong(offset + 2));
        entity.setPriority(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
