/*
 * Holds one instance of each of the seven DAOs for a single session, built from the master's
 * config map. The constructor clones every config so that its identity cache belongs only to this
 * session. It then creates each DAO on its copy and registers it under its entity class so the
 * session's generic entity methods reach the right DAO. clear empties every one of those caches at
 * once.
 */
package com.elsaria.minerva.data.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig channelDaoConfig;
    private final DaoConfig searchNewsHistoryDaoConfig;
    private final DaoConfig readRecordDaoConfig;
    private final DaoConfig pushMessageDaoConfig;
    private final DaoConfig favoriteItemDaoConfig;
    private final DaoConfig likeDaoConfig;
    private final DaoConfig voteResultDaoConfig;

    private final ChannelDao channelDao;
    private final SearchNewsHistoryDao searchNewsHistoryDao;
    private final ReadRecordDao readRecordDao;
    private final PushMessageDao pushMessageDao;
    private final FavoriteItemDao favoriteItemDao;
    private final LikeDao likeDao;
    private final VoteResultDao voteResultDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own DaoConfig, and initIdentityScope attaches a cache of
        // the requested type, so two sessions never share cached entities; a class absent from the
        // map makes clone throw NullPointerException.
        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        channelDaoConfig.initIdentityScope(type);

        searchNewsHistoryDaoConfig = daoConfigMap.get(SearchNewsHistoryDao.class).clone();
        searchNewsHistoryDaoConfig.initIdentityScope(type);

        readRecordDaoConfig = daoConfigMap.get(ReadRecordDao.class).clone();
        readRecordDaoConfig.initIdentityScope(type);

        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
        pushMessageDaoConfig.initIdentityScope(type);

        favoriteItemDaoConfig = daoConfigMap.get(FavoriteItemDao.class).clone();
        favoriteItemDaoConfig.initIdentityScope(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(type);

        voteResultDaoConfig = daoConfigMap.get(VoteResultDao.class).clone();
        voteResultDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, so each DAO picks up its
        // cache.
        channelDao = new ChannelDao(channelDaoConfig, this);
        searchNewsHistoryDao = new SearchNewsHistoryDao(searchNewsHistoryDaoConfig, this);
        readRecordDao = new ReadRecordDao(readRecordDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        favoriteItemDao = new FavoriteItemDao(favoriteItemDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        voteResultDao = new VoteResultDao(voteResultDaoConfig, this);

        // registerDao maps the entity class to its DAO, which AbstractDaoSession uses to route
        // generic insert, load and delete calls by the entity's class.
        registerDao(Channel.class, channelDao);
        registerDao(SearchNewsHistory.class, searchNewsHistoryDao);
        registerDao(ReadRecord.class, readRecordDao);
        registerDao(PushMessage.class, pushMessageDao);
        registerDao(FavoriteItem.class, favoriteItemDao);
        registerDao(Like.class, likeDao);
        registerDao(VoteResult.class, voteResultDao);
    }
    
    /**
     * Only cached entities are dropped; later loads read fresh from the database, and the DAOs
     * stay usable.
     */
    public void clear() {
        channelDaoConfig.clearIdentityScope();
        searchNewsHistoryDaoConfig.clearIdentityScope();
        readRecordDaoConfig.clearIdentityScope();
        pushMessageDaoConfig.clearIdentityScope();
        favoriteItemDaoConfig.clearIdentityScope();
        likeDaoConfig.clearIdentityScope();
        voteResultDaoConfig.clearIdentityScope();
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public SearchNewsHistoryDao getSearchNewsHistoryDao() {
        return searchNewsHistoryDao;
    }

    public ReadRecordDao getReadRecordDao() {
        return readRecordDao;
    }

    public PushMessageDao getPushMessageDao() {
        return pushMessageDao;
    }

    public FavoriteItemDao getFavoriteItemDao() {
        return favoriteItemDao;
    }

    public LikeDao getLikeDao() {
        return likeDao;
    }

    public VoteResultDao getVoteResultDao() {
        return voteResultDao;
    }

}
