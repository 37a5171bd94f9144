/*
 * Maps ManifestRecord objects to rows of a four-column table keyed by URL text, for greenDAO's
 * generic insert, update, load and query code. Writes go through bindValues, which places the
 * entity's fields into statement parameters 1 to 4. Reads go through readEntity and readKey, which
 * take columns from the cursor in the same order, starting at an offset. Because the key is the
 * URL rather than the SQLite row id, an entity's key is its URL both before and after insert.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.ManifestRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MANIFEST_RECORD".
*/
public class ManifestRecordDao extends AbstractDao<ManifestRecord, String> {

    public static final String TABLENAME = "MANIFEST_RECORD";

    /**
     * Properties of entity ManifestRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal matches the column order in createTable and the offsets used by
         * readEntity.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property InsertTime = new Property(1, long.class, "insertTime", false, "INSERT_TIME");
        public final static Property HitCount = new Property(2, int.class, "hitCount", false, "HIT_COUNT");
        public final static Property LastUpdateTime = new Property(3, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
    }


    public ManifestRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ManifestRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, so
        // repeated calls do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MANIFEST_RECORD\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"INSERT_TIME\" INTEGER NOT NULL ," + // 1: insertTime
                "\"HIT_COUNT\" INTEGER NOT NULL ," + // 2: hitCount
                "\"LAST_UPDATE_TIME\" INTEGER NOT NULL );"); // 3: lastUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANIFEST_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ManifestRecord entity) {
        // The statement is reused, so clearing comes first: a null URL then leaves parameter 1
        // unbound, and it goes in as NULL rather than as the previous entity's URL, which the NOT
        // NULL key rejects. Parameter indexes are 1-based, one above the Property ordinals.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getInsertTime());
        // hitCount is an int widened to long for binding; readEntity reads it back with getInt.
        stmt.bindLong(3, entity.getHitCount());
        stmt.bindLong(4, entity.getLastUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ManifestRecord entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getInsertTime());
        stmt.bindLong(3, entity.getHitCount());
        stmt.bindLong(4, entity.getLastUpdateTime());
    }

    @Override
    protected final String updateKeyAfterInsert(ManifestRecord entity, long rowId) {
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ManifestRecord entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ManifestRecord entity) {
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public ManifestRecord readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so column offset+i holds
        // Property ordinal i. Only the URL is checked for null.
        ManifestRecord entity = new ManifestRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.getLong(offset + 1), // insertTime
            cursor.getInt(offset + 2), // hitCount
            cursor.getLong(offset + 3) // lastUpdateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ManifestRecord entity, int offset) {
        // Fills an existing object in place, used to refresh an entity already held in memory.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setInsertTime(cursor.getLong(offset + 1));
        entity.setHitCount(cursor.getInt(offset + 2));
        entity.setLastUpdateTime(cursor.getLong(offset + 3));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
