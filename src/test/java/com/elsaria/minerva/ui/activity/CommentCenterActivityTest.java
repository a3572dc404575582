/*
 * Tests the screens reached from the user-centre tab of MainActivity: my comments and the replies
 * to them in CommentCenterActivity, and the likes of my comments in LikeMeListActivity. Expected
 * rows are fetched first with blocking CommentApi calls. They are then compared position by
 * position with the adapters that list() finds once a fragment's first page has loaded. Started
 * screens are built from the captured intent through CommentListActivityTest.next. TestApp.server
 * can be made to answer a path with 500, and the tests reset it in finally blocks because the
 * server is shared.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.LikeMyItem;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.adapter.CenterCommentAdapter;
import com.elsaria.minerva.ui.adapter.LikeMeAdapter;
import com.elsaria.minerva.ui.fragment.me.LikeMeFragment;
import com.elsaria.minerva.ui.fragment.me.MyCommentListFragment;
import com.elsaria.minerva.ui.fragment.me.ReplyListFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the user centre opens: my comments, the replies to them and who liked them. */
@RunWith(RobolectricTestRunner.class)
public class CommentCenterActivityTest {

    private static MainActivity userCenter() {
        // Tab index 3 is the user centre. Idling runs the pending fragment work so that the
        // centre's buttons exist before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** The list of the screen's fragment of this type, once its first page is in. */
    private static RecyclerView.Adapter<?> list(android.support.v4.app.FragmentActivity screen, Class<? extends Fragment> type) {
        // A one-element holder, so the lambda can hand the fragment it found back out.
        Fragment[] found = new Fragment[1];
        TestUtil.idleUntil(type.getSimpleName(), () -> {
            // The scan runs on every poll because fragments attach asynchronously. When several
            // instances of the type have views, the last one wins.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            // The wait ends only when the list has at least one item, meaning its first page has
            // arrived.
            return found[0] != null && ((RecyclerView) found[0].getView().findViewById(R.id.recyclerview))
                    .getAdapter().getItemCount() > 0;
        });
        return ((RecyclerView) found[0].getView().findViewById(R.id.recyclerview)).getAdapter();
    }

    /**
     * Only the server's positions are checked, so extra adapter items after them do not fail the
     * test. An empty server list checks nothing.
     */
    private static void assertShows(List<Comment> server, RecyclerView.Adapter<?> shown) {
        for (int i = 0; i < server.size(); i++) {
            assertEquals(server.get(i).getId(), ((CenterCommentAdapter) shown).getItem(i).getId());
        }
    }

    @Test
    public void myCommentsAndRepliesToMeListWhatTheServerHolds() {
        TestUtil.login();
        CommentApi api = IO.getInstance().execute(CommentApi.class);
        // Both lists come from page 1 with 20 rows, fetched before the screen opens, so they are
        // what the screen should load first.
        List<Comment> mine = api.myCommentList(1, 20).toBlocking().first().rows;
        List<Comment> replies = api.replyList(1, 20).toBlocking().first().rows;
        MainActivity main = userCenter();
        main.findViewById(R.id.btn_center_comment).performClick();
        CommentCenterActivity center = CommentListActivityTest.next(main, CommentCenterActivity.class);

        assertShows(mine, list(center, MyCommentListFragment.class));
        assertShows(replies, list(center, ReplyListFragment.class));
        // The reply c503 has to be among them, because the steps below answer it.
        assertTrue(replies.toString(), replies.stream().anyMatch(c -> c.getId().equals("c503")));

        // Replying from "replies to me" goes to the reply's thread.
        View row = CommentListActivityTest.row(center, R.id.recyclerview, "加班回家");
        row.findViewById(R.id.btn_item_reply).performClick();
        // The reply button opens a dialog. IME_ACTION_SEND submits it the way the keyboard's send
        // key would.
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment);
        input.setText("谢谢支持");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The dialog closing is taken as the sign that the reply was sent.
        TestUtil.idleUntil("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        boolean sent = false;
        // Checks every stored comment and ORs the results, so one comment with both the text and
        // target c503 is enough.
        for (JsonElement c : TestUtil.store().snapshot().getAsJsonArray("comments")) {
            sent |= c.getAsJsonObject().get("content").getAsString().equals("谢谢支持")
                    && c.getAsJsonObject().get("targetId").getAsString().equals("c503");
        }
        assertTrue(sent);
    }

    @Test
    public void likesOfMyCommentsListWhatTheServerHolds() {
        TestUtil.login();
        // The expected likes are read straight from the server, page 1 with 20 rows.
        List<LikeMyItem> server = IO.getInstance().execute(CommentApi.class).likeMeList(1, 20).toBlocking().first().rows;
        MainActivity main = userCenter();
        main.findViewById(R.id.btn_center_like).performClick();
        LikeMeListActivity likes = CommentListActivityTest.next(main, LikeMeListActivity.class);

        LikeMeAdapter shown = (LikeMeAdapter) list(likes, LikeMeFragment.class);
        // Guards against an empty list, which would make the loop below pass vacuously.
        assertFalse(server.isEmpty());
        for (int i = 0; i < server.size(); i++) {
            // Nickname and content are joined so one assertion checks both at each position.
            assertEquals(server.get(i).getNickname() + server.get(i).getContent(),
                    shown.getItem(i).getNickname() + shown.getItem(i).getContent());
        }
        // row() throws unless a laid-out row shows the first item's content, so this also checks
        // that it is rendered.
        CommentListActivityTest.row(likes, R.id.recyclerview, server.get(0).getContent());
    }

    @Test
    public void guestIsSentToLogin() {
        // No login. getNextStartedActivity removes the intent it returns, so the second assertion
        // sees only the second click's start.
        MainActivity main = userCenter();
        main.findViewById(R.id.btn_center_comment).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_center_like).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRefreshOfLikesLoadsNoPageAgain() {
        TestUtil.login();
        MainActivity main = userCenter();
        main.findViewById(R.id.btn_center_like).performClick();
        LikeMeListActivity likes = CommentListActivityTest.next(main, LikeMeListActivity.class);
        RecyclerView.Adapter<?> shown = list(likes, LikeMeFragment.class);
        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) likes.findViewById(R.id.swipeRefreshLayout);
        // Only this path fails. The finally block restores it even when the wait times out,
        // because later tests use the same server.
        TestApp.server.failWith500("comment/likeMylist");
        try {
            ((LikeMeFragment) likes.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
            TestUtil.idleUntil("failed refresh", () -> !refresh.isRefreshing());
        } finally {
            TestApp.server.failWith500(null);
        }
        // the footer bound again, as when it is scrolled back into view: the one page is all there is
        RecyclerView rows = (RecyclerView) likes.findViewById(R.id.recyclerview);
        // Rebinding all rows makes the footer run its bind logic again with the adapter's state
        // after the failed refresh.
        shown.notifyDataSetChanged();
        rows.scrollToPosition(shown.getItemCount() - 1);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View footer = rows.findViewHolderForAdapterPosition(shown.getItemCount() - 1).itemView;
        // A hidden loading spinner means the footer started no further page load after the
        // failure.
        assertEquals(View.GONE, footer.findViewById(R.id.progress_item_loadingmore).getVisibility());
    }
}
