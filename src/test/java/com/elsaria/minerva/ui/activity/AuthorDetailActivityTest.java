/*
 * Drives the author page under Robolectric against the test server that TestUtil.store() reads.
 * open() starts the page from a plain host Activity through Navigator, waits for an expected text,
 * moves the ViewPager to page 1 and checks that the whisper input is visible. send() only fills
 * the field and clicks, so each test then waits for the field to be cleared, for the store's
 * "whispers" entry, or for the refreshed list text. Posting needs TestUtil.login() first.
 * Otherwise the click starts LoginActivity until EventBus reports a login.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.NewWhisperReq;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AuthorDetailActivityTest {

    /** The texts that the screen shows, joined. */
    static String shown(View view) {
        // Walks the tree depth first, so a row whose name and body are consecutive TextViews reads
        // "name|body|". The tests match on that pair.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the joined text follows the layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private AuthorDetailActivity open(String awaited) {
        // Opens the page once, with no recreate.
        return open(awaited, false);
    }

    /** Opens the page of author a1 as a news page does (rotated: made again from its saved state), on its whisper tab once the author is shown. */
    private AuthorDetailActivity open(String awaited, boolean rotated) {
        // The host only gives Navigator a Context. The intent it starts is taken back from the
        // host's shadow so that the page gets the extras Navigator put in.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.startAuthorDetail(from, "a1", "林晓", null);
        ActivityController<AuthorDetailActivity> controller = Robolectric.buildActivity(AuthorDetailActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup();
        // Waiting before recreate() makes the saved state hold loaded content. Recreating earlier
        // would only test a page still loading.
        if (rotated) {
            TestUtil.idleUntil("author page", () -> shown(controller.get().getWindow().getDecorView()).contains(awaited));
            controller.recreate();
        }
        // Read after recreate(), because the controller then holds the new instance. A reference
        // taken before would point at the destroyed one.
        AuthorDetailActivity page = controller.get();
        TestUtil.idleUntil("author page", () -> shown(page.getWindow().getDecorView()).contains(awaited));
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Gives the main looper two seconds of delayed tasks, such as the page switch, before
        // visibility is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_new_whisper).getVisibility());
        return page;
    }

    /**
     * Does not wait. The caller decides what counts as sent.
     */
    private static void send(AuthorDetailActivity page, String text) {
        ((TextView) page.findViewById(R.id.et_whisper)).setText(text);
        page.findViewById(R.id.btn_whisper_commit).performClick();
    }

    @Test
    public void listsTheAuthorsNewsAndWhispersAndPostsOne() {
        // A login is needed, or the send would start LoginActivity instead of posting.
        TestUtil.login();
        AuthorDetailActivity page = open("已经记下了，下周会写一篇解读。");
        String text = shown(page.getWindow().getDecorView());
        assertTrue(text, text.contains("林晓|财经记者，关注消费与金融|"));
        assertTrue(text, text.contains("多家银行下调存款利率 专家：理财需关注风险匹配"));

        send(page, "房贷利率会跟着降吗？");
        // An emptied input field is taken as the sign that the server accepted the whisper.
        TestUtil.idleUntil("whisper posted", () -> ((TextView) page.findViewById(R.id.et_whisper)).length() == 0);
        assertTrue(TestUtil.store().snapshot().get("whispers").toString().contains("房贷利率会跟着降吗？"));
        // Lets delayed main-looper work such as a list reload run. The list then has to show the
        // user's name directly before the new text.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestUtil.idleUntil("list refreshed", () -> shown(page.getWindow().getDecorView()).contains("读者小王|房贷利率会跟着降吗？"));
    }

    @Test
    public void aWhisperPostedAfterARotationShowsInTheList() {
        TestUtil.login();
        AuthorDetailActivity page = open("已经记下了，下周会写一篇解读。", true);
        send(page, "转过屏再问一句");
        TestUtil.idleUntil("whisper posted", () -> ((TextView) page.findViewById(R.id.et_whisper)).length() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestUtil.idleUntil("list refreshed", () -> shown(page.getWindow().getDecorView()).contains("读者小王|转过屏再问一句"));
    }

    @Test
    public void asksForLoginUntilTheBusReportsOne() {
        // No login here. The wait text is only the author header, which a guest also sees.
        AuthorDetailActivity page = open("林晓|财经记者");
        assertTrue(shown(page.getWindow().getDecorView()).contains("你好，有什么想对我说的吗？"));
        send(page, "你好");
        // The guest's click starts LoginActivity and posts nothing. The field keeps the text for
        // the second click.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The page has to learn of the login from the bus alone. The same click then posts the
        // text still in the field.
        EventBus.getInstance().notifyLogin(TestUtil.login());
        page.findViewById(R.id.btn_whisper_commit).performClick();
        TestUtil.idleUntil("whisper posted", () -> TestUtil.store().snapshot().get("whispers").toString().contains("你好"));
    }

    @Test
    public void whispersPageAgainFromTheFirstPageAfterARefresh() {
        User user = TestUtil.login();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous callback can count completions while the captured
        // local stays effectively final.
        int[] posted = new int[1];
        // Twenty-one whispers under a2 need more than one 20-row page. The adapter counts below,
        // 21 and then 22, are one more than the 20 and 21 whispers they hold.
        for (int i = 0; i < 21; i++) {
            new NewWhisperReq(from, "a2", user.getId(), "第" + i + "条").execute(new Action.Callback<Boolean>() {
                @Override
                public void progress() {
                }

                @Override
                public void onCompleted(Boolean ok) {
                    posted[0]++;
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
        // Requests run asynchronously, so the page opens only once all 21 callbacks have
        // completed.
        TestUtil.idleUntil("21 whispers", () -> posted[0] == 21);
        Navigator.startAuthorDetail(from, "a2", "周远", null);
        AuthorDetailActivity page = Robolectric.buildActivity(AuthorDetailActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The fragment's view stays null until the pager builds page 1, so the null check is part
        // of the wait.
        TestUtil.idleUntil("first page", () -> page.whisperListFragment.getView() != null && ((RecyclerView) page.whisperListFragment
                .getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 21);
        RecyclerView list = (RecyclerView) page.whisperListFragment.getView().findViewById(R.id.recyclerview);
        // Scrolling to the last position triggers loading of the next page.
        list.scrollToPosition(20);
        TestUtil.idleUntil("second page", () -> list.getAdapter().getItemCount() == 22);
        View refresh = page.whisperListFragment.getView().findViewById(R.id.swipeRefreshLayout);
        // Calls the refresh handler directly instead of a swipe gesture. The wait below ends when
        // the spinner stops.
        page.whisperListFragment.onRefresh();
        TestUtil.idleUntil("refreshed", () -> !((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing());
        // After the refresh the list starts over at page one. Scrolling to the end again has to
        // fetch page two, bringing the count back to 22.
        list.scrollToPosition(20);
        TestUtil.idleUntil("second page again", () -> list.getAdapter().getItemCount() == 22);
    }
}
