package com.elsaria.minerva.data.db;

import java.util.Map;

import org.a.a.c_2;
import org.a.a.e.d_2;
import org.a.a.f.a_2;

/**
 * Every DAO class used below must have been registered in DaoMaster. For an unregistered class,
 * daoConfigMap.get returns null and the chained call throws NullPointerException.
 */
public class DaoSession extends c_2 {

    private final a_2 channelDaoConfig;
    private final a_2 searchNewsHistoryDaoConfig;
    private final a_2 readRecordDaoConfig;
    private final a_2 pushMessageDaoConfig;
    private final a_2 favoriteItemDaoConfig;
    private final a_2 likeDaoConfig;
    private final a_2 voteResultDaoConfig;

    private final ChannelDao channelDao;
    private final SearchNewsHistoryDao searchNewsHistoryDao;
    private final ReadRecordDao readRecordDao;
    private final PushMessageDao pushMessageDao;
    private final FavoriteItemDao favoriteItemDao;
    private final LikeDao likeDao;
    private final VoteResultDao voteResultDao;

    public DaoSession(org.a.a.d.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        channelDaoConfig = daoConfigMap.get(ChannelDao.class).a();
        channelDaoConfig.a(type);

        searchNewsHistoryDaoConfig = daoConfigMap.get(SearchNewsHistoryDao.class).a();
        searchNewsHistoryDaoConfig.a(type);

        readRecordDaoConfig = daoConfigMap.get(ReadRecordDao.class).a();
        readRecordDaoConfig.a(type);

        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).a();
        pushMessageDaoConfig.a(type);

        favoriteItemDaoConfig = daoConfigMap.get(FavoriteItemDao.class).a();
        favoriteItemDaoConfig.a(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).a();
        likeDaoConfig.a(type);

        voteResultDaoConfig = daoConfigMap.get(VoteResultDao.class).a();
        voteResultDaoConfig.a(type);

        // All configs are prepared before any DAO is constructed, because each DAO takes its
        // config in the constructor along with this session.
        channelDao = new ChannelDao(channelDaoConfig, this);
        searchNewsHistoryDao = new SearchNewsHistoryDao(searchNewsHistoryDaoConfig, this);
        readRecordDao = new ReadRecordDao(readRecordDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        favoriteItemDao = new FavoriteItemDao(favoriteItemDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        voteResultDao = new VoteResultDao(voteResultDaoConfig, this);

        // Maps each entity class to the single DAO instance held in the fields above.
        registerDao(Channel.class, channelDao);
        registerDao(SearchNewsHistory.class, searchNewsHistoryDao);
        registerDao(ReadRecord.class, readRecordDao);
        registerDao(PushMessage.class, pushMessageDao);
        registerDao(FavoriteItem.class, favoriteItemDao);
        registerDao(Like.class, likeDao);
        registerDao(VoteResult.class, voteResultDao);
    }
    
    public void clear() {
        channelDaoConfig.c();
        searchNewsHistoryDaoConfig.c();
        readRecordDaoConfig.c();
        pushMessageDaoConfig.c();
        favoriteItemDaoConfig.c();
        likeDaoConfig.c();
        voteResultDaoConfig.c();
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
