/*
 * Opens the discover tab from MainActivity and checks its category grid, top list and search
 * entry, its error state with retry, and the CategoryDetailActivity a grid tap opens, with that
 * activity's paging and its handling of an expired login. openDiscover taps the third bottom tab
 * and returns the discover fragment's view; openCategory builds on it and returns the intent a
 * grid tap starts, which tests use to build the category activity themselves. layout, text,
 * assertTwoCulturePages and assertOpensNews take the list, row or activity as parameters and keep
 * no state of their own.
 */
package com.elsaria.minerva.ui.fragment.faxian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.ui.activity.CategoryDetailActivity;
import com.elsaria.minerva.ui.activity.MainActivity;
import com.elsaria.minerva.ui.activity.NewsDetailActivity;
import com.elsaria.minerva.ui.activity.SearchActivity;
import com.elsaria.minerva.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover tab as the user reaches it from MainActivity, and the category list it opens. */
@RunWith(RobolectricTestRunner.class)
public class FaxianFragmentTest {

    /** Opens tab 3 and returns the discover fragment's view once its category grid is filled. */
    private static View openDiscover(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(2).performClick();
        // Returns at once, without waiting for the grid; callers wait for the adapter count
        // themselves. The result stays null if no FaxianFragment is attached.
        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FaxianFragment) root = f.getView();
        }
        return root;
    }

    /** Lays the whole list out, so every row and the footer bind. */
    public static void layout(RecyclerView list) {
        // A 1080 by 20000 pixel exact size fits every row of these lists, the footer included, so
        // all of them bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discoverTabShowsCategoriesTopListAndSearchEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = openDiscover(main);
        final RecyclerView grid = (RecyclerView) root.findViewById(R.id.recyclerview);
        final RecyclerView top = (RecyclerView) root.findViewById(R.id.recyclerview_faxian_top10);
        // Five categories in the grid and four rows in the top list.
        TestUtil.idleUntil("categories and top list", () -> grid.getAdapter().getItemCount() == 5
                && top.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_faxian_top10).getVisibility());
        layout(grid);
        // After layout the child index matches the adapter position, so children 0 and 4 are the
        // first and last categories.
        assertEquals("财经", text(grid.getChildAt(0), R.id.tv_item_title));
        assertEquals("文化", text(grid.getChildAt(4), R.id.tv_item_title));
        layout(top);
        assertEquals("一季度社会消费品零售总额同比增长4.7% 服务消费增势较好", text(top.getChildAt(0), R.id.tv_cell_title));

        // A tap on the last category starts CategoryDetailActivity.
        grid.getChildAt(4).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        root.findViewById(R.id.btn_menu_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsErrorAndRetryReloads() {
        // Paths containing category/list answer 500 until the finally block resets it; root is
        // declared outside the try so the retry below can still use it.
        TestApp.server.failWith500("category/list");
        View root;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            root = openDiscover(main);
            final View empty = root.findViewById(R.id.emptyLayout);
            TestUtil.idleUntil("error view", () -> empty.getVisibility() == View.VISIBLE);
        } finally {
            TestApp.server.failWith500(null);
        }
        final RecyclerView grid = (RecyclerView) root.findViewById(R.id.recyclerview);
        root.findViewById(R.id.btn_empty_refresh).performClick();
        TestUtil.idleUntil("categories", () -> grid.getAdapter().getItemCount() == 5);
        // After a successful retry the error view is set to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());
    }

    /** The intent that a tap on the category at this place of the grid starts. */
    private static Intent openCategory(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) openDiscover(main).findViewById(R.id.recyclerview);
        TestUtil.idleUntil("categories", () -> grid.getAdapter().getItemCount() == 5);
        layout(grid);
        // The whole grid is laid out from the top, so the child at this index is the category at
        // that adapter position.
        grid.getChildAt(position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryListPagesUpToTotalAndOpensItems() {
        // Category 4 is the one whose name the next assertion expects.
        Activity activity = Robolectric.buildActivity(CategoryDetailActivity.class, openCategory(4)).setup().get();
        assertEquals("文化", ((TextView) activity.findViewById(R.id.tv_category)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertTwoCulturePages(list);
        assertOpensNews(activity, list.getChildAt(0), "n301");
    }

    /** The 21 culture articles, 20 a page: laying the footer out loads page 2, and no third. */
    public static void assertTwoCulturePages(final RecyclerView list) {
        // 21 rows means 20 articles plus the footer; laying the list out binds the footer, which
        // loads page 2, giving 21 articles plus the footer, 22 rows.
        TestUtil.idleUntil("page 1", () -> list.getAdapter().getItemCount() == 21);
        layout(list);
        TestUtil.idleUntil("page 2", () -> list.getAdapter().getItemCount() == 22);
        layout(list);
        // Child 20 is the 21st article and child 21 the footer, which now shows its no-more text.
        assertEquals("文化周末第21期：书法公益课", text(list.getChildAt(20), R.id.tv_item_title));
        assertEquals("没有更多了", text(list.getChildAt(21), R.id.tv_item_loadingmore));
    }

    public static void assertOpensNews(Activity activity, View row, String id) {
        // Taps the row and reads the next intent the activity started, which has to target
        // NewsDetailActivity with this id.
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
    }

    @Test
    public void expiredLoginRestartsFromWelcome() {
        User user = TestUtil.login();
        // Another category than above: AQuery keeps its cache directory across tests.
        Intent category = openCategory(3);
        // The password is changed after the grid has loaded, so only the category activity's
        // request carries the stale credentials.
        user.setPassword("stale");
        AppPreferences.getInstance().setUser(user);
        final Activity activity = Robolectric.buildActivity(CategoryDetailActivity.class, category).setup().get();
        // The category activity is expected to finish and start WelcomeActivity.
        TestUtil.idleUntil("restart", activity::isFinishing);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
