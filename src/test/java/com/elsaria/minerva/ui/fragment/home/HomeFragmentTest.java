/*
 * Runs the home tab of MainActivity against the test server's feed and checks the feed order,
 * where a tap on each content type leads, the banner and latest-strip timing, pull-to-refresh,
 * paging from the last item, the error state with retry, and which rows show a digest. start()
 * builds the activity and finds the HomeFragment; startFeed waits for the first items;
 * startSettled also waits past the second load that follows the first. row() scrolls a position
 * into view and returns its bound view, and opened() reads the activity's next started intent.
 * serverUp clears any forced 500 after each test, so one failing test still leaves later tests a
 * working server.
 */
package com.elsaria.minerva.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.activity.Detail24Activity;
import com.elsaria.minerva.ui.activity.MainActivity;
import com.elsaria.minerva.ui.activity.WebViewActivity;
import com.elsaria.minerva.ui.adapter.HomeAdapter;
import com.elsaria.minerva.ui.adapter.NewsAdapter;
import com.elsaria.minerva.ui.widget.infinite.InfiniteViewPager;
import com.elsaria.minerva.utils.DateFormatUtils;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home tab of the main screen against the stand-in server's feed (news-data.json). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The ids of the feed in the order the list has to show them; its size is also the count a
     * full reload or paging has to reach.
     */
    private static final List<String> FEED = Arrays.asList("t201", "n101", "n102", "n103", "n104", "n105",
            "n106", "n107", "n109", "n111", "n112", "t203");

    private MainActivity activity;
    private HomeFragment home;
    private RecyclerView list;

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void serverUp() {
        TestApp.server.failWith500(null);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        list = home.mRecyclerView;
    }

    private void startFeed() {
        start();
        TestUtil.idleUntil("home feed", () -> !home.items.isEmpty());
    }

    /** The feed after the forced reload that follows the first load by 2 s. */
    private void startSettled() {
        startFeed();
        // Three seconds of main-looper time pass the 2 s after which the reload starts; the wait
        // then holds until its spinner stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestUtil.idleUntil("reload", () -> !home.mSwipeRefreshLayout.isRefreshing());
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Item item : home.items) ids.add(item.getId());
        return ids;
    }

    private View row(int position) {
        // scrollToPosition only requests the scroll; idling 50 ms lets the layout run, so the
        // holder for that position is bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String opened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the short class name plus the "id" extra, or null when nothing was started, as for
        // the gif and video rows below.
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("id");
    }

    @Test
    public void feedShowsTheServersItemsInOrderAndATapOpensByContentType() {
        startFeed();
        assertEquals(FEED, ids());
        assertEquals("轨道交通19号线开通初期运营 全线设站14座",
                ((TextView) row(2).findViewById(R.id.tv_item_title)).getText().toString());
        Map<String, String> opened = new LinkedHashMap<>();
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        // Skips position 0, the banner, and the last position, the footer.
        for (int p = 1; p < adapter.getItemCount() - 1; p++) {
            if (adapter.getItem(p).getTopicNews() != null) continue; // a multi card opens through its cells
            row(p).performClick();
            // The map is keyed by content type, so a later row of the same type replaces the value
            // of an earlier one: that is why news maps to n112, its last row. Map.equals compares
            // entries regardless of order.
            opened.put(adapter.getItem(p).getContentType(), opened());
        }
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("topic", ".ui.activity.TopicDetailActivity t201");
        expected.put("news", ".ui.activity.NewsDetailActivity n112");
        expected.put("newsImages", ".ui.activity.GalleryNewsActivity null");
        expected.put("gif", null);
        expected.put("video", null);
        expected.put("ad", ".ui.activity.WebViewActivity n109");
        assertEquals(expected, opened);
    }

    @Test
    public void a24HourRowOpensDetail24AndTheBannerWrapsAroundItsTopItems() {
        startSettled();
        View banner = row(0);
        banner.findViewById(R.id.layout_latest_24).performClick();
        Intent detail24 = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail24Activity.class.getName(), detail24.getComponent().getClassName());
        // The opened id has to be one of the server's items24 ids.
        assertTrue(TestUtil.store().snapshot().getAsJsonArray("items24").toString()
                .contains("\"id\":\"" + detail24.getStringExtra("id") + "\""));
        InfiniteViewPager pager = (InfiniteViewPager) banner.findViewById(R.id.viewpager);
        TextView title = (TextView) banner.findViewById(R.id.tv_item_title);
        List<String> titles = new ArrayList<>();
        // Records the pager position and title every 4 seconds; with three top items the fourth
        // reading is back at position 0.
        for (int i = 0; i < 4; i++) {
            titles.add(pager.getCurrentItem() + " " + title.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        assertEquals(Arrays.asList("0 聚焦春季消费新场景", "1 直播：城市马拉松鸣枪开跑",
                "2 读者有奖征文：写下你身边的温暖故事", "0 聚焦春季消费新场景"), titles);
        // the pages beside the shown one hold the other top items: the activity opens in the web
        // view, with the device and version added to its URL
        for (int c = 0; c < pager.getChildCount(); c++) pager.getChildAt(c).performClick();
        Intent web;
        do web = shadowOf(activity).getNextStartedActivity();
        while (!web.getComponent().getClassName().equals(WebViewActivity.class.getName()));
        // The URL carries deviceNum, version and activityId parameters added to the item's own
        // URL.
        assertEquals("https://activity.example.com/essay?deviceNum=" + AppConstants.deviceNum + "&version=android-"
                + AppContext.getInstance().getVersionName() + "&activityId=n110", web.getStringExtra("url"));
        assertEquals(2, web.getIntExtra("type", 0));
    }

    @Test
    public void openItemWithoutTypeOpensNewsAndWithAnUnknownTypeItsUrl() {
        start();
        Gson gson = new Gson();
        // Gson's fromJson reads leniently, so the unquoted names and single quotes in these
        // strings parse.
        Navigator.openItem(activity, gson.fromJson("{id: 'n101'}", Item.class));
        assertEquals(".ui.activity.NewsDetailActivity n101", opened());
        Navigator.openItem(activity, gson.fromJson("{id: 'x1', contentType: 'poll', url: 'https://x.example.cn/p'}", Item.class));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://x.example.cn/p", web.getStringExtra("url"));
    }

    @Test
    public void aNewsCellShowsItsAddTimeElseItsDate() {
        start();
        Gson gson = new Gson();
        // Two items with the same time, one under addTime and one under date only; both cells have
        // to show the same formatted time.
        NewsAdapter adapter = new NewsAdapter(Arrays.asList(gson.fromJson("{addTime: '2020-01-02 03:04:05'}", NewsItem.class),
                gson.fromJson("{date: '2020-01-02 03:04:05'}", NewsItem.class)), false);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The list serves only as the parent for inflating the holder.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            TextView date = (TextView) holder.itemView.findViewById(R.id.tv_item_date);
            // A hidden date is recorded as null, so it fails the comparison with the formatted
            // time.
            dates.add(date.getVisibility() == View.VISIBLE ? date.getText().toString() : null);
        }
        assertEquals(Arrays.asList(DateFormatUtils.formatFeedTime(DateFormatUtils.parseDateTime("2020-01-02 03:04:05")),
                DateFormatUtils.formatFeedTime(DateFormatUtils.parseDateTime("2020-01-02 03:04:05"))), dates);
    }

    @Test
    public void pullRefreshReloadsTheFeedAndStops() throws Exception {
        startSettled();
        // Keeps only the first item, so reaching the full FEED size again proves the feed was
        // reloaded.
        home.items.subList(1, home.items.size()).clear();
        SwipeRefreshLayout layout = home.mSwipeRefreshLayout;
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 100: down at 10, moves to 40 and 400, up at
        // 400, a 390-pixel pull.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertTrue(layout.isRefreshing());
        // The layout tells its listener when its spinner's View.onAnimationEnd runs, which
        // Robolectric does not call: the test calls the listener the layout holds.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits for the whole feed, after which the spinner has to be stopped.
        TestUtil.idleUntil("refreshed feed", () -> home.items.size() == FEED.size());
        assertEquals(FEED, ids());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void nextPageStartsAfterTheLastItemsPublishId() {
        startFeed();
        // Keeps three items and sets totalCount 21 for two pages; position 0 is the banner and 1
        // to 3 the items, so position 4 is the footer.
        home.items.subList(3, home.items.size()).clear();
        home.totalCount = 21; // two pages
        list.getAdapter().notifyDataSetChanged();
        row(4); // the footer
        // Page 2 brings back the rest of the feed, so the full list matching FEED shows it
        // continued right after the last kept item.
        TestUtil.idleUntil("next page", () -> home.items.size() == FEED.size());
        assertEquals(FEED, ids());
        assertEquals(2, home.currentPage);
        // a full load pages again from the first page
        home.onRefresh();
        TestUtil.idleUntil("refreshed feed", () -> !home.mSwipeRefreshLayout.isRefreshing());
        // The full reload sets currentPage back to 1.
        assertEquals(1, home.currentPage);
    }

    @Test
    public void serverErrorShowsTheErrorStateAndRetryLoads() {
        // Only the home index list path answers 500; serverUp resets it if the test fails before
        // the reset below.
        TestApp.server.failWith500("position/1-6-4/index/list");
        start();
        TestUtil.idleUntil("error state", () -> home.emptyLayout.getVisibility() == View.VISIBLE);
        View empty = home.emptyLayout;
        assertTrue(((TextView) empty.findViewById(R.id.tv_empty_tip)).length() > 0);
        // While the error state shows, the swipe layout is INVISIBLE and its spinner stopped.
        assertEquals(View.INVISIBLE, home.mSwipeRefreshLayout.getVisibility());
        assertFalse(home.mSwipeRefreshLayout.isRefreshing());

        // Cleared before the retry tap, so the retry gets the normal feed.
        TestApp.server.failWith500(null);
        empty.findViewById(R.id.btn_empty_refresh).performClick();
        TestUtil.idleUntil("feed after retry", () -> !home.items.isEmpty());
        assertEquals(View.VISIBLE, home.mSwipeRefreshLayout.getVisibility());
        assertEquals(FEED, ids());
    }

    /** The titles the strip's two views hold. */
    private static String titles(TextSwitcher strip) {
        // A TextSwitcher holds two TextViews; joining both captures its state whichever of them is
        // on screen.
        return ((TextView) strip.getChildAt(0)).getText() + "|" + ((TextView) strip.getChildAt(1)).getText();
    }

    @Test
    public void theLatestStripRotatesOnlyWhileTheBannerIsShown() {
        startSettled();
        TextSwitcher strip = (TextSwitcher) row(0).findViewById(R.id.htext);
        // Scrolling to the footer takes the banner off screen, and 11 seconds later the strip has
        // to be unchanged.
        row(list.getAdapter().getItemCount() - 1);
        String shown = titles(strip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(shown, titles(strip));
        row(0);
        // Back on the banner, one second is enough for the strip to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(shown, titles(strip));
    }

    @Test
    public void onlyScreenPicRowsShowADigestAfterTheirRowsAreReused() {
        startSettled();
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        List<String> digests = new ArrayList<>();
        // Collects, in list order, the ids of rows whose digest is visible; scrolling through with
        // row() makes later rows reuse earlier views.
        for (int p = 1; p < adapter.getItemCount() - 1; p++) {
            View digest = row(p).findViewById(R.id.tv_item_digest);
            if (digest != null && digest.getVisibility() == View.VISIBLE) digests.add(adapter.getItem(p).getId());
        }
        List<String> screenPic = new ArrayList<>();
        // The expected ids are those of items whose showType is screenPic, in feed order.
        for (Item item : home.items) if ("screenPic".equals(item.getShowType())) screenPic.add(item.getId());
        assertEquals(screenPic, digests);
    }
}
