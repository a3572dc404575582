/*
 * Drives the feedback screen, opened from its settings row, both as a form that posts to the
 * server and as a box for words starting with a hash sign. Text is entered with setText and the
 * main looper is then idled, so the command words act on the text itself with no commit tap.
 * #echart starts the chart screen, #clear empties the local tables, #info shows a dialog, and
 * #opendebug and #closedebug switch the test-device preference. Effects on the server side are
 * read back from the records entry of the store snapshot.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.io.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each test opens a fresh FeedbackActivity, while the preferences and the local database are
 * reached through their getInstance singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Opens feedback from its row in settings. */
    private static FeedbackActivity open() {
        // Going through the settings button means the feedback screen receives exactly the intent
        // that settings starts.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_settings_feedback).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void type(FeedbackActivity feedback, int id, String text) {
        ((TextView) feedback.findViewById(id)).setText(text);
        // Idling lets the work posted by the text listeners run before the caller asserts on its
        // effects.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The records are turned into a JSON string, so the checks are substring matches on that
     * string.
     */
    private static String recorded() {
        return TestUtil.store().snapshot().get("records").toString();
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        FeedbackActivity feedback = open();
        // An empty commit is refused with a toast, and the activity stays open.
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_feedback_content, "希望多一些财经解读");
        type(feedback, R.id.et_feedback_contact, "qq 12345");
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        // A successful send is observed through the activity finishing.
        TestUtil.idleUntil("sent", feedback::isFinishing);
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
        // App pointed the requests at the server that the setting minerva.server names
        assertEquals(TestApp.server.getServiceUrl(), Action.SERVER);
        // The prefix fixes the field order, content before contact, and ignores any fields that
        // follow.
        assertTrue(recorded(), recorded().contains("{\"content\":\"希望多一些财经解读\",\"contact\":\"qq 12345\""));
    }

    @Test
    public void echartOpensTheChartOfHotNews() throws Exception {
        FeedbackActivity feedback = open();
        type(feedback, R.id.et_feedback_content, "#echart");
        EchartActivity chart = Robolectric.buildActivity(EchartActivity.class,
                Shadows.shadowOf(feedback).getNextStartedActivity()).setup().get();
        // The chart page is read from the data last passed to the WebView's loadDataWithBaseURL.
        ShadowWebView web = Shadows.shadowOf(chart.webView);
        TestUtil.idleUntil("chart", () -> web.getLastLoadDataWithBaseURL() != null);
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("var data = [[1,96,96,\"央行：保持流动性合理充裕\","));
        // a title with quotes stays one string of the rows' JSON
        org.json.JSONArray rows = new org.json.JSONArray(page.substring(page.indexOf("var data = ") + 11, page.indexOf(";\nvar max")));
        // The substring starts just past "var data = " (11 characters) and ends before ";\nvar
        // max", leaving only the array literal for org.json; row 5's fourth element has to come
        // back with its inner quotes intact, and unescaped quotes in the page would make this
        // parse fail.
        assertEquals("折叠屏新机\"Fold X\"今晚发布", rows.getJSONArray(5).getString(3));
    }

    @Test
    public void clearEmptiesTheLocalTables() {
        // The database service only needs a Context, so the activity is built without running its
        // lifecycle.
        UserDbService db = UserDbService.getInstance(Robolectric.buildActivity(SettingsActivity.class).get());
        FavoriteItem item = new FavoriteItem();
        item.setId("n102");
        item.setType("news");
        db.getFavoriteItemAction().save(java.util.Collections.singletonList(item));
        // This confirms that save wrote the row, so a later count of zero shows that #clear
        // removed it.
        assertEquals(1, db.getFavoriteItemAction().count());
        type(open(), R.id.et_feedback_content, "#clear");
        TestUtil.idleUntil("tables cleared", () -> db.getFavoriteItemAction().count() == 0);
    }

    @Test
    public void debugWords() {
        FeedbackActivity feedback = open();
        // #info opens an AlertDialog whose negative button copies the info text, which is expected
        // to contain pushId: followed by AppConstants.PUSH_ID.
        type(feedback, R.id.et_feedback_content, "#info");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String copied = ((ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("pushId:" + AppConstants.PUSH_ID));
        // The word is typed again to reopen the dialog; list position 3 then shows a message
        // dialog holding the push id alone.
        type(feedback, R.id.et_feedback_content, "#info");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(AppConstants.PUSH_ID, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // After the idle, the test-device flag on the AppPreferences singleton is already
        // switched.
        type(feedback, R.id.et_feedback_content, "#opendebug");
        assertTrue(AppPreferences.getInstance().isTestDevice());
        type(feedback, R.id.et_feedback_content, "#closedebug");
        assertFalse(AppPreferences.getInstance().isTestDevice());
    }
}
