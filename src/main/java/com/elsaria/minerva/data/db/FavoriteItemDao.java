/*
 * Maps FavoriteItem objects to rows of the FAVORITE_ITEM SQLite table through greenDAO's
 * AbstractDao, keyed by the text id. The column order is fixed once and reused everywhere.
 * Properties gives each column an ordinal, and createTable lays the columns out in that order.
 * bindValues writes field N to parameter N+1, and both readEntity methods read field N from cursor
 * column offset+N. createTable must run on a database before any insert, load or query through
 * this DAO.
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
 * DAO for table "FAVORITE_ITEM".
*/
public class FavoriteItemDao extends AbstractDao<FavoriteItem, String> {

    public static final String TABLENAME = "FAVORITE_ITEM";

    /**
     * Properties of entity FavoriteItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true key flag make id the primary key; readKey and getKey depend on id
         * staying at this position.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Thumb = new Property(2, String.class, "thumb", false, "THUMB");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Digest = new Property(4, String.class, "digest", false, "DIGEST");
        /**
         * PTime and CCount are the only numeric columns, stored as SQLite INTEGER; both are boxed
         * so a missing value round-trips as null.
         */
        public final static Property PTime = new Property(5, Long.class, "pTime", false, "P_TIME");
        public final static Property CCount = new Property(6, Integer.class, "cCount", false, "C_COUNT");
        public final static Property AddTime = new Property(7, String.class, "addTime", false, "ADD_TIME");
        public final static Property ShareUrl = new Property(8, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property Tag = new Property(9, String.class, "tag", false, "TAG");
    }


    public FavoriteItemDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "FAVORITE_ITEM"
        // (...), so calling it when the table already exists does nothing instead of raising an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID and TYPE are NOT NULL; every other column accepts NULL, matching the null checks
        // in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT NOT NULL ," + // 1: type
                "\"THUMB\" TEXT," + // 2: thumb
                "\"TITLE\" TEXT," + // 3: title
                "\"DIGEST\" TEXT," + // 4: digest
                "\"P_TIME\" INTEGER," + // 5: pTime
                "\"C_COUNT\" INTEGER," + // 6: cCount
                "\"ADD_TIME\" TEXT," + // 7: addTime
                "\"SHARE_URL\" TEXT," + // 8: shareUrl
                "\"TAG\" TEXT);"); // 9: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; with true it is
        // skipped. All rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteItem entity) {
        // Clearing resets every parameter to NULL, so a field skipped below because it is null is
        // stored as NULL, not as a value left from an earlier entity bound to the same statement.
        stmt.clearBindings();
        // Id and type are bound without a null check because their columns are NOT NULL; both must
        // be set before an insert or update.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getType());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(5, digest);
        }
 
        Long pTime = entity.getPTime();
        if (pTime != null) {
            stmt.bindLong(6, pTime.longValue());
        }
 
        Integer cCount = entity.getCCount();
        if (cCount != null) {
            // The Integer count is widened to long because there is only one integer binding;
            // readEntity narrows it back with getInt.
            stmt.bindLong(7, cCount.intValue());
        }
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(8, addTime);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteItem entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // a column change must be made in both.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getType());
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(3, thumb);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(5, digest);
        }
 
        Long pTime = entity.getPTime();
        if (pTime != null) {
            stmt.bindLong(6, pTime);
        }
 
        Integer cCount = entity.getCCount();
        if (cCount != null) {
            stmt.bindLong(7, cCount);
        }
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(8, addTime);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
    }

    /**
     * The key is the first column of the entity's block, so offset+0 is the id; offset lets the
     * same layout be read when these columns do not start at column 0.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteItem readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getLong and getInt return 0
        // for NULL. Example: a row with C_COUNT NULL yields cCount null, not 0.
        FavoriteItem entity = new FavoriteItem( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumb
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // digest
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // pTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // cCount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // addTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shareUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // tag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteItem entity, int offset) {
        // Refreshes an existing instance in place, with the same column order and null handling as
        // the constructor path above.
        entity.setId(cursor.getString(offset + 0));
        entity.setType(cursor.getString(offset + 1));
        entity.setThumb(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDigest(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAddTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShareUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FavoriteItem entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId from the insert is ignored and
        // the id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FavoriteItem entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FavoriteItem entity) {
        // Every call throws, whatever the entity holds.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update loaded entities and refresh them through the setter-based
        // readEntity.
        return true;
    }
    
}
