/*
 * Robolectric tests that open a news item through Navigator the way the feed does, wait until the
 * item and its comments have loaded from the server, then drive the detail screen and check the
 * rendered views, the JSON store snapshot and the local user tables. open starts the item from a
 * plain host activity, builds NewsDetailActivity from the intent the host recorded, and blocks
 * until the comment list has rows. page, text and server read back the loaded HTML, a TextView's
 * text and the store's current state. Tests that need a signed-in user call TestUtil.login before
 * the action that checks it.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.LikeDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.ui.Navigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A news item opened as the feed opens it (Navigator), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * A bare Activity taken through its full lifecycle, used only as the context Navigator starts
     * from; Robolectric records each intent it starts so a test can pop it later.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * fromAd picks the advert entry point, passed true, or the plain one. The readiness check
     * needs commentAdapter to be non-null with at least one row, so an item without comments would
     * never satisfy it; the missing-item test therefore builds its activity by hand.
     */
    private ActivityController<NewsDetailActivity> open(String id, boolean fromAd) {
        if (fromAd) Navigator.startNewsDetailFromAd(host, true, id, null);
        else Navigator.startNewsDetail(host, id, null);
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup();
        final NewsDetailActivity activity = controller.get();
        // setup only starts the requests; waiting here means every test begins with the body and
        // comments in place.
        TestUtil.idleUntil("news and comments", () -> activity.commentAdapter != null && activity.commentAdapter.getItemCount() > 0);
        return controller;
    }

    private static String page(NewsDetailActivity activity) {
        // Reads the HTML last passed to loadDataWithBaseURL, which is how the body is rendered; a
        // page loaded by loadUrl would not appear here.
        return Shadows.shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JsonObject server() {
        // A new snapshot is taken on each call, so an assertion made after an action reads the
        // store's state at that moment.
        return TestUtil.store().snapshot();
    }

    @Test
    public void opensItemWithTitleBodyAuthorAndDistance() {
        // The size is set before opening because the activity reads it while setting up the web
        // view; the large size is asserted below as a text zoom of 113.
        AppPreferences.getInstance().setTextSize(host, AppPreferences.TEXT_SIZE_LARGE);
        NewsDetailActivity activity = open("n101", false).get();

        assertEquals("轨道交通19号线开通初期运营 全线设站14座", text(activity.getWindow().getDecorView(), R.id.tv_detail_title));
        assertTrue(page(activity).contains("<p>今天上午9时，轨道交通19号线正式开通初期运营。"));
        assertEquals(113, activity.webView.getSettings().getTextZoom());
        assertEquals("陈默", text(activity.findViewById(R.id.authors_1), R.id.tv_item_author_nickanme));
        // From the default position (48.5, 2.2) that AppPreferences gives before a fix.
        assertEquals("距你9297.2公里", text(activity.getWindow().getDecorView(), R.id.tv_map_distance));
    }

    @Test
    public void imageTapVideoAndLinkOpenTheirScreens() {
        // Item n103 has an image and a video in its body, so one page covers image tags, the
        // poster and link routing.
        NewsDetailActivity activity = open("n103", false).get();
        String image = TestApp.server.getServiceUrl() + "/image/news-n103-1.png";
        // Each image calls openImage through the injected JavaScript object and falls back to the
        // bundled placeholder asset if loading fails; the video poster uses the same asset.
        assertTrue(page(activity).contains("<img src=\"" + image + "\" onclick=\"openImage('" + image
                + "')\" onerror=\"this.src='file:///android_asset/www/placeHolder.jpg'\">"));
        assertTrue(page(activity).contains("poster=\"file:///android_asset/www/placeHolder.jpg\""));

        ((NewsDetailActivity.JavaScriptObject) Shadows.shadowOf(activity.webView).getJavascriptInterface("injectedObject")).openImage(image);
        // The interface is called directly, as page script would call it; the viewer gets a
        // one-element list and index 0.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image, next.getStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES).get(0));
        assertEquals(0, next.getIntExtra(ImageDetailActivity.EXTRA_INDEX, -1));

        WebView webView = activity.webView;
        // The video address goes to VideoActivity and the article link to WebViewActivity, each
        // passed unchanged in the url extra.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://video.example.cn/n103.mp4");
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://video.example.cn/n103.mp4", next.getStringExtra("url"));
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example.cn/a/n102");
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://news.example.cn/a/n102", next.getStringExtra("url"));
    }

    @Test
    public void likeAndFavouriteReachServerAndTablesAndSurviveReopening() {
        // Favourite and like both need a user, and the store keys their records by the logged-in
        // id u1.
        TestUtil.login();
        ActivityController<NewsDetailActivity> controller = open("n101", false);
        final NewsDetailActivity activity = controller.get();
        activity.findViewById(R.id.btn_input_layout_favorite).performClick();
        activity.findViewById(R.id.emotion_1).findViewById(R.id.btn_emotion_like).performClick();
        // Three conditions are awaited because the flag, the favourites table and the likes table
        // are updated by separate asynchronous steps.
        TestUtil.idleUntil("favourite and like kept", () -> activity.isFavorite
                && UserDbService.getInstance(activity).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n101"))
                && UserDbService.getInstance(activity).getLikeAction().contains(LikeDao.Properties.Id.eq("n101")));
        assertEquals("共57人表态", text(activity.getWindow().getDecorView(), R.id.tv_emotion_like_total));
        assertEquals("n101", server().getAsJsonObject("favorites").getAsJsonArray("u1").get(0).getAsJsonObject().get("id").getAsString());
        // The like is kept under emotion:n101, mapping u:u1 to option o1, the option behind the
        // first emotion button.
        assertEquals("o1", server().getAsJsonObject("likes").getAsJsonObject("emotion:n101").get("u:u1").getAsString());
        // Full teardown, so the reopened activity is new and must read the favourite and like back
        // from storage.
        controller.pause().stop().destroy();

        final NewsDetailActivity again = open("n101", false).get();
        // After reopening, the favourite button shows its active drawable, the like button is
        // invisible so it cannot be tapped again, and the total stays visible with the same count.
        assertEquals(R.drawable.ic_input_favorite_act, Shadows.shadowOf(((ImageButton) again.findViewById(R.id.btn_input_layout_favorite))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_emotion_like_total).getVisibility());
        assertEquals("共57人表态", text(again.getWindow().getDecorView(), R.id.tv_emotion_like_total));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.emotion_1).findViewById(R.id.btn_emotion_like).getVisibility());

        // Toggled off: gone from the server's list and the table.
        again.findViewById(R.id.btn_input_layout_favorite).performClick();
        TestUtil.idleUntil("favourite removed", () -> !again.isFavorite);
        // The user's array in favorites remains but is now empty, and the local row is gone too.
        assertEquals(0, server().getAsJsonObject("favorites").getAsJsonArray("u1").size());
        assertFalse(UserDbService.getInstance(again).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n101")));
    }

    @Test
    public void commentAsksForLoginThenPosts() {
        // Opened signed out, so the first tap on the comment button goes to LoginActivity instead
        // of showing the input dialog.
        final NewsDetailActivity activity = open("n101", false).get();
        activity.findViewById(R.id.btn_et_comment).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestUtil.login();
        activity.findViewById(R.id.btn_et_comment).performClick();
        // commentInputDialog exists only after the second tap, made once a user is logged in.
        EditText input = (EditText) activity.commentInputDialog.findViewById(R.id.et_comment);
        input.setText("希望早点延伸到机场");
        // The IME send action submits the comment; no button in the dialog is tapped.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waiting for three adapter rows shows the new comment was added; it sits at index 0 of
        // comments, so new comments go first.
        TestUtil.idleUntil("comment shown", () -> activity.commentAdapter.getItemCount() == 3);
        assertEquals("希望早点延伸到机场", activity.comments.get(0).getContent());
        JsonArray comments = server().getAsJsonArray("comments");
        // The posted comment is the last entry in the server's list; target, user and content are
        // joined so one assertion checks all three.
        JsonObject posted = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals("n101 u1 希望早点延伸到机场", posted.get("targetId").getAsString() + " "
                + posted.get("userId").getAsString() + " " + posted.get("content").getAsString());
    }

    @Test
    public void shareReportsToServer() {
        NewsDetailActivity activity = open("n101", false).get();
        activity.findViewById(R.id.btn_input_layout_share).performClick();
        // The share panel is the latest dialog; one tap on a platform button records exactly one
        // share action for n101.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_app_qq).performClick();
        TestUtil.idleUntil("share reported", () -> server().getAsJsonObject("records").getAsJsonArray("shareActions").size() == 1);
        assertEquals("n101", server().getAsJsonObject("records").getAsJsonArray("shareActions").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void leavingAnAdvertReportsTheReadAndOpensGuide() {
        ActivityController<NewsDetailActivity> controller = open("n101", true);
        // Leaving an item opened from an advert both starts GuideActivity and reports a read; the
        // guide intent is taken from the destroyed activity's shadow.
        controller.pause().stop().destroy();
        assertEquals(GuideActivity.class.getName(), Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        TestUtil.idleUntil("read reported", () -> server().getAsJsonObject("records").getAsJsonArray("readActions").size() == 1);
        assertEquals("n101", server().getAsJsonObject("records").getAsJsonArray("readActions").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void itemTheServerDoesNotHaveShowsItsError() {
        // n999 is not on the server, so comments never arrive and open cannot be used here.
        Navigator.startNewsDetail(host, "n999", null);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        final View empty = activity.findViewById(R.id.empty_layout_detail);
        // Waits for the empty layout's tip to read the error_404 string, then checks the layout is
        // shown.
        TestUtil.idleUntil("error shown", () -> activity.getString(R.string.error_404).equals(text(empty, R.id.tv_empty_tip)));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
