/*
 * Opens the user.db database through greenDAO once and wraps each entity DAO (channels, read
 * records, search history, push messages, favorites, likes, vote results) in its own Action.
 * getInstance builds the single instance on its first call. The constructor opens a writable
 * database, creates a DaoMaster and one session, and fetches every DAO from that one session.
 * release closes the database and clears the cached instance, so the next getInstance call opens
 * it again.
 */
package com.elsaria.minerva.data.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

public class UserDbService {
    private static final String TAG = UserDbService.class.getSimpleName();
    Context context;

    /**
     * Comes from a single newSession call, so all seven DAOs below share this session.
     */
    private DaoSession daoSession;

    /**
     * These are static but are reassigned by every construction, and release closes whichever
     * database was opened last.
     */
    private static Database db;
    private static DaoMaster daoMaster;

    /**
     * Stays null until the first getInstance call and again after release.
     */
    private static UserDbService instance;

    private ChannelDao channelDao;
    Action<Channel> channelAction;
    public Action<Channel> getChannelAction() {
        return channelAction;
    }

    private ReadRecordDao readRecordDao;
    Action<ReadRecord> readRecordAction;
    public Action<ReadRecord> getReadRecordAction() {
        return readRecordAction;
    }

    private SearchNewsHistoryDao searchNewsHistoryDao;
    Action<SearchNewsHistory> searchNewsHistoryAction;
    public Action<SearchNewsHistory> getSearchNewsHistoryAction() {
        return searchNewsHistoryAction;
    }

    private PushMessageDao pushMessageDao;
    Action<PushMessage> pushMessageAction;
    public Action<PushMessage> getPushMessageAction() {
        return pushMessageAction;
    }

    private FavoriteItemDao favoriteDao;
    Action<FavoriteItem> favoriteItemAction;
    public Action<FavoriteItem> getFavoriteItemAction() {
        return favoriteItemAction;
    }

    private LikeDao likeDao;
    Action<Like> likeAction;
    public Action<Like> getLikeAction() {
        return likeAction;
    }

    private VoteResultDao voteResultDao;
    Action<VoteResult> voteResultAction;
    public Action<VoteResult> getVoteResultAction() {
        return voteResultAction;
    }


    private static final String DATABASE_NAME = "user.db";


    /**
     * The steps must run in this order: the master needs the open database, the session needs the
     * master, and each DAO needs the session.
     */
    private UserDbService(Context ctx) {
        context = ctx;

        db = new DaoMaster.DevOpenHelper(ctx,DATABASE_NAME, null).getWritableDb();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        channelDao = daoSession.getChannelDao();
        channelAction = new Action<Channel>(channelDao);

        readRecordDao = daoSession.getReadRecordDao();
        readRecordAction = new Action<ReadRecord>(readRecordDao);

        searchNewsHistoryDao = daoSession.getSearchNewsHistoryDao();
        searchNewsHistoryAction = new Action<SearchNewsHistory>(searchNewsHistoryDao);

        pushMessageDao = daoSession.getPushMessageDao();
        pushMessageAction = new Action<PushMessage>(pushMessageDao);

        favoriteDao=daoSession.getFavoriteItemDao();
        favoriteItemAction=new Action<FavoriteItem>(favoriteDao);

        likeDao=daoSession.getLikeDao();
        likeAction=new Action<Like>(likeDao);

        voteResultDao=daoSession.getVoteResultDao();
        voteResultAction=new Action<VoteResult>(voteResultDao);

    }


    /**
     * ctx is used only when the instance is built; later calls ignore the context they pass and
     * return the cached instance.
     */
    public static UserDbService getInstance(Context ctx) {
        if (instance == null) {
            instance = new UserDbService(ctx);
        }

        return instance;
    }

    public void release()
    {
        // If close throws, the assignments after it are skipped, so the old instance stays cached
        // and is returned again.
        try {
            if (db!=null)db.close();
            daoMaster = null;
            daoSession = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
