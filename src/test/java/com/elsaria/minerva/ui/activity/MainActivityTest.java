/*
 * Covers the app's launch path and its main screen. WelcomeActivity finishes itself and starts
 * either the guide or MainActivity, and launching twice in one test shows that the first-run
 * choice is remembered. On MainActivity the tests read its fields directly: the four tab
 * fragments, the bottomNavigation children, and the posterPage overlay. The last test checks the
 * two-press back exit.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Launches the welcome screen with a launcher intent, asserts that it finishes, and returns
     * the intent it started next.
     */
    private static Intent launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheGuideToMainLaterRunsStraightToMain() {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Moving to the last guide page and idling lets the pager lay that page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager can keep neighbouring pages laid out, so the start button is taken from
        // whichever child shows it; if none does, start stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.button_start);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        start.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The second launch skips the guide, so completing the guide must have stored the
        // first-run state.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void eachBottomTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment[] tabs = {main.homeFragment, main.newsFragment, main.faxianFragment, main.userCenterFragment};
        // Tab 0 is visited last, so a switch back to home is also checked.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.bottomNavigation.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<Boolean> shown = new ArrayList<>();
            List<Boolean> selected = new ArrayList<>();
            for (int i = 0; i < tabs.length; i++) {
                shown.add(tabs[i].getView().getVisibility() == View.VISIBLE);
                selected.add(main.bottomNavigation.getChildAt(i).isSelected());
            }
            // For tab 2 the expected list is false, false, true, false, and it must match both
            // fragment visibility and the selected state of the navigation children.
            List<Boolean> expected = Arrays.asList(tab == 0, tab == 1, tab == 2, tab == 3);
            assertEquals(expected, shown);
            assertEquals(expected, selected);
        }
    }

    @Test
    public void posterShowsTheServersPosterAndSkipRevealsTheTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View poster = main.posterPage.getView();
        final TextView title = (TextView) poster.findViewById(R.id.tv_item_title);
        // The poster title is filled once the server's poster arrives.
        TestUtil.idleUntil("poster", () -> title.length() > 0);
        assertEquals("大模型开源新版本发布", title.getText().toString());
        // The poster is attached to the main container, above the tab fragments.
        assertEquals(main.findViewById(R.id.container), poster.getParent());

        // A tab is chosen while the poster covers it; skipping then detaches the poster view,
        // removes its fragment and leaves the chosen tab visible.
        main.bottomNavigation.getChildAt(MainActivity.TAB_FAXIAN).performClick();
        poster.findViewById(R.id.btn_poster_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(poster.getParent());
        assertFalse(main.posterPage.isAdded());
        assertEquals(View.VISIBLE, main.faxianFragment.getView().getVisibility());
    }

    @Test
    public void backOnTheMainScreenExitsOnASecondPressOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the exit-again toast, and a second press right after
        // finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.tip_exit_again), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
