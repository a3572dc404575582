/*
 * Maps VoteResult objects to rows of the VOTE_RESULT table for greenDAO, keyed by the entity's own
 * String id. Properties gives each column an ordinal. bindValues writes an entity into a
 * statement's 1-based parameters at ordinal plus one, and readKey and readEntity read the same
 * ordinals from a cursor, counted from offset. createTable and dropTable issue the DDL for the
 * table. Because the key is the text id and not the SQLite rowid, an insert never changes the key.
 */
package com.elsaria.minerva.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VoteResultDao extends AbstractDao<VoteResult, String> {

    public static final String TABLENAME = "VOTE_RESULT";

    /**
     * Each ordinal must match both the cursor offset used in readEntity and the bind index minus
     * one, so reordering a column means changing all three places.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
        public final static Property Choices = new Property(2, String.class, "choices", false, "CHOICES");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property SubmitTime = new Property(4, Long.class, "submitTime", false, "SUBMIT_TIME");
    }


    public VoteResultDao(DaoConfig config) {
        super(config);
    }

    public VoteResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOTE_RESULT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"DATA\" TEXT," + // 1: data
                "\"CHOICES\" TEXT," + // 2: choices
                "\"TYPE\" TEXT," + // 3: type
                "\"SUBMIT_TIME\" INTEGER);"); // 4: submitTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOTE_RESULT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VoteResult entity) {
        // Clearing first means a null field leaves its parameter unbound, which stores SQL NULL,
        // instead of keeping a value from the previous entity when the statement is reused.
        stmt.clearBindings();
 
        // The id is bound with no null check; Android's bindString rejects null, so an entity
        // needs a non-null id before it is written.
        stmt.bindString(1, entity.getId());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
 
        String choices = entity.getChoices();
        if (choices != null) {
            stmt.bindString(3, choices);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Long submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindLong(5, submitTime);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoteResult entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android statement; the two
        // must stay in step.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
 
        String choices = entity.getChoices();
        if (choices != null) {
            stmt.bindString(3, choices);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Long submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindLong(5, submitTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // ID is declared NOT NULL, so this column always holds a value.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoteResult readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong on a NULL column
        // would not give null; a NULL SUBMIT_TIME therefore comes back as a null Long.
        VoteResult entity = new VoteResult( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // choices
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // submitTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoteResult entity, int offset) {
        // Refills an existing object in place from the same columns, for callers that reuse an
        // entity.
        entity.setId(cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChoices(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubmitTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VoteResult entity, long rowId) {
        // rowId is ignored because the primary key is the text id, which the entity already holds.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoteResult entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows to be updated by their id.
        return true;
    }
    
    @Override
    public boolean hasKey(VoteResult entity) {
        // Any greenDAO call that relies on hasKey, such as save choosing between insert and
        // update, throws here; callers must use insert, update or insertOrReplace directly.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
    
}
