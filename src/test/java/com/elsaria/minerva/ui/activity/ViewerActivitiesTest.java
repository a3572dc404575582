/*
 * Checks that each viewer screen, started through Navigator from a bare host activity, acts on the
 * intent it receives. The image viewer opens at the given index, saves and closes on a tap; the
 * video view gets its URI or finishes without one; the doc and web pages load their URL under a
 * title; the advert page's share menu copies the URL. Each test calls Navigator, which records a
 * started intent on the host's shadow, then started() pops that intent and builds the target
 * activity from it. Because the intent is consumed, each Navigator call is followed by its own
 * started() before the next call.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.ui.Navigator;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The pages a news item hands on to: image viewer, video, help document and web page. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivitiesTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh host whose
     * started-activity queue is empty.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private <T extends Activity> T started(Class<T> type) {
        // Pops the oldest intent the host started and runs the activity built from it through
        // create, start and resume with setup(), so its views exist when returned.
        return Robolectric.buildActivity(type, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void imageViewerOpensAtTheIndexSavesAndClosesOnTap() {
        String image = TestApp.server.getServiceUrl() + "/image/news-n103-1.png";
        // The list holds two URLs and index 1 picks the second, so the pager has to open on the
        // news image rather than the gallery one.
        Navigator.startImageDetail(host, new ArrayList<>(Arrays.asList(TestApp.server.getServiceUrl() + "/image/gallery-n105-1.png", image)), 1);
        final ImageDetailActivity viewer = started(ImageDetailActivity.class);
        assertEquals(1, viewer.viewPager.getCurrentItem());

        // The expected file name is the last path segment of the URL at index 1, inside the app's
        // image directory.
        final File saved = new File(AppPreferences.getExternalDir(AppConstants.IMAGE_DIR), "news-n103-1.png");
        viewer.findViewById(R.id.btn_pic_download).performClick();
        // File.length() returns 0 for a file that does not exist yet, so this one condition waits
        // both for the file to appear and for it to hold data.
        TestUtil.idleUntil("image saved", () -> saved.length() > 0);

        // The pager keeps neighbouring pages as fragments too; only the page whose user-visible
        // hint is set is the one on screen, so only its view gets the tap.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) page.getView().performClick();
        }
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPlaysTheUrlAndClosesWithoutOne() {
        Navigator.startVideo(host, "https://video.example.cn/n103.mp4");
        VideoActivity video = started(VideoActivity.class);
        // The video view's shadow records the URI it was handed, which lets the test compare it
        // with the URL passed to Navigator.
        assertEquals("https://video.example.cn/n103.mp4", Shadows.shadowOf(video.videoView).getVideoURIString());

        // With a null URL the video activity is expected to finish during setup, before any
        // playback.
        Navigator.startVideo(host, null);
        assertTrue(started(VideoActivity.class).isFinishing());
    }

    @Test
    public void docLoadsItsUrlUnderItsTitle() {
        Navigator.startDoc(host, "关于我们", "https://app.example/ceres.wap/m/aboutUs");
        DocActivity doc = started(DocActivity.class);
        assertEquals("关于我们", doc.getSupportActionBar().getTitle());
        assertEquals("https://app.example/ceres.wap/m/aboutUs", Shadows.shadowOf(doc.webView).getLastLoadedUrl());
    }

    @Test
    public void advertPageLoadsItsUrlAndSharesIt() {
        // Gson builds an Item whose contentType is "ad", so openItem sends it to WebViewActivity
        // with its title and url rather than to a news page.
        Navigator.openItem(host, new Gson().fromJson("{\"id\":\"n109\",\"contentType\":\"ad\",\"title\":\"春季家居焕新节\","
                + "\"url\":\"https://ad.example.com/spring-home\"}", Item.class));
        WebViewActivity page = started(WebViewActivity.class);
        assertEquals("春季家居焕新节", page.getSupportActionBar().getTitle());
        assertEquals("https://ad.example.com/spring-home", Shadows.shadowOf(page.webView).getLastLoadedUrl());

        // The share action lives in the toolbar's menu; performIdentifierAction runs it as a tap
        // would, which opens the share dialog.
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_share, 0);
        // The share dialog is the most recent dialog shown; its copy button puts the page URL on
        // the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_app_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://ad.example.com/spring-home", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A plain link has nothing to share.
        Navigator.startWebView(host, "https://news.example.cn/a/n102", "");
        // The third argument is empty here, and Menu.findItem returns null when no item has that
        // id, so the toolbar offers no share action.
        assertNull(((Toolbar) started(WebViewActivity.class).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
    }
}
