/*
 * Tests the comment list and comment detail screens against the shared test server: writing,
 * paging and refreshing, replies, likes and reports. Screens are opened through Navigator from a
 * host Activity, and next() builds each started screen from the intent it captures. Rows are found
 * by their visible text with row(). Server state is read from TestUtil.store() snapshots through
 * serverComment, likes and count. Tests post their own comments under news ids used by no other
 * test, and they compare against counts read before acting, so earlier tests' data does not change
 * the expectations.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.like.LikeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Comments of an item: the list, writing, the detail with its replies, likes and reports. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call handles one start.
     * Building from that intent passes the caller's extras to the new screen.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static CommentListActivity openList(String newsId) {
        Activity host = Robolectric.setupActivity(Activity.class);
        Navigator.startCommentList(host, newsId, "TYPE_NEWS");
        CommentListActivity list = next(host, CommentListActivity.class);
        // isRefreshing turning false marks the end of the first load.
        TestUtil.idleUntil("comments", () -> !list.isRefreshing);
        return list;
    }

    /** The row of a RecyclerView that shows this text, after the list has been laid out. */
    static View row(Activity activity, int listId, String text) {
        // The idle lets layout and pending binds finish. Only laid-out children are searched, so a
        // row scrolled off screen is not found.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_content);
            // Matches on contains, so a prefix or fragment of the text is enough, and the first
            // such row is returned.
            if (content != null && content.getText().toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void write(String text) {
        // Assumes the latest dialog is the comment input that the caller opened.
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /**
     * Returns null when no stored comment has the id.
     */
    private static JsonObject serverComment(String id) {
        for (JsonElement c : TestUtil.store().snapshot().getAsJsonArray("comments")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The server's last comment with this text (tests share one server: they count from what it holds). */
    private static JsonObject serverComment(String type, String targetId, String content) {
        // Every matching comment overwrites found, so the result is the latest one stored.
        JsonObject found = null;
        for (JsonElement e : TestUtil.store().snapshot().getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("type").getAsString().equals(type) && c.get("targetId").getAsString().equals(targetId)
                    && c.get("content").getAsString().equals(content)) found = c;
        }
        return found;
    }

    private static int likes(String commentId) {
        return serverComment(commentId).get("likeCount").getAsInt();
    }

    /**
     * Looks under "records" first and falls back to a top-level array. For example, "reports" is
     * counted under records and "comments" at the top level.
     */
    private static int count(String key) {
        return TestUtil.store().snapshot().getAsJsonObject("records").has(key)
                ? TestUtil.store().snapshot().getAsJsonObject("records").getAsJsonArray(key).size()
                : TestUtil.store().snapshot().getAsJsonArray(key).size();
    }

    @Test
    public void writtenCommentShowsInListAndOnServer() {
        TestUtil.login();
        CommentListActivity list = openList("n104");
        // The count is read before writing, so the wait can look for exactly one more.
        int shown = list.comments.size();
        list.findViewById(R.id.btn_et_comment).performClick();
        write("好消息");
        TestUtil.idleUntil("comment added", () -> list.comments.size() == shown + 1);

        // The new comment has to appear as the first child, at the top of the list.
        assertEquals("好消息", ((TextView) ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(0)
                .findViewById(R.id.tv_item_content)).getText().toString());
        // The server has to record the comment under the logged-in user, u1.
        assertEquals("u1", serverComment("TYPE_NEWS", "n104", "好消息").get("userId").getAsString());
    }

    @Test
    public void emptyCommentIsRefused() {
        TestUtil.login();
        CommentListActivity list = openList("n101");
        int comments = count("comments");
        list.findViewById(R.id.btn_et_comment).performClick();
        // Whitespace only. The screen has to refuse it with the tip toast, keep the dialog open
        // and add nothing on the server.
        write("   ");
        TestUtil.idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.tip_empty_comment), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(comments, count("comments"));
    }

    @Test
    public void guestSeesCommentsAndIsSentToLoginToWrite() {
        CommentListActivity guest = openList("n101");
        assertFalse(guest.comments.isEmpty());
        guest.findViewById(R.id.btn_et_comment).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // The guest's click only starts LoginActivity and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreLoadsTheNextPageAndRefreshStartsOver() {
        TestUtil.login();
        CommentApi api = IO.getInstance().execute(CommentApi.class);
        // Twenty-one comments are one more than a page, so the first load holds 20.
        for (int i = 0; i < 21; i++) api.addComment("n102", "TYPE_NEWS", "第" + i + "条").toBlocking().first();
        CommentListActivity list = openList("n102");
        assertEquals(20, list.comments.size());
        ((RecyclerView) list.findViewById(R.id.recyclerview)).scrollToPosition(20);
        // Position 20 is reached only by scrolling, which loads page two. total may exceed 21 if
        // n102 holds more, so the wait is capped at 40, two pages.
        TestUtil.idleUntil("next page", () -> list.comments.size() == Math.min(40, list.total));

        list.onRefresh();
        TestUtil.idleUntil("refresh", () -> !list.isRefreshing);
        // After a refresh, the first row is the first row of the server's page 1.
        assertEquals(api.commentList("n102", "TYPE_NEWS", 1, 20).toBlocking().first().rows.get(0).getId(),
                list.comments.get(0).getId());
    }

    @Test
    public void afterAFailedRefreshMoreAsksForTheNextPage() {
        TestUtil.login();
        CommentApi api = IO.getInstance().execute(CommentApi.class);
        for (int i = 0; i < 21; i++) api.addComment("n103", "TYPE_NEWS", "评论" + i).toBlocking().first();
        CommentListActivity list = openList("n103");
        // Page 1 is loaded and the refresh fails. The next scroll must still ask for page 2, and
        // its first row must land at index 20.
        TestApp.server.failWith500("comment/list");
        try {
            list.onRefresh();
            TestUtil.idleUntil("refresh failed", () -> !list.isRefreshing);
        } finally {
            TestApp.server.failWith500(null);
        }
        ((RecyclerView) list.findViewById(R.id.recyclerview)).scrollToPosition(20);
        TestUtil.idleUntil("next page", () -> list.comments.size() > 20);
        assertEquals(api.commentList("n103", "TYPE_NEWS", 2, 20).toBlocking().first().rows.get(0).getId(),
                list.comments.get(20).getId());

        // the same for the replies of a comment
        String id = api.addComment("n105", "TYPE_NEWS", "回复很多的评论").toBlocking().first().entity.getId();
        for (int i = 0; i < 21; i++) api.addComment(id, "TYPE_COMMENT", "回复" + i).toBlocking().first();
        CommentListActivity comments = openList("n105");
        row(comments, R.id.recyclerview, "回复很多的评论").performClick();
        CommentDetailActivity detail = next(comments, CommentDetailActivity.class);
        // The detail's first page holds 20 of the 21 replies.
        TestUtil.idleUntil("replies", () -> detail.comments.size() == 20);
        TestApp.server.failWith500("comment/list");
        try {
            detail.onRefresh();
            // The detail screen uses loading instead of isRefreshing.
            TestUtil.idleUntil("refresh failed", () -> !detail.loading);
        } finally {
            TestApp.server.failWith500(null);
        }
        ((RecyclerView) detail.findViewById(R.id.recyclerview)).scrollToPosition(20);
        TestUtil.idleUntil("next replies", () -> detail.comments.size() > 20);
        assertEquals(api.commentList(id, "TYPE_COMMENT", 2, 20).toBlocking().first().rows.get(0).getId(),
                detail.comments.get(20).getId());
    }

    @Test
    public void replyShowsUnderItsComment() {
        TestUtil.login();
        CommentDetailActivity detail = openDetail("终于通车了");
        assertEquals("终于通车了，以后上班能省半小时。", ((TextView) detail.findViewById(R.id.tv_item_content)).getText().toString());

        detail.findViewById(R.id.btn_et_comment).performClick();
        write("说得对");
        TestUtil.idleUntil("reply", () -> detail.comments.stream().anyMatch(c -> "说得对".equals(c.getContent())));
        // The row shows the reply prefixed with text naming the comment it answers.
        assertEquals("回复晨跑的阿杰：说得对", ((TextView) row(detail, R.id.recyclerview, "说得对")
                .findViewById(R.id.tv_item_content)).getText().toString());
        // On the server the reply is a TYPE_COMMENT whose target is c501.
        assertEquals("u1", serverComment("TYPE_COMMENT", "c501", "说得对").get("userId").getAsString());
    }

    @Test
    public void likeIsCountedOnceAndRemembered() {
        TestUtil.login();
        CommentDetailActivity detail = openDetail("终于通车了");
        // Read from the server before clicking, because other tests may already have liked c501.
        int before = likes("c501");
        LikeButton like = (LikeButton) detail.findViewById(R.id.btn_item_like);
        like.performClick();
        TestUtil.idleUntil("like", () -> likes("c501") == before + 1);
        TestUtil.idleUntil("count", () -> ((TextView) detail.findViewById(R.id.tv_item_like_count)).getText().toString()
                .equals(String.valueOf(before + 1)));
        // A second click must not unlike or count again. After a second of idling the server count
        // is unchanged.
        like.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before + 1, likes("c501"));

        // The list shows the like that UserLikeManager remembered: liked, and no second like.
        CommentListActivity again = openList("n101");
        // Found in a freshly opened list, so the liked state comes from UserLikeManager and not
        // from the detail screen.
        LikeButton rowLike = (LikeButton) row(again, R.id.recyclerview, "终于通车了").findViewById(R.id.btn_item_like);
        assertTrue(rowLike.isActivated());
        assertFalse(rowLike.isEnabled());
    }

    @Test
    public void likeTheServerAlreadyHoldsIsTakenAsLiked() {
        TestUtil.login();
        CommentApi api = IO.getInstance().execute(CommentApi.class);
        String id = api.addComment("n106", "TYPE_NEWS", "赞过的评论").toBlocking().first().entity.getId();
        // The like is made on the server before the list opens, so only the server knows about it.
        api.likeComment(id).toBlocking().first();
        CommentListActivity list = openList("n106");
        LikeButton like = (LikeButton) row(list, R.id.recyclerview, "赞过的评论").findViewById(R.id.btn_item_like);
        like.performClick();
        // The wait ends when the client records the like from the server's answer. The server
        // count stays 1 because the second like is not counted.
        TestUtil.idleUntil("answer", () -> UserLikeManager.getInstance().hasCommentLike(id));
        assertTrue(like.isActivated());
        assertFalse(like.isEnabled());
        assertEquals(1, likes(id));
    }

    /**
     * Every detail opened here is a comment of n101.
     */
    private static CommentDetailActivity openDetail(String text) {
        CommentListActivity list = openList("n101");
        row(list, R.id.recyclerview, text).performClick();
        CommentDetailActivity detail = next(list, CommentDetailActivity.class);
        TestUtil.idleUntil("replies", () -> !detail.loading);
        return detail;
    }

    /** Commits the open ReportDialog with its third reason and returns what the server recorded. */
    private static JsonObject report(CommentDetailActivity detail) {
        // The count is read before committing, so the new record is at index reports. The idle
        // lets the dialog show.
        int reports = count("reports");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The third reason is chosen, and its string must come back as the record's desc.
        detail.reportDialog.getDialog().findViewById(R.id.rb_report_3).performClick();
        detail.reportDialog.getDialog().findViewById(R.id.btn_report_commit).performClick();
        TestUtil.idleUntil("report", () -> count("reports") == reports + 1);
        JsonObject report = TestUtil.store().snapshot().getAsJsonObject("records").getAsJsonArray("reports").get(reports).getAsJsonObject();
        assertEquals(detail.getString(R.string.report_reason_3), report.get("desc").getAsString());
        return report;
    }

    @Test
    public void reportReachesTheServer() {
        TestUtil.login();
        CommentDetailActivity detail = openDetail("终于通车了");
        detail.findViewById(R.id.btn_item_report).performClick();
        assertEquals("c501", report(detail).get("commentId").getAsString());
    }

    @Test
    public void repliesAreLikedAndReportedFromTheirRowsButOwnCommentIsNotReported() {
        TestUtil.login();
        CommentDetailActivity detail = openDetail("希望末班车");
        // The comment shown in this detail is the logged-in user's own, so its report button is
        // hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_item_report).getVisibility());

        View reply = row(detail, R.id.recyclerview, "加班回家");
        int before = likes("c503");
        reply.findViewById(R.id.btn_item_like).performClick();
        TestUtil.idleUntil("reply like", () -> likes("c503") == before + 1);
        // The long click opens a list dialog whose first item leads to the report dialog, which
        // report() then commits.
        reply.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("c503", report(detail).get("commentId").getAsString());
    }

    @Test
    public void reportAnsweredAfterTheDialogIsClosedIsStillTold() {
        TestUtil.login();
        CommentDetailActivity detail = openDetail("终于通车了");
        detail.findViewById(R.id.btn_item_report).performClick();
        int reports = count("reports");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the server answers only after the dialog is closed
        synchronized (TestUtil.store()) {
            detail.reportDialog.getDialog().findViewById(R.id.btn_report_commit).performClick();
            detail.reportDialog.dismiss();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The success toast has to appear even though the dialog is already gone.
        TestUtil.idleUntil("the answer", () -> detail.getString(R.string.tip_success_report).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports + 1, count("reports"));
    }

    /** Likes the comment shown in the list's first row, then scrolls on before the answer comes. */
    private static Comment likeFirstAndScroll(Activity activity, List<Comment> comments) {
        Comment liked = comments.get(0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        View first = row(activity, R.id.recyclerview, liked.getContent());
        first.findViewById(R.id.btn_item_like).performClick();
        // Scrolls far past the end so the first row's view is recycled for another comment.
        list.scrollBy(0, 100000);
        // Confirms that the view now shows a different comment, before the like's answer arrives.
        assertFalse(((TextView) first.findViewById(R.id.tv_item_content)).getText().toString().contains(liked.getContent()));
        TestUtil.idleUntil("like answer", () -> UserLikeManager.getInstance().hasCommentLike(liked.getId()));
        // The answer must not mark the view that now shows an unliked comment.
        assertFalse(((LikeButton) first.findViewById(R.id.btn_item_like)).isActivated());
        return liked;
    }

    @Test
    public void likeAnsweredAfterItsRowShowsAnotherCommentCountsOnTheLikedOne() {
        TestUtil.login();
        CommentApi api = IO.getInstance().execute(CommentApi.class);
        String target = api.addComment("n108", "TYPE_NEWS", "楼主").toBlocking().first().entity.getId();
        // Twelve comments and twelve replies give enough rows for the scroll to recycle the first
        // one.
        for (int i = 0; i < 12; i++) {
            api.addComment("n107", "TYPE_NEWS", "评论" + i + "。").toBlocking().first();
            api.addComment(target, "TYPE_COMMENT", "回复" + i + "。").toBlocking().first();
        }
        CommentListActivity list = openList("n107");
        // Only the liked Comment object gains the like, and every other comment in the list stays
        // at 0.
        assertEquals(1, likeFirstAndScroll(list, list.comments).getLikeCount());
        for (Comment other : list.comments.subList(1, list.comments.size())) assertEquals(0, other.getLikeCount());

        CommentListActivity thread = openList("n108");
        row(thread, R.id.recyclerview, "楼主").performClick();
        CommentDetailActivity detail = next(thread, CommentDetailActivity.class);
        TestUtil.idleUntil("replies", () -> !detail.loading);
        // The same check runs for replies on the detail screen.
        assertEquals(1, likeFirstAndScroll(detail, detail.comments).getLikeCount());
        for (Comment other : detail.comments.subList(1, detail.comments.size())) assertEquals(0, other.getLikeCount());
    }
}
