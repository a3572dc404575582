/*
 * Robolectric tests of the topic detail screen reached from the home feed's topic card.
 * openFromHome lays out the home feed until the card appears, taps it, builds TopicDetailActivity
 * from the recorded intent and waits for the topic's first news to load. The tests then check the
 * body, related reading, image and link routing, sharing and a login-gated favourite that toggles
 * on the server and in the local table.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.UserDbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /** Opens the topic card of the home feed (topic t201) as the user taps it. */
    private TopicDetailActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card is looked up in the home fragment's feed, which fills in asynchronously.
        final RecyclerView list = (RecyclerView) main.homeFragment.getView().findViewById(R.id.recyclerview);
        final View[] card = new View[1];
        // Measure and layout run again on each poll, so rows that arrived since the last check
        // become child views.
        TestUtil.idleUntil("the topic card", () -> {
            // the whole feed laid out at once, whatever the window's height
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = (TextView) row.findViewById(R.id.tv_item_title);
                // Rows at adapter position 0 are skipped and rows without tv_item_title are
                // ignored, so only a later row with the topic's title counts as the card.
                if (list.getChildAdapterPosition(row) > 0 && title != null
                        && "聚焦春季消费新场景".equals(title.getText().toString())) card[0] = row;
            }
            return card[0] != null;
        });
        card[0].performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        final TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
        // newsDetail is set once the first news has loaded; the two-second idle then runs any
        // delayed posts.
        TestUtil.idleUntil("the topic's first news", () -> topic.newsDetail != null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return topic;
    }

    @Test
    public void homeTopicCardShowsTheTopicPage() {
        TopicDetailActivity topic = openFromHome();
        assertEquals("一季度社会消费品零售总额同比增长4.7% 服务消费增势较好",
                ((TextView) topic.findViewById(R.id.tv_detail_title)).getText().toString());
        // The expand button shows the web view container holding the first news's body.
        topic.findViewById(R.id.btn_topic_expand).performClick();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.webview_container).getVisibility());
        ShadowWebView web = Shadows.shadowOf(topic.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("一季度社会消费品零售总额同比增长4.7%"));
        // the rest of the topic's news are its related reading
        assertEquals(1, ((RecyclerView) topic.findViewById(R.id.recyclerview_relative)).getAdapter().getItemCount());

        // a tapped picture opens the image viewer at that picture
        String picture = TestApp.server.getServiceUrl() + "/image/news-n102.png";
        ((TopicDetailActivity.JavaScriptObject) web.getJavascriptInterface("injectedObject")).openImage(picture);
        // The viewer's extras are read with literal keys: one picture and index 0.
        Intent viewer = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture, viewer.getStringArrayListExtra("image.imgs").get(0));
        assertEquals(0, viewer.getIntExtra("image.imgs.index", -1));

        // a link opens in the app's web view
        web.getWebViewClient().shouldOverrideUrlLoading(topic.webView, "https://news.example.cn/a/n111");
        Intent link = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://news.example.cn/a/n111", link.getStringExtra("url"));

        // shared to a platform from the share panel, the share reaches the server
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_app_qq).performClick();
        // The share is recorded under n102, the id of the first news shown, not the topic's.
        TestUtil.idleUntil("the share", () -> TestUtil.store().snapshot().getAsJsonObject("records")
                .getAsJsonArray("shareActions").toString().contains("n102"));
    }

    @Test
    public void favouriteNeedsLoginThenReachesTheServerAndCanBeTakenBack() {
        TopicDetailActivity topic = openFromHome();
        // Signed out, the favourite action goes to LoginActivity.
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());

        TestUtil.login();
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        TestUtil.idleUntil("the favourite", () -> topic.favorited);
        // The id is matched with its quotes, so only an exact n102 id passes.
        assertTrue(TestUtil.store().snapshot().getAsJsonObject("favorites").toString().contains("\"n102\""));
        TestUtil.idleUntil("the local favourite", () -> UserDbService.getInstance(topic).getFavoriteItemAction()
                .contains(FavoriteItemDao.Properties.Id.eq("n102")));

        // A second favourite action after login takes the favourite back, removing it from the
        // server and the local table.
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        TestUtil.idleUntil("the favourite taken back", () -> !topic.favorited);
        assertFalse(TestUtil.store().snapshot().getAsJsonObject("favorites").toString().contains("\"n102\""));
        assertFalse(UserDbService.getInstance(topic).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n102")));
    }
}
