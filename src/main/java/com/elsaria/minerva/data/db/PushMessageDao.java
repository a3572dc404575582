/*
 * Maps PushMessage objects to the PUSH_MESSAGE table for greenDAO: createTable and dropTable add
 * and remove the table, bindValues writes an entity's fields into a statement's parameters, and
 * readEntity rebuilds an entity from a cursor row. The Properties ordinals, the CREATE TABLE
 * column order, the bind parameters (ordinal + 1) and the cursor offsets all follow one column
 * order, so a column that is added or moved must change in all four places together. The key is
 * the message's String id and is never taken from the SQLite row id.
 */
package com.elsaria.minerva.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PUSH_MESSAGE".
*/
public class PushMessageDao extends AbstractDao<PushMessage, String> {

    public static final String TABLENAME = "PUSH_MESSAGE";

    /**
     * Properties of entity PushMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 equal the cursor offsets readEntity uses; the true flag marks Id as the
         * primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property ContentId = new Property(2, String.class, "contentId", false, "CONTENT_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Digest = new Property(4, String.class, "digest", false, "DIGEST");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Date = new Property(6, String.class, "date", false, "DATE");
    }


    public PushMessageDao(DaoConfig config) {
        super(config);
    }
    
    public PushMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"CONTENT_ID\" TEXT," + // 2: contentId
                "\"TITLE\" TEXT," + // 3: title
                "\"DIGEST\" TEXT," + // 4: digest
                "\"ICON\" TEXT," + // 5: icon
                "\"DATE\" TEXT);"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessage entity) {
        // Cleared first because null fields are skipped below: without this, a reused statement
        // would keep the previous entity's value in those parameters instead of NULL.
        stmt.clearBindings();
        // Bound with no null check because the ID column is NOT NULL.
        stmt.bindString(1, entity.getId());
        String[] values = {entity.getType(), entity.getContentId(), entity.getTitle(), entity.getDigest(), entity.getIcon(), entity.getDate()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // The parameter index is i + 2: type at i = 0 goes to parameter 2, right after the
                // id, and date at i = 5 goes to parameter 7.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessage entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        String[] values = {entity.getType(), entity.getContentId(), entity.getTitle(), entity.getDigest(), entity.getIcon(), entity.getDate()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushMessage readEntity(Cursor cursor, int offset) {
        PushMessage entity = new PushMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushMessage entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        // isNull turns SQL NULL back into Java null; the id at offset 0 is read with no check
        // because its column is NOT NULL.
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDigest(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PushMessage entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PushMessage entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PushMessage entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
