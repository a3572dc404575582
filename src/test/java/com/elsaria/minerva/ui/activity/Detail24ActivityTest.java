/*
 * Exercises the 24-hour item detail screen under Robolectric, opening it with the intent
 * Navigator.startDetail24 builds from a plain host activity and waiting until the activity's item
 * field is loaded. Assertions compare the screen with the matching entry in the server's stored
 * items24 array, read by item24, so a like is checked both on screen and in the stored favourNum
 * count. The like test opens the detail twice, so the second activity instance must show the like
 * that the first one made.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The 24-hour item's detail, opened as the home screen's 24-hour strip opens it (Navigator.startDetail24). */
@RunWith(RobolectricTestRunner.class)
public class Detail24ActivityTest {

    /**
     * The intent is captured from startDetail24 rather than built by hand, so the test carries the
     * same extras the home screen sends; setup() runs create, start and resume before the wait for
     * item to become non-null.
     */
    private static Detail24Activity open(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.startDetail24(from, id);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Detail24Activity detail = Robolectric.buildActivity(Detail24Activity.class, intent).setup().get();
        TestUtil.idleUntil("detail", () -> detail.item != null);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads which drawable resource the like ImageView was created from, since the swap between
     * ic_24_like_sel and ic_24_like_nor is the visible result of a like or unlike tap.
     */
    private static int likeIcon(Activity activity) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(R.id.image_24_like)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Linear scan of the stored items24 array by id; it returns null when no entry matches, and a
     * caller's get on that null then throws a NullPointerException.
     */
    private static JsonObject item24(String id) {
        for (JsonElement e : TestUtil.store().snapshot().getAsJsonArray("items24")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void detailAndRelatedNewsShow_aLikeReachesTheServerIsRememberedAndASecondTapTakesItBack() {
        // The baseline is read before opening, so the checks hold whatever the seeded count is:
        // with a seed of 10, the label must read 11 after the tap, and the stored value must fall
        // back to 10 after the second tap.
        int likes = item24("h305").get("favourNum").getAsInt();
        Detail24Activity detail = open("h305");
        assertEquals("高速公路清明假期免费通行", text(detail, R.id.tv_item_title));
        assertTrue(text(detail, R.id.tv_item_digest).startsWith("小型客车在假期内免收车辆通行费"));
        ListView related = (ListView) detail.findViewById(R.id.list_search_recommend);
        // The related list fills after the detail has loaded, so the test waits for an adapter
        // with at least one row.
        TestUtil.idleUntil("related news", () -> related.getAdapter() != null && related.getAdapter().getCount() > 0);

        detail.findViewById(R.id.btn_24_like).performClick();
        // Waiting on the icon orders the checks: once it flips, the label and the stored count are
        // asserted with no further wait.
        TestUtil.idleUntil("liked", () -> likeIcon(detail) == R.drawable.ic_24_like_sel);
        assertEquals(String.valueOf(likes + 1), text(detail, R.id.tv_24_likenum));
        assertEquals(likes + 1, item24("h305").get("favourNum").getAsInt());

        // Opened again, the detail shows the like it remembers; a tap then takes it back.
        Detail24Activity again = open("h305");
        // There is no wait here, because open already idled until item loaded and the remembered
        // like must be applied by then.
        assertEquals(R.drawable.ic_24_like_sel, likeIcon(again));
        again.findViewById(R.id.btn_24_like).performClick();
        TestUtil.idleUntil("unliked", () -> likeIcon(again) == R.drawable.ic_24_like_nor);
        assertEquals(likes, item24("h305").get("favourNum").getAsInt());
    }

    @Test
    public void aRelatedTopicOpensTheTopicScreen() {
        Detail24Activity detail = open("h304");
        ListView related = (ListView) detail.findViewById(R.id.list_search_recommend);
        TestUtil.idleUntil("related", () -> related.getAdapter() != null && related.getAdapter().getCount() > 0);
        // Index of the first related row whose content type is topic; the loop assumes h304's
        // related list contains such a row.
        int topic = 0;
        while (!"topic".equals(((NewsItem) related.getAdapter().getItem(topic)).getContentType())) topic++;
        // With a null view, the item click listener still fires for that position, and the intent
        // it starts is read from the detail activity's shadow.
        related.performItemClick(null, topic, topic);
        Intent opened = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("t202", opened.getStringExtra("id"));
    }

    @Test
    public void imagesAndCommentsOpenTheirScreens() {
        Detail24Activity detail = open("h305");
        // The second thumbnail must open the viewer with all three images and the zero-based index
        // 1.
        detail.findViewById(R.id.image_24_thumb2).performClick();
        Intent images = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(3, images.getStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES).size());
        assertEquals(1, images.getIntExtra(ImageDetailActivity.EXTRA_INDEX, 0));
        detail.findViewById(R.id.btn_24_comment).performClick();
        Intent comments = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("h305", comments.getStringExtra("id"));
        assertEquals("TYPE_24", comments.getStringExtra("commentType"));
    }
}
