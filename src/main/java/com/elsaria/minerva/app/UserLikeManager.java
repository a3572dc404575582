package com.elsaria.minerva.app;

import com.elsaria.minerva.data.db.Action;
import com.elsaria.minerva.data.db.Like;
import com.elsaria.minerva.data.db.LikeDao;
import com.elsaria.minerva.data.db.ReadRecordDao;
import com.elsaria.minerva.data.db.UserDbService;

/**
 * The likes this device has made, kept in the LIKE table of the user database so they survive a
 * restart (FeedbackActivity's "#clear" empties it). The id is the table's key, so one id holds one
 * like whatever its type, and every check below is by id.
 */
public class UserLikeManager {
    private static final String TYPE_NEWS = "news";
    private static final String TYPE_NEWS_24 = "news24";
    private static final String TYPE_YW = "yw";
    private static final String TYPE_COMMENT = "comment";
    private static final String TYPE_EMOTION = "emotion";

    private static UserLikeManager instance;

    public static UserLikeManager getInstance() {
        if (instance == null) instance = new UserLikeManager();
        return instance;
    }

    private UserLikeManager() {
    }

    private Action<Like> likes() {
        return UserDbService.getInstance(App.getInstance()).getLikeAction();
    }

    private void add(String id, String type) {
        likes().save(new Like(id, type, System.currentTimeMillis()));
    }

    private void remove(String id) {
        likes().delete(LikeDao.Properties.Id.eq(id));
    }

    /**
     * True when the id is liked in any way: a like, an emotion like, or a like from another screen.
     */
    public boolean isLiked(String id) {
        return likes().contains(LikeDao.Properties.Id.eq(id));
    }

    public void addLike(String id) {
        add(id, TYPE_NEWS);
    }

    public void removeLike(String id) {
        remove(id);
    }

    public boolean hasFocus24Like(String id) {
        return isLiked(id);
    }

    public void addFocus24Like(String id) {
        add(id, TYPE_NEWS_24);
    }

    public void removeFocus24Like(String id) {
        remove(id);
    }

    public boolean hasYwLike(String id) {
        return isLiked(id);
    }

    public void addYwLike(String id) {
        add(id, TYPE_YW);
    }

    public void removeYwLike(String id) {
        remove(id);
    }

    public boolean hasCommentLike(String id) {
        return isLiked(id);
    }

    public void addCommentLike(String id) {
        add(id, TYPE_COMMENT);
    }

    public void addEmotionLike(String id) {
        add(id, TYPE_EMOTION);
    }

    /**
     * True when the 24-hour item has a read record.
     */
    public boolean hasReadLatest24(String id) {
        return UserDbService.getInstance(App.getInstance()).getReadRecordAction()
                .contains(ReadRecordDao.Properties.NewsId.eq(id));
    }
}
