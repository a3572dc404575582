/*
 * Shows an author's profile in a collapsing app bar above a two-page pager of the author's
 * articles and whispers, and lets a signed-in user post a new whisper. onCreate hands off to
 * onNewIntent, which rebuilds the whole screen from the intent: layout, toolbar, app-bar
 * animation, pager, and then the author request keyed by the id extra. The pager adapter stores
 * the whisper fragment in whisperListFragment, so a finished post and user changes from the
 * EventBus can reach it. The whisper input bar is hidden on page 0 and shown on page 1, and the
 * posting flag turns away a second submit while a post request is running.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.Author;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetAuthorDetailReq;
import com.elsaria.minerva.data.io.user.NewWhisperReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.author.AuthorNewsListFragment;
import com.elsaria.minerva.ui.fragment.author.AuthorWhisperListFragment;

public class AuthorDetailActivity extends BaseActivity implements EventBus.UserChangeListener {

    /**
     * Intent extra keys read in loadAuthorDetail; EXTRA_FROM_PUSH makes the pager move to the
     * whispers page once the author has loaded.
     */
    public static final String EXTRA_AUTHOR_ID = "author.id";
    public static final String EXTRA_AUTHOR_NAME = "author.name";
    public static final String EXTRA_AUTHOR_ICON = "author.icon";
    public static final String EXTRA_FROM_PUSH = "fromPush";
    /**
     * Last intent given to onNewIntent; loadAuthorDetail reads its extras and does nothing if it
     * is null.
     */
    Intent intent;

    String authorId;
    String authorName;
    String authorIcon;
    Author author;

    /**
     * Current user from AppPreferences, or null; null makes the commit button open login instead
     * of posting, and onUserChanged keeps it up to date.
     */
    User user;
    com.androidquery.AQuery viewHelper;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;

    ViewPager viewPager;
    AuthorPagerAdapter pagerAdapter;
    SmartTabLayout tabLayout;

    GetAuthorDetailReq authorDetailReq;
    AuthorWhisperListFragment whisperListFragment;

    /**
     * Set by the post request's progress callback and cleared on completion or error; while it is
     * true, submitWhisper shows a toast and sends nothing.
     */
    boolean posting = false;
    boolean fromPush = false;

    /**
     * Distance the nickname moves down as the app bar collapses; it stays 0 until the delayed
     * measurement in setupAppBar runs, so scrolling before then does not move the nickname.
     */
    float titleOffset = 0;
    AppBarLayout appBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First launch and later intents run the same full setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.intent = intent;

        // Setting the content view replaces every view, so all view setup below must come after
        // it.
        setContentView(R.layout.activity_author_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));

        user = AppPreferences.getInstance().getUser();
        EventBus.getInstance().register(this);

        viewHelper = new com.androidquery.AQuery(this);

        setupToolbar();
        setupAppBar();
        setupViewPager();
        loadAuthorDetail();

        // The input bar starts hidden because the pager opens on page 0, the articles page; the
        // page listener shows it on page 1.
        viewHelper.id(R.id.layout_new_whisper).gone();
        viewHelper.id(R.id.btn_whisper_commit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is read at click time, so a login reported through onUserChanged takes
                // effect without rebuilding the screen.
                if (user != null) submitWhisper();
                else Navigator.startLogin(AuthorDetailActivity.this);

            }
        });

        viewHelper.id(R.id.et_whisper).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The button's enabled state follows the text: empty disables it, any character
                // enables it.
                if (TextUtils.isEmpty(s)) {
                    viewHelper.id(R.id.btn_whisper_commit).enabled(false);
                } else {
                    viewHelper.id(R.id.btn_whisper_commit).enabled(true);
                }
            }
        });

    }

    /**
     * Posts the whisper text for authorId as the current user; it relies on user being non-null,
     * which the click handler checks before calling it.
     */
    private void submitWhisper() {

        if (posting) Navigator.showToastText(getApplicationContext(), getString(R.string.take_it_easy_man));
        else {
            String content = viewHelper.id(R.id.et_whisper).getEditable().toString();
            // Empty text gets a toast and no request.
            if (TextUtils.isEmpty(content)) {
                Navigator.showToastText(getApplicationContext(), "真的不要说点什么么？那怎么可以？");
            } else {
                NewWhisperReq req = new NewWhisperReq(this, authorId, user.getId(), content);
                req.execute(new Action.Callback() {
                    @Override
                    public void onCompleted(Object result) {
                        onWhisperPosted((Boolean) result);
                    }

                    @Override
                    public void progress() {
                        posting = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        posting = false;
                        Navigator.showToastText(getApplicationContext(), message);
                    }

                    // On completion the field is cleared and the list refreshed whatever the
                    // Boolean is; the success toast appears only when it is true.
                    public void onWhisperPosted(Boolean response) {
                        posting = false;

                        viewHelper.id(R.id.et_whisper).getEditable().clear();
                        if (response) Navigator.showToastText(getApplicationContext(), "发布成功");

                        refreshWhisperList();
                    }
                });
            }
        }
    }

    /**
     * whisperListFragment is assigned when the adapter instantiates page 1. The 500 ms delay lets
     * the new whisper be fetched by that fragment's refresh.
     */
    private void refreshWhisperList() {

        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                whisperListFragment.onRefresh();
            }
        }, 500);
    }

    /**
     * Copies the author fields from the intent, which the pager pages are built from, then
     * requests the author detail with the Expire.DAY setting.
     */
    private void loadAuthorDetail() {

        if (intent == null) return;

        authorId = intent.getStringExtra(EXTRA_AUTHOR_ID);
        authorName = intent.getStringExtra(EXTRA_AUTHOR_NAME);
        authorIcon = intent.getStringExtra(EXTRA_AUTHOR_ICON);
        fromPush = intent.getBooleanExtra(EXTRA_FROM_PUSH, false);
        authorDetailReq = new GetAuthorDetailReq(this, authorId);
        authorDetailReq.setExpire(Expire.DAY).execute(new Action.Callback() {
            @Override
            public void onCompleted(Object result) {
                onAuthorLoaded((Author) result);
            }

            @Override
            public void progress() {
            }

            @Override
            public void onError(int errorCode, String message) {
                Navigator.showToastText(getApplicationContext(), message);
            }

            public void onAuthorLoaded(Author author) {
                // A null result binds nothing and skips the move to the whispers page.
                if (author != null) {
                    bindAuthor(author);

                    // For push launches the pager scrolls to page 1 after 500 ms; the page
                    // listener then shows the input bar.
                    if (fromPush) {

                        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1, true);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * Both texts are always set; each image is set only when its URL is non-empty, so an empty URL
     * leaves the image the layout shows.
     */
    private void bindAuthor(Author author) {

        this.author = author;
        viewHelper.id(R.id.tv_author_profile_desc).text(author.getIntroduction());
        viewHelper.id(R.id.tv_author_profile_nickanme).text(author.getNickname());

        if (!TextUtils.isEmpty(author.getBackgroundUrl())) {
            SimpleDraweeView avator = (SimpleDraweeView) findViewById(R.id.image_author_profile_banner);
            assert avator != null;
            avator.setImageURI(Uri.parse(author.getBackgroundUrl()));
        }

        if (!TextUtils.isEmpty(author.getHeadUrl())) {
            SimpleDraweeView avator = (SimpleDraweeView) findViewById(R.id.image_author_profile);
            assert avator != null;
            avator.setImageURI(Uri.parse(author.getHeadUrl()));
        }
    }

    private void setupAppBar() {

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        assert appBarLayout != null;

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when expanded to minus the total scroll range when
                // collapsed, so ratio goes from 0 to -1; for example, offset -150 on a range of
                // 300 gives -0.5, which sets the description to alpha 0.5 and moves the nickname
                // down half of titleOffset.
                float ratio = (float)verticalOffset / appBarLayout.getTotalScrollRange();

                viewHelper.id(R.id.tv_author_profile_desc).getView().setAlpha(1.0f - Math.abs(ratio));
                viewHelper.id(R.id.tv_author_profile_nickanme).getView().setTranslationY(Math.abs(ratio * titleOffset));
            }
        });

        // Measured in a runnable posted 200 ms later, because view positions and heights read as
        // zero before the first layout pass.
        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Example: app bar bottom 600, nickname bottom 400, action bar height 112 and
                // nickname height 60 give (600 - 400 - 56) + 30 = 174; both halvings are integer
                // divisions.
                float b1 = viewHelper.id(R.id.tv_author_profile_nickanme).getView().getBottom();
                float b2 = appBarLayout.getBottom();

                // How far the nickname moves down to sit centred in the collapsed toolbar
                titleOffset = (b2 - b1 - getSupportActionBar().getHeight() / 2) + viewHelper.id(R.id.tv_author_profile_nickanme).getView().getHeight() / 2;

                // On API 23 and up, the offset is shortened by the status bar height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    titleOffset -= StatusBarUtil.getStatusBarHeight(AuthorDetailActivity.this.getApplicationContext());
                }
            }
        }, 200);
    }

    /**
     * Title display is turned off, so the toolbar does not show the title string set on the last
     * line.
     */
    public void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(R.string.title_author_detail);
    }

    /**
     * An offscreen limit of 1 with only two pages keeps both fragments alive once they are
     * created.
     */
    private void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);

        final ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        final SmartTabLayout header = (SmartTabLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_author_detail_indicator, tab, false);

        // The custom tab view is set on the inflated header before it is added to the tab
        // container.
        header.setCustomTabView(R.layout.tab_view_author_tabs, R.id.custom_text);
        tab.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        pagerAdapter = new AuthorPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Because getItemPosition returns POSITION_NONE, this rebuilds the pages; the tab strip is
        // then bound again to match.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The input bar shows only on page 1, the whispers page.
                if (position == 0) {
                    viewHelper.id(R.id.layout_new_whisper).gone();
                } else {
                    viewHelper.id(R.id.layout_new_whisper).visible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Checked again when scrolling settles, which covers a drag that ends on the same
                // page, where onPageSelected is not called.
                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    if (viewPager.getCurrentItem() == 0) {
                        viewHelper.id(R.id.layout_new_whisper).gone();
                    } else {
                        viewHelper.id(R.id.layout_new_whisper).visible();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a request still loading is cancelled; the unregister matches the register call in
        // onNewIntent.
        if (authorDetailReq != null && authorDetailReq.isLoading()) {
            authorDetailReq.cancel();
        }

        authorDetailReq = null;

        EventBus.getInstance().unregister(this);
    }


    @Override
    public void onUserLogin(User user) {

    }

    @Override
    public void onUserChanged(User user) {

        // Replaces the cached user that the commit button reads and passes it on to the whisper
        // page if the adapter has created it.
        this.user = user;

        if (whisperListFragment != null) whisperListFragment.setCurrentUser(user);
    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onFollow(String uid) {

    }

    @Override
    public void onUnfollow(String uid) {

    }

    @Override
    public void onAddressChanged(String address) {

    }


    /**
     * Fixed two pages: 0 is articles, 1 is whispers. Instantiating page 1, whether created or
     * restored from saved state, also stores it in whisperListFragment.
     */
    private class AuthorPagerAdapter extends FragmentStatePagerAdapter {

        public AuthorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the whispers title.
            return position == 0 ? getString(R.string.title_articles) : getString(R.string.title_author_wisper);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return AuthorNewsListFragment.newInstance(authorId);
            } else {
                // Page 1 gets the author's name and icon from the intent extras as well as the id.
                AuthorWhisperListFragment f =  AuthorWhisperListFragment.newInstance(authorId, authorName, authorIcon);
                whisperListFragment = f;
                return f;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a rotation the pager gets its pages back from saved state, without getItem.
            Object item = super.instantiateItem(container, position);
            if (position == 1) whisperListFragment = (AuthorWhisperListFragment) item;
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every item makes notifyDataSetChanged destroy and
            // recreate every page, each going through getItem again.
            return POSITION_NONE;
        }
    }
}
