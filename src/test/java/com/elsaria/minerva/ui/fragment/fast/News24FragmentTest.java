/*
 * Drives the 24-hour tab through MainActivity as a user would and checks both of its child lists
 * against the test server's data: the day-by-day 24h list with its date popup, load-more footer,
 * refresh and empty tips, and the yw list with its new-item counter, likes, detail opening and
 * error handling. open24Tab has to run first in each test, since it sets main and tab, which every
 * helper reads. jx() and yw() then wait until their child fragment is attached to tab's child
 * fragment manager and its adapter is filled. Rows are reached through layout(), which sizes a
 * list so the wanted rows are bound, and favourNum reads like counts straight from the server
 * snapshot.
 */
package com.elsaria.minerva.ui.fragment.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.YwItem;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.ui.activity.MainActivity;
import com.elsaria.minerva.ui.activity.NewsDetailActivity;
import com.elsaria.minerva.ui.activity.WelcomeActivity;
import com.elsaria.minerva.ui.activity.YwDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The 24-hour tab of the main screen: the 24h list by day (Jx24Fragment) and the yw list (Yw24Fragment). */
@RunWith(RobolectricTestRunner.class)
public class News24FragmentTest {
    /**
     * Set by open24Tab; null before it runs.
     */
    private MainActivity main;
    /**
     * The News24Fragment found among main's fragments after the tab tap; child() searches its
     * child fragment manager.
     */
    private News24Fragment tab;

