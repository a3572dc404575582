/*
 * Maps ReadRecord objects to READ_RECORD rows, with newsId as the text primary key and date as an
 * optional integer. Properties, createTable, bindValues and readEntity share one column order.
 * newsId sits at index 0 and is bound as parameter 1; date sits at index 1 and is bound as
 * parameter 2.
 */
package com.elsaria.minerva.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "READ_RECORD".
*/
public class ReadRecordDao extends AbstractDao<ReadRecord, String> {

    public static final String TABLENAME = "READ_RECORD";

    /**
     * Properties of entity ReadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Because newsId is the primary key, the table holds at most one row per news id. A plain
         * insert of an existing id violates the key, while insertOrReplace overwrites its date.
         */
        public final static Property NewsId = new Property(0, String.class, "newsId", true, "NEWS_ID");
        public final static Property Date = new Property(1, Long.class, "date", false, "DATE");
    }


    public ReadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ReadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so creating the table twice does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"READ_RECORD\" (" + //
                "\"NEWS_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: newsId
                "\"DATE\" INTEGER);"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadRecord entity) {
        // Clearing first makes a null date store NULL instead of a date left from an earlier bind.
        // newsId must be non-null, since its column is NOT NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getNewsId());
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.longValue());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadRecord entity) {
        // Same binding for the platform statement type; keep both overloads in step.
        stmt.clearBindings();
        stmt.bindString(1, entity.getNewsId());
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ReadRecord readEntity(Cursor cursor, int offset) {
        // Date is tested for NULL first because getLong would return 0 for it.
        ReadRecord entity = new ReadRecord( //
            cursor.getString(offset + 0), // newsId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReadRecord entity, int offset) {
        // Refreshes an existing record in place, with the same order and null rule.
        entity.setNewsId(cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ReadRecord entity, long rowId) {
        // The news id is the key, so the insert's rowId is ignored.
        return entity.getNewsId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ReadRecord entity) {
        // A null record has a null key.
        if(entity != null) {
            return entity.getNewsId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ReadRecord entity) {
        // Throws on every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
