/*
 * Exercises the Action helpers that UserDbService and DbService hand out for each table, on the
 * database Robolectric gives each test. It covers batch and single saves, lookups and existence
 * checks by property, ordered loads, and/or queries, deletes and a reopened database. Both
 * services are got per application and released after every test, so the next test gets them anew.
 */
package com.elsaria.minerva.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDbServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Got once per test instance; JUnit makes a new instance for each test, and the release below
     * lets a later getInstance start over.
     */
    private final UserDbService db = UserDbService.getInstance(app);

    @After
    public void release() {
        // Both services are released even when a test used only one, so no test starts with
        // another test's singletons.
        db.release();
        DbService.getInstance(app).release();
    }

    /**
     * Builds an unsaved favourite whose title is derived from its id (n2 gives "title n2"), so a
     * load can be checked by title.
     */
    private static FavoriteItem favorite(String id, String type, String addTime) {
        FavoriteItem item = new FavoriteItem();
        item.setId(id);
        item.setType(type);
        item.setTitle("title " + id);
        item.setAddTime(addTime);
        return item;
    }

    @Test
    public void favoritesAreSavedFoundOrderedAndDeleted() {
        Action<FavoriteItem> favorites = db.getFavoriteItemAction();
        // Saved in the order n1, t1, n2 while add times rank n1, n2, t1, so the sorted loads below
        // show sorting rather than insertion order.
        favorites.save(Arrays.asList(favorite("n1", "news", "2026-12-01"), favorite("t1", "topic", "2026-12-03"),
                favorite("n2", "news", "2026-12-02")));

        // isSaved and contains both test existence by a condition; a missing id gives false, and
        // load gives null rather than throwing.
        assertTrue(favorites.isSaved(FavoriteItemDao.Properties.Id.eq("t1")));
        assertFalse(favorites.contains(FavoriteItemDao.Properties.Id.eq("missing")));
        assertNull(favorites.load(FavoriteItemDao.Properties.Id.eq("missing")));
        assertEquals("title n2", favorites.load(FavoriteItemDao.Properties.Id.eq("n2")).getTitle());

        assertEquals(Arrays.asList("n1", "n2", "t1"), ids(favorites.loadAll("ASC", FavoriteItemDao.Properties.AddTime)));
        // any other order than exactly "ASC" sorts descending
        assertEquals(Arrays.asList("t1", "n2", "n1"), ids(favorites.loadAll("asc", FavoriteItemDao.Properties.AddTime)));
        // where filters by type and sorts by the given property, here ascending: the two news
        // items by add time.
        assertEquals(Arrays.asList("n1", "n2"), ids(favorites.where(FavoriteItemDao.Properties.Type.eq("news"),
                FavoriteItemDao.Properties.AddTime)));

        favorites.delete(FavoriteItemDao.Properties.Id.eq("n1"));
        // Deleting by id removes one of three rows, leaving 2.
        assertEquals(2, favorites.count());
        favorites.deleteAll();
        assertEquals(0, favorites.loadAll().size());
    }

    @Test
    public void andNarrowsAndOrWidensTheQuery() {
        Action<FavoriteItem> favorites = db.getFavoriteItemAction();
        favorites.save(Arrays.asList(favorite("n1", "news", "2026-12-01"), favorite("n2", "news", "2026-12-02"),
                favorite("t1", "topic", "2026-12-03")));

        List<FavoriteItem> and = favorites.and(FavoriteItemDao.Properties.Type.eq("news"),
                FavoriteItemDao.Properties.Id.eq("n2"), FavoriteItemDao.Properties.AddTime);
        // and requires every condition, so type news plus id n2 leaves one row.
        assertEquals(Arrays.asList("n2"), ids(and));
        List<FavoriteItem> or = favorites.or(FavoriteItemDao.Properties.Id.eq("n1"),
                FavoriteItemDao.Properties.Id.eq("t1"), FavoriteItemDao.Properties.Id.eq("none"));
        // or accepts any condition; the id none matches nothing, so n1 and t1 make two rows.
        assertEquals(2, or.size());
    }

    @Test
    public void likeKeepsANullTimeAndReplacesBySameId() {
        Action<Like> likes = db.getLikeAction();
        // A null time is stored and loaded back as null, not as 0.
        likes.save(new Like("news1", "news", null));
        assertNull(likes.load(LikeDao.Properties.Id.eq("news1")).getTime());
        // Saving the same id again replaces the row: the count stays 1 and the time becomes 42.
        likes.save(new Like("news1", "news", 42L));
        assertEquals(1, likes.count());
        assertEquals(Long.valueOf(42L), likes.load(LikeDao.Properties.Id.eq("news1")).getTime());
    }

    @Test
    public void channelsSurviveReopeningTheDatabase() {
        DbService.getInstance(app).getChannelAction().save(Arrays.asList(
                new Channel("c1", 2, "1", "news", "desc", "code1", null, "2026-12-01"),
                new Channel("c2", null, "1", "news", null, "code2", null, null)));
        // Releasing and getting the service again reads the database afresh, so both channels,
        // null weight included, must come back from storage.
        DbService.getInstance(app).release();
        List<Channel> channels = DbService.getInstance(app).getChannelAction().loadAll();
        assertEquals(2, channels.size());
        assertNull(DbService.getInstance(app).getChannelAction().load(ChannelDao.Properties.Id.eq("c2")).getWeight());
    }

    private static List<String> ids(List<FavoriteItem> items) {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = items.get(i).getId();
        return Arrays.asList(ids);
    }
}
