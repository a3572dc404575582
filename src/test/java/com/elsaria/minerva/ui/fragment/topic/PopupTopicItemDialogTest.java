/*
 * Tests the topic popup dialog inside a TopicBoxActivity under Robolectric: paging a topic's news,
 * opening a news item, the login-gated favourite toggle that must reach both the server store and
 * the local database, the first-use hint mask, and a favourite answered after the popup is gone.
 * Every test goes through show, which reuses one host activity per test, so popups that are
 * dismissed and shown again share its started-activity queue and state.
 */
package com.elsaria.minerva.ui.fragment.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.ui.activity.LoginActivity;
import com.elsaria.minerva.ui.activity.NewsDetailActivity;
import com.elsaria.minerva.ui.activity.TopicBoxActivity;
import com.elsaria.minerva.ui.activity.TopicBoxActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupTopicItemDialogTest {

    private TopicBoxActivity host;

    private Dialog show(TopicItem topic) {
        // The host is created on the first call only; JUnit makes a new test instance per method,
        // so each test gets its own activity.
        if (host == null) host = TopicBoxActivityTest.open(topic);
        PopupTopicItemDialog popup = new PopupTopicItemDialog();
        Bundle args = new Bundle();
        args.putSerializable("item", topic);
        popup.setArguments(args);
        popup.show(host.getSupportFragmentManager(), "topic");
        // DialogFragment.show commits its transaction asynchronously, so the main looper must run
        // before getDialog returns the built dialog; two seconds of virtual time also lets delayed
        // posts settle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return popup.getDialog();
    }

    private static boolean onServer(String id) {
        // A plain substring test on the favorites JSON; the id is quoted so that "n103" does not
        // also match "n1030".
        return TestUtil.store().snapshot().getAsJsonObject("favorites").toString().contains("\"" + id + "\"");
    }

    @Test
    public void pagesTheTopicsNewsAndAnItemOpensItsNews() {
        Dialog popup = show(TopicBoxActivityTest.topic("t203"));
        assertEquals(3, ((PopupTopicItemDialog.MyPagerAdapter) ((android.support.v4.view.ViewPager)
                popup.findViewById(R.id.pager)).getAdapter()).getCount());
        // findViewById returns the first cell in view order, taken here as the first page, whose
        // item is news n103.
        View page = popup.findViewById(R.id.cell);
        assertEquals("国产大模型发布开源新版本 推理成本下降四成",
                ((TextView) page.findViewById(R.id.tv_cell_title)).getText().toString());
        page.performClick();
        Intent news = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("n103", news.getStringExtra("id"));
    }

    @Test
    public void favouriteNeedsLoginThenStoresTheItemAndReachesTheServer() {
        TopicItem topic = TopicBoxActivityTest.topic("t203");
        Dialog popup = show(topic);
        popup.findViewById(R.id.btn_topic_favorite).performClick();
        // Without login the click only starts LoginActivity, and nothing is written to the server.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(onServer("n103"));

        TestUtil.login();
        popup.findViewById(R.id.btn_topic_favorite).performClick();
        // Both conditions must hold, because the server store and the local favourite table are
        // updated separately.
        TestUtil.idleUntil("the favourite", () -> onServer("n103")
                && UserDbService.getInstance(host).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n103")));

        // the popup opened again knows the item is a favourite; a tap takes it back
        popup.dismiss();
        popup = show(topic);
        // A reopened popup is a new instance, so this click unfavourites only if it reads the
        // stored state on creation.
        popup.findViewById(R.id.btn_topic_favorite).performClick();
        TestUtil.idleUntil("the favourite removed", () -> !onServer("n103")
                && !UserDbService.getInstance(host).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n103")));
    }

    @Test
    public void showcaseHintShowsOnFirstUseOnly() {
        TopicItem topic = TopicBoxActivityTest.topic("t203");
        Dialog popup = show(topic);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.mask).getVisibility());
        popup.dismiss();
        popup = show(topic);
        // The second popup is also a new instance, so the first-use flag must be stored outside
        // the dialog.
        assertEquals(View.GONE, popup.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void favouriteAnsweredAfterThePopupIsClosedIsKeptAndTold() {
        TopicItem topic = TopicBoxActivityTest.topic("t203");
        TestUtil.login();
        Dialog popup = show(topic);
        // the server answers only after the popup is closed
        synchronized (TestUtil.store()) {
            popup.findViewById(R.id.btn_topic_favorite).performClick();
            popup.dismiss();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Both the toast and the database row must appear even though the popup that made the
        // request is gone.
        TestUtil.idleUntil("the answer", () -> host.getString(R.string.tip_success_add_favorite).equals(ShadowToast.getTextOfLatestToast())
                && UserDbService.getInstance(host).getFavoriteItemAction().contains(FavoriteItemDao.Properties.Id.eq("n103")));
        assertTrue(onServer("n103"));
        // taken back, as the other tests start without it
        show(topic).findViewById(R.id.btn_topic_favorite).performClick();
        TestUtil.idleUntil("the favourite removed", () -> !onServer("n103"));
    }
}
