/*
 * Maps SearchNewsHistory objects to SEARCH_NEWS_HISTORY rows, keyed by the keywords string itself,
 * with an optional integer date. Properties, createTable, bindValues and readEntity share one
 * order. Keywords sits at index 0 and is bound as parameter 1; date sits at index 1 and is bound
 * as parameter 2.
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
 * DAO for table "SEARCH_NEWS_HISTORY".
*/
public class SearchNewsHistoryDao extends AbstractDao<SearchNewsHistory, String> {

    public static final String TABLENAME = "SEARCH_NEWS_HISTORY";

    /**
     * Properties of entity SearchNewsHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Keywords is the primary key, so a repeated search string maps to the existing row. A
         * plain insert of the same keywords violates the key, and insertOrReplace overwrites its
         * date. Matching is exact, so keywords that differ only in case or spacing are separate
         * rows.
         */
        public final static Property Keywords = new Property(0, String.class, "keywords", true, "KEYWORDS");
        public final static Property Date = new Property(1, Long.class, "date", false, "DATE");
    }


    public SearchNewsHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchNewsHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so calling it when the table already exists does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_NEWS_HISTORY\" (" + //
                "\"KEYWORDS\" TEXT PRIMARY KEY NOT NULL ," + // 0: keywords
                "\"DATE\" INTEGER);"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_NEWS_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchNewsHistory entity) {
        // Clearing first makes a null date store NULL rather than a stale value. Keywords must be
        // non-null because the column is NOT NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getKeywords());
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.longValue());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchNewsHistory entity) {
        // Same binding for the platform statement type; keep both overloads in step.
        stmt.clearBindings();
        stmt.bindString(1, entity.getKeywords());
 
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
    public SearchNewsHistory readEntity(Cursor cursor, int offset) {
        // The NULL check on date keeps a missing date null, since getLong would give 0.
        SearchNewsHistory entity = new SearchNewsHistory( //
            cursor.getString(offset + 0), // keywords
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchNewsHistory entity, int offset) {
        // Refreshes an existing entity in place, with the same columns and null rule.
        entity.setKeywords(cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SearchNewsHistory entity, long rowId) {
        // The keywords are the key, so the insert's rowId is not used.
        return entity.getKeywords();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SearchNewsHistory entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getKeywords();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SearchNewsHistory entity) {
        // Throws on every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
