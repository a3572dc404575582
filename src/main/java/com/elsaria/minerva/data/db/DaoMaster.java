/*
 * Defines the greenDAO schema at version 3: it registers seven DAO classes, creates or drops all
 * their tables, and hands out DaoSession objects sharing one database. OpenHelper creates every
 * table when the database file is new. DevOpenHelper drops and recreates every table on any
 * version change, so stored rows are lost. newDevSession chains helper, master and session in one
 * call.
 */
package com.elsaria.minerva.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helpers and the base master; a stored database at a different
     * version triggers onUpgrade on open.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes it, greenDAO omits IF NOT EXISTS, so an
        // already-present table makes creation fail.
        ChannelDao.createTable(db, ifNotExists);
        SearchNewsHistoryDao.createTable(db, ifNotExists);
        ReadRecordDao.createTable(db, ifNotExists);
        PushMessageDao.createTable(db, ifNotExists);
        FavoriteItemDao.createTable(db, ifNotExists);
        LikeDao.createTable(db, ifNotExists);
        VoteResultDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // onUpgrade passes true so tables that are absent are skipped instead of raising an error.
        ChannelDao.dropTable(db, ifExists);
        SearchNewsHistoryDao.dropTable(db, ifExists);
        ReadRecordDao.dropTable(db, ifExists);
        PushMessageDao.dropTable(db, ifExists);
        FavoriteItemDao.dropTable(db, ifExists);
        LikeDao.dropTable(db, ifExists);
        VoteResultDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only when the database file has no tables yet, i.e. on first open.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first is what lets onCreate call createAllTables with false without hitting
            // existing tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, running onCreate or onUpgrade as needed before
        // the master is built.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts a DaoConfig into daoConfigMap, which DaoSession looks up and
        // clones; an unregistered DAO class would be missing from that map.
        registerDaoClass(ChannelDao.class);
        registerDaoClass(SearchNewsHistoryDao.class);
        registerDaoClass(ReadRecordDao.class);
        registerDaoClass(PushMessageDao.class);
        registerDaoClass(FavoriteItemDao.class);
        registerDaoClass(LikeDao.class);
        registerDaoClass(VoteResultDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default Session identity scope caches entities by key, so loading the same key twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
