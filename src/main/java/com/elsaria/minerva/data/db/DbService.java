/*
 * Lazily creates one process-wide instance that opens "gtc.db" through DevOpenHelper, starts a
 * session and wraps its ChannelDao in an Action. release closes the database and clears the
 * instance, so the next getInstance call opens everything again.
 */
package com.elsaria.minerva.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 非UI任务的集中管理
 * 数据库的服务
 */

public class DbService {
    /**
     * The context passed on the first call is kept; contexts passed later are ignored until
     * release resets the instance.
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService(context);
        }
        return instance;
    }

    private static final String TAG = DbService.class.getSimpleName();
    private static DbService instance;
    private static SQLiteDatabase db;
    private static DaoMaster daoMaster;
    private static final String db_name="gtc.db";
    private DaoSession daoSession;

    Context context;
    private DbService(Context context) {
        this.context = context;
        // DevOpenHelper means any schema version change drops and recreates all tables of this
        // database.
        db = new DaoMaster.DevOpenHelper(context, db_name, null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        channelDao = daoSession.getChannelDao();
        channelAction = new Action<Channel>(channelDao);
    }

    /**
     * Actions obtained before release still hold DAOs on the closed database; fetch a new one
     * through getInstance afterwards.
     */
    public void release(){
        try {
            if(db!=null) db.close();
            daoMaster = null;
            daoSession=null;
            instance=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChannelDao channelDao;
    Action<Channel> channelAction;

    public Action<Channel> getChannelAction() {
        return channelAction;
    }
}
