/*
 * Robolectric tests of the search screen: hot-word tags, typed queries that fire after a pause,
 * paging through results from the list footer, empty results and empty queries. Each test opens
 * SearchActivity with a bare intent, drives the search box or the tag cloud, and waits on the main
 * looper for the server's results. layout, text, assertOpensNews and assertTwoCulturePages are
 * shared with FaxianFragmentTest.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static com.elsaria.minerva.ui.fragment.faxian.FaxianFragmentTest.assertOpensNews;
import static com.elsaria.minerva.ui.fragment.faxian.FaxianFragmentTest.assertTwoCulturePages;
import static com.elsaria.minerva.ui.fragment.faxian.FaxianFragmentTest.layout;
import static com.elsaria.minerva.ui.fragment.faxian.FaxianFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** SearchActivity as Navigator.startSearchActivity opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static SearchActivity open() {
        // An explicit intent with no extras, so the screen opens in its starting state with an
        // empty box.
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
    }

    @Test
    public void hotWordTapSearchesItAndResultOpensDetail() {
        SearchActivity activity = open();
        final ViewGroup cloud = (ViewGroup) activity.findViewById(R.id.cloudView);
        // Hot words arrive asynchronously and become child views of the cloud.
        TestUtil.idleUntil("hot words", () -> cloud.getChildCount() > 0);
        View tag = null;
        // Every tag is scanned; if none reads the word, tag stays null and the tap below throws.
        for (int i = 0; i < cloud.getChildCount(); i++) {
            if (((TextView) cloud.getChildAt(i)).getText().toString().equals("大模型")) tag = cloud.getChildAt(i);
        }
        // Tapping a tag copies its word into the box and starts the search straight away.
        tag.performClick();
        assertEquals("大模型", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestUtil.idleUntil("results", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_result).getVisibility());
        // Lays out the list so its rows exist as child views before they are read.
        layout(list);
        assertEquals("国产大模型发布开源新版本 推理成本下降四成", text(list.getChildAt(0), R.id.tv_item_title));
        assertOpensNews(activity, list.getChildAt(0), "n103");
    }

    @Test
    public void typingSearchesAfterThePauseAndPagesUpToTotal() {
        SearchActivity activity = open();
        final View progress = activity.findViewById(R.id.progress_search);
        ((EditText) activity.findViewById(R.id.et_search)).setText("文化");
        // The search starts 500 ms after the last edit: at 499 ms the progress bar is still
        // invisible, and one more millisecond shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTwoCulturePages((RecyclerView) activity.findViewById(R.id.recyclerview));
    }

    @Test
    public void aSearchWhileMoreLoadsPagesOnFromItsOwnFirstPage() throws Exception {
        SearchActivity activity = open();
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 23 articles name the weekend: 20 on page 1, 3 on page 2
        box.setText("周末");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 21 rows are the 20 results of page 1 plus the footer row that asks for more.
        TestUtil.idleUntil("page 1", () -> list.getAdapter().getItemCount() == 21);
        // Page 2 requests fail with 500 until this is cleared; the finally block clears it even if
        // layout throws, so later requests succeed.
        TestApp.server.failWith500("publish/search");
        try {
            // the footer asks for page 2, which fails; the main thread is not run meanwhile, so
            // the failure is taken only after the search below has started
            layout(list);
            // The test thread sleeps instead of idling the looper, so the failure callback stays
            // queued on the main thread.
            Thread.sleep(1000);
        } finally {
            TestApp.server.failWith500(null);
        }
        // the same words searched again while page 2 is still out
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = activity.findViewById(R.id.progress_search);
        // The progress bar going invisible marks the new search's first page as done.
        TestUtil.idleUntil("search again", () -> progress.getVisibility() == View.INVISIBLE);
        layout(list);
        TestUtil.idleUntil("page 2", () -> list.getAdapter().getItemCount() > 21 && !activity.loadingMore);
        // 24 rows are all 23 results plus the footer: the old page-2 failure neither stopped the
        // new search from paging on nor duplicated rows.
        assertEquals(24, list.getAdapter().getItemCount());
    }

    @Test
    public void wordNotFoundShowsEmptyState() {
        SearchActivity activity = open();
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        box.setText("无此词语");
        // The explicit search action runs without waiting for the typing pause.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View empty = activity.findViewById(R.id.emptyLayout);
        TestUtil.idleUntil("empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.tip_no_serarch_result), text(empty, R.id.tv_empty_tip));
    }

    @Test
    public void emptyQueryIsRefused() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_keywords_empty), ShadowToast.getTextOfLatestToast());
        // The progress bar stays hidden, so no request was started for the empty query.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_search).getVisibility());
    }
}
