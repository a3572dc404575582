/*
 * Checks the yw detail screen against the data the test server holds: the digest and index it
 * shows, a like that raises the server's stored favourNum by one, and a share from the share panel
 * that the server records. favourNum reads the server store's snapshot directly, so the like is
 * checked on the server side, not only on the screen. The steps run in order: the like and share
 * taps come after the first wait, which ensures the item has loaded.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.ui.Navigator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The yw item's detail, opened as a row of the yw list opens it (Navigator.startYwDetail). */
@RunWith(RobolectricTestRunner.class)
public class YwDetailActivityTest {

    /**
     * Scans the store's "yw" array for the object with this id and returns its favourNum, or -1
     * when no entry has the id.
     */
    private static int favourNum(String id) {
        for (JsonElement e : TestUtil.store().snapshot().getAsJsonArray("yw")) {
            JsonObject q = e.getAsJsonObject();
            if (id.equals(q.get("id").getAsString())) return q.get("favourNum").getAsInt();
        }
        return -1;
    }

    @Test
    public void detailShows_aLikeReachesTheServer_andShareIsRecorded() {
        // The count before the tap is the baseline; if it reads 12, the label and the store both
        // have to reach 13.
        int likes = favourNum("q404");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.startYwDetail(from, "q404");
        // Navigator builds the intent carrying the id; taking it from the launching activity's
        // shadow starts the detail screen exactly as the app would.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        YwDetailActivity detail = Robolectric.buildActivity(YwDetailActivity.class, intent).setup().get();
        // item stays null until the detail load finishes; the text views checked next are only
        // filled after that.
        TestUtil.idleUntil("detail", () -> detail.item != null);
        // The digest ends in two newlines, and the check compares the whole text including them.
        assertEquals("交通部门预计假期全国跨区域人员流动量超过2亿人次。\n\n", ((TextView) detail.findViewById(R.id.tv_item_digest)).getText().toString());
        assertEquals("指数 74", ((TextView) detail.findViewById(R.id.tv_item_index)).getText().toString());

        detail.findViewById(R.id.btn_24_like).performClick();
        // Waits for the like label to show the new count before the store is read, so the server
        // has answered by then.
        TestUtil.idleUntil("liked", () -> ((TextView) detail.findViewById(R.id.tv_24_likenum)).getText().toString().equals(String.valueOf(likes + 1)));
        assertEquals(likes + 1, favourNum("q404"));

        detail.findViewById(R.id.btn_24_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.btn_share_app_wechat).performClick();
        // The server lists share actions under records.shareActions; the check only needs the
        // quoted item id somewhere in that array's JSON.
        TestUtil.idleUntil("share recorded", () -> TestUtil.store().snapshot().getAsJsonObject("records")
                .getAsJsonArray("shareActions").toString().contains("\"q404\""));
    }
}
