/*
 * Shows two swipeable tabs of comment lists under a toolbar: replies addressed to the user and the
 * user's own comments. All setup runs in onNewIntent, which onCreate also calls, so every
 * delivered intent rebuilds the layout, re-reads the stored user and creates a fresh pager
 * adapter. The adapter builds each tab's fragment from its position and reports every page as
 * changed, so a data-set refresh recreates both fragments instead of reusing stale ones.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.me.MyCommentListFragment;
import com.elsaria.minerva.ui.fragment.me.ReplyListFragment;

public class CommentCenterActivity extends BaseActivity {

    ViewPager viewPager;
    CommentPagerAdapter pagerAdapter;

    SmartTabLayout tabLayout;

    User user;
    com.androidquery.AQuery viewFinder;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sending the launch intent through onNewIntent puts first launch and later re-delivery on
        // the same setup path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;

        // The content view is set again on every new intent, which replaces the whole view tree,
        // so the toolbar, pager and tab views are looked up afresh each time.
        setContentView(R.layout.activity_comment_center);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));

        user = AppPreferences.getInstance().getUser();

        viewFinder = new com.androidquery.AQuery(this);

        initToolbar();
        initViewPager();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_comment_center);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, an offscreen limit of one keeps both tab fragments alive while
        // switching between them.
        viewPager.setOffscreenPageLimit(1);

        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        // The tab strip is inflated without attaching to the container and is then added with
        // match-parent width and height, so the strip fills the R.id.tab area.
        SmartTabLayout smartTabLayout = (SmartTabLayout) LayoutInflater.from(this).inflate(R.layout.tab_author_detail_indicator, tab, false);
        smartTabLayout.setCustomTabView(R.layout.tab_view_author_tabs, R.id.custom_text);
        tab.addView(smartTabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The pager is bound to the tabs both before and after notifyDataSetChanged, so the tabs
        // are rebuilt from the adapter's titles once the refresh has run.
        tabLayout.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves exactly two pages: position 0 is replies to the user and every other position is the
     * user's own comments.
     */
    private class CommentPagerAdapter extends FragmentStatePagerAdapter {

        public CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gives the reply-me title and position 1 gives the my-comment title,
            // matching the fragments returned by getItem.
            return position == 0 ? getString(R.string.title_reply_me):getString(R.string.title_my_comment);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? ReplyListFragment.newInstance():MyCommentListFragment.newInstance();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys
            // the current fragments and asks getItem for new ones.
            return POSITION_NONE;
        }
    }
}