    /** Starts the main screen and taps bottom tab 2, as the user does. */
    private void open24Tab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(1).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof News24Fragment) tab = (News24Fragment) f;
        }
    }

    private Jx24Fragment jx() {
        // A one-element array lets the lambda below store the list, since a lambda can only
        // capture effectively final locals.
        final RecyclerView[] list = new RecyclerView[1];
        // Waits until the fragment exists and its adapter has rows; the count includes a footer
        // row, which is why three items of today give 4.
        TestUtil.idleUntil("24h list", () -> child(Jx24Fragment.class) != null
                && (list[0] = child(Jx24Fragment.class).mRecyclerView).getAdapter().getItemCount() > 0);
        return child(Jx24Fragment.class);
    }

    private Yw24Fragment yw() {
        ((SmartTabLayout) tab.getView().findViewById(R.id.viewpagertab)).getTabAt(1).performClick();
        TestUtil.idleUntil("yw list", () -> child(Yw24Fragment.class) != null
                && child(Yw24Fragment.class).recyclerView.getAdapter().getItemCount() == 7);
        return child(Yw24Fragment.class);
    }

    /**
     * Returns the first attached child fragment of the type, or null if none is attached yet,
     * which the waits read as not ready.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Lays a list (or popup) out tall and wide enough that every row exists as a child view. */
    private static <V extends View> V layout(V view) {
        // An exact 3000 by 5000 pixel size gives these short lists room for every row, so the
        // RecyclerView binds a holder for each position.
        view.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 3000, 5000);
        return view;
    }

    /** The row at that adapter position, once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers pass positions that fit within the laid-out area.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String day(int daysAgo) {
        // Subtracts daysAgo times 86,400,000 ms from now; the 24L makes the product a long. For
        // daysAgo 1 that is one day back, formatted as yesterday's date in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
    }

    /** Taps the date button and then the day that many days back in the CalendarAdapter strip. */
    private static void pickDay(Jx24Fragment jx, int daysAgo) {
        // The date button opens datePopup; the recycler in its content view is laid out and the
        // row at position daysAgo is tapped, so position 0 is today and 1 yesterday.
        jx.getView().findViewById(R.id.btn_24jx_date).performClick();
        row((RecyclerView) jx.datePopup.getContentView().findViewById(R.id.recyclerview), daysAgo).performClick();
    }

    private static void idleUntilDate(Jx24Fragment jx, String date) {
        // Waits for both the date label and a stopped spinner, so the list holds the rows of that
        // day and not those of the day shown before.
        TestUtil.idleUntil("day " + date, () -> text(jx.getView(), R.id.tv_24jx_date).equals(date)
                && !jx.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void listShowsTodayAndARowOpensItsArticle() {
        open24Tab();
        Jx24Fragment jx = jx();
        assertEquals(day(0), text(jx.getView(), R.id.tv_24jx_date));
        // Three items of today plus the footer row.
        assertEquals(4, jx.mRecyclerView.getAdapter().getItemCount());
        // Today's three items; their order follows the time of day the server started at.
        View row = null;
        for (int i = 0; i < 3; i++) {
            // row() lays the list out again on each call, so the matching row is fetched afresh
            // rather than kept from the comparison.
            if (text(row(jx.mRecyclerView, i), R.id.tv_item_title).equals("19号线今晨开通，首日客流超过8万人次")) row = row(jx.mRecyclerView, i);
        }
        row.performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The "id" extra carries the id of the article the row stands for.
        assertEquals("n101", next.getStringExtra("id"));
    }

    @Test
    public void calendarDayMoreAndRefresh() {
        open24Tab();
        Jx24Fragment jx = jx();
        pickDay(jx, 1);
        idleUntilDate(jx, day(1));
        assertEquals("大模型开源新版本发布，开发者社区反响热烈", text(row(jx.mRecyclerView, 0), R.id.tv_item_title));
        // The footer loads the day before the one shown that has news.
        row(jx.mRecyclerView, 2).findViewById(R.id.tv_item_loadingmore).performClick();
        // The footer is expected to land on three days back, since the day between has no news.
        idleUntilDate(jx, day(3));
        assertEquals("城市马拉松男子组冠军成绩2小时09分", text(row(jx.mRecyclerView, 0), R.id.tv_item_title));
        // Calling onRefresh directly returns the list to today, with its three items and footer
        // again.
        jx.onRefresh();
        idleUntilDate(jx, day(0));
        assertEquals(4, jx.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aDayWithoutNewsShowsTheEmptyTip() {
        open24Tab();
        Jx24Fragment jx = jx();
        // Two days ago has none: the server answers an earlier day, which the list does not show.
        pickDay(jx, 2);
        // emptyLayout turns visible once the answer is found to hold no rows for the chosen day.
        TestUtil.idleUntil("empty day", () -> jx.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.tip_no_serarch_result), text(jx.emptyLayout, R.id.tv_empty_tip));
        assertEquals(0, jx.mRecyclerView.getAdapter().getItemCount());
        // Six days ago has none before it either: the server's 1006.
        pickDay(jx, 6);
        // Six days back gets a different tip resource than the empty-day one, so the two cases are
        // told apart by their text.
        TestUtil.idleUntil("no data", () -> text(jx.emptyLayout, R.id.tv_empty_tip).equals(main.getString(R.string.tip_error_24_no_data)));
    }

    @Test
    public void ywListShowsTheCountOfNewItemsAndRefreshes() {
        // The head seen last time was q403; q401 and q402 came after it.
        AppPreferences.getInstance().setFirstId("q403");
        // Waits until the preference reads back q403, so the value is in place before the fragment
        // reads it.
        TestUtil.idleUntil("first id", () -> "q403".equals(AppPreferences.getInstance().getFirstId()));
        open24Tab();
        Yw24Fragment yw = yw();
        View root = yw.getView();
        // q401 and q402 are today's (in an order that follows the time of day), q403 yesterday's.
        assertEquals("大模型开源新版本发布", text(row(yw.recyclerView, 2), R.id.tv_item_title));
        // Advances the main looper's clock 61 seconds so the timed work posted within that span
        // runs, including the poll that counts new items.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestUtil.idleUntil("count poll", () -> root.findViewById(R.id.btn_fab_refresh).getVisibility() == View.VISIBLE);
        // The 2 counts q401 and q402, the items ahead of the remembered head q403.
        assertEquals("2", text(root, R.id.tv_refresh_num));
        // The button refreshes the list, and a crouton message is added to container_crouton with
        // the number of new items.
        root.findViewById(R.id.btn_fab_refresh).performClick();
        ViewGroup crouton = (ViewGroup) root.findViewById(R.id.container_crouton);
        TestUtil.idleUntil("crouton", () -> crouton.getChildCount() > 0);
        assertTrue(shows(crouton, "为你更新了2条要闻"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.fab_go_top).getVisibility());
        // After the refresh the stored first id follows the list's new head, so the next count
        // starts from that item.
        TestUtil.idleUntil("head kept", () -> yw.ywItems.get(0).getId().equals(AppPreferences.getInstance().getFirstId()));
    }

    /**
     * Depth-first search of the view tree: true when any TextView in it shows exactly this text,
     * false for other views.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void ywRowLikeTwiceAndOpen() {
        open24Tab();
        Yw24Fragment yw = yw();
        int likes = favourNum("q403");
        // Position 2 is q403, whose server count was read just before.
        row(yw.recyclerView, 2).findViewById(R.id.btn_24_like).performClick();
        TestUtil.idleUntil("liked", () -> text(row(yw.recyclerView, 2), R.id.tv_24_likenum).equals(String.valueOf(likes + 1)));
        assertEquals(likes + 1, favourNum("q403"));
        // The second tap takes the like back.
        row(yw.recyclerView, 2).findViewById(R.id.btn_24_like).performClick();
        TestUtil.idleUntil("unliked", () -> text(row(yw.recyclerView, 2), R.id.tv_24_likenum).equals(String.valueOf(likes)));
        assertEquals(likes, favourNum("q403"));
        // A tap on the row body, not on its like button, opens YwDetailActivity with the item's
        // id.
        row(yw.recyclerView, 2).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(YwDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("q403", next.getStringExtra("id"));
    }

    /**
     * Same lookup as in the detail test: the item's favourNum in the store's "yw" array, or -1
     * when the id is absent.
     */
    private static int favourNum(String ywId) {
        for (com.google.gson.JsonElement e : TestUtil.store().snapshot().getAsJsonArray("yw")) {
            if (ywId.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().get("favourNum").getAsInt();
        }
        return -1;
    }

    @Test
    public void error417RestartsFromWelcome() {
        // login stores the user; changing only the password afterwards makes the next request
        // carry credentials the server no longer accepts.
        User user = TestUtil.login();
        open24Tab();
        Yw24Fragment yw = yw();
        // The password was changed elsewhere: the server no longer knows these login headers.
        user.setPassword("stale");
        AppPreferences.getInstance().setUser(user);
        // The refresh sends the rejected request, after which main is expected to finish and start
        // WelcomeActivity.
        yw.onRefresh();
        TestUtil.idleUntil("restart", main::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signed in again, the restarted app shows the list: the 417 answer was not kept in the cache.
        TestUtil.login();
        open24Tab();
        yw();
        // main is now the activity built by the second open24Tab, which has to stay open once the
        // list loads.
        assertFalse(main.isFinishing());
    }

    @Test
    public void refreshAfterPickingADayShowsToday() {
        open24Tab();
        Jx24Fragment jx = jx();
        pickDay(jx, 1);
        idleUntilDate(jx, day(1));
        jx.onRefresh();
        idleUntilDate(jx, day(0));
        assertEquals(4, jx.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void ywLoadFailingOffScreenStopsItsSpinner() {
        // Every request whose path contains quick/list gets a 500; the finally block resets it so
        // later tests see normal answers.
        TestApp.server.failWith500("quick/list");
        try {
            open24Tab();
            // refreshLayout can be null until the fragment's view exists; the wait needs the
            // spinner stopped although the yw page was never selected.
            TestUtil.idleUntil("yw error", () -> child(Yw24Fragment.class) != null && child(Yw24Fragment.class).refreshLayout != null
                    && !child(Yw24Fragment.class).refreshLayout.isRefreshing());
        } finally {
            TestApp.server.failWith500(null);
        }
    }

    /** What the row's source logo was last given to load. */
    private static String logo(View row) {
        // String.valueOf turns a null controller into "null", which holds no logo path, so a row
        // with no image request also passes the checks below.
        return String.valueOf(((SimpleDraweeView) row.findViewById(R.id.image_item_source_logo)).getController());
    }

    private static View rowShowing(RecyclerView list, String title) {
        // Only attached child views are scanned, so the row has to be laid out or scrolled into
        // place first; no match throws AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_title);
            if (shown != null && shown.getText().toString().contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + title);
    }

    @Test
    public void aRowWithoutDigestOrLogoShowsNoneOfTheRowBefore() {
        open24Tab();
        Jx24Fragment jx = jx();
        pickDay(jx, 3);
        idleUntilDate(jx, day(3));
        // The marathon row has no logo, and it must not keep the logo request of a row whose view
        // it reuses.
        assertFalse(logo(rowShowing(layout(jx.mRecyclerView), "城市马拉松男子组")).contains("/image/source-"));

        Yw24Fragment yw = yw();
        // Scrolling far down binds the last rows into views that earlier rows used.
        yw.recyclerView.scrollBy(0, 100000);
        View q406 = rowShowing(yw.recyclerView, "今晚发布");
        // An item without a digest shows empty text rather than the digest of the previous row in
        // that view.
        assertEquals("", text(q406, R.id.tv_item_digest));
        assertFalse(logo(q406).contains("/image/source-"));
    }

    @Test
    public void aYwLikeAnsweredAfterItsRowShowsAnotherItemCountsOnTheLikedOne() {
        open24Tab();
        Yw24Fragment yw = yw();
        // The item and all counts are captured before the tap, so the result can be compared item
        // by item.
        YwItem liked = yw.ywItems.get(0);
        List<Integer> counts = new ArrayList<>();
        for (YwItem item : yw.ywItems) counts.add(item.getFavourNum());
        // Runs a second of pending main-looper work so the holder for position 0 exists before it
        // is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View first = yw.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        String title = text(first, R.id.tv_item_title);
        first.findViewById(R.id.btn_24_like).performClick();
        // The scroll rebinds the first row's view to another item before the like answer arrives,
        // as the next assertion confirms.
        yw.recyclerView.scrollBy(0, 100000);
        assertFalse(title.equals(text(first, R.id.tv_item_title)));
        // Waits until UserLikeManager has recorded the like on the item that was tapped.
        TestUtil.idleUntil("like answer", () -> UserLikeManager.getInstance().hasYwLike(liked.getId()));
        // Only the liked item at index 0 rises by one: counts 5, 3, 8 are expected to become 6, 3,
        // 8.
        counts.set(0, counts.get(0) + 1);
        List<Integer> after = new ArrayList<>();
        // Compares as many items as were captured before the tap, so items added to the list since
        // do not take part.
        for (YwItem item : yw.ywItems.subList(0, counts.size())) after.add(item.getFavourNum());
        assertEquals(counts, after);
    }
}
