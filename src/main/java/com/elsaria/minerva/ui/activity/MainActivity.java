/*
 * Hosts the app's four main tabs (home, news, discover, user center) as fragments in one
 * container, plus a poster page laid over them at launch. onCreate sets the theme and status bar
 * and starts analytics, then init checks for updates, builds the bottom navigation and adds all
 * fragments in one transaction. Tab clicks go to selectTab, which shows one tab fragment and hides
 * the other three; the poster page is left alone until it calls onSkip, which removes it and
 * reveals the current tab. onDestroy releases the EventBus, finishes all activities, cancels
 * notifications, stops the update checker and cancels pending croutons.
 */
package com.elsaria.minerva.ui.activity;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.app.ActivityStackManager;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppContext;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.UpdateChecker;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.fast.News24Fragment;
import com.elsaria.minerva.ui.fragment.faxian.FaxianFragment;
import com.elsaria.minerva.ui.fragment.home.HomeFragment;
import com.elsaria.minerva.ui.fragment.home.PosterPage;
import com.elsaria.minerva.ui.fragment.me.UserCenterFragment;
import com.elsaria.minerva.ui.widget.bottomnav.BottomNavigationItem;
import com.elsaria.minerva.ui.widget.bottomnav.BottomNavigationView;

public class MainActivity extends BaseActivity implements PosterPage.SkipListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.Welcome);
        setContentView(R.layout.activity_main);
        // On API 23 and up the content is laid out under a white status bar with dark icons; older
        // versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        // A static field, so the start time is recorded only by the first MainActivity created in
        // the process and not on later recreations.
        if (AppConstants.appStartTime == 0) AppConstants.appStartTime = System.currentTimeMillis();
        fromNewsChannel = getIntent().getBooleanExtra("channel.24", false);
        MobclickAgent.startWithConfigure(AppConstants.ANALYTICS_CONFIG);
        // Analytics is started from the shared config and told not to capture uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(false);
        init();

        // 早点初始化百度地图
        AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                SDKInitializer.initialize(getApplicationContext());
            }
        }, 1000);
    }

    AQuery viewHelper;

    public void init() {
        viewHelper = new AQuery(this);
        // The update check runs only while the auto-check preference is on.
        if (AppPreferences.getInstance().isAutoCheckUpdate())
            AppContext.getInstance().checkUpdate(this);
        initBottomNavigation();
        addFragments();
        // UpdateChecker is started only while preferences report no settled location.
        if (!AppPreferences.getInstance().isLocationSettled()) {
            UpdateChecker.getInstance().with(this).start();
        }
    }


    BottomNavigationView bottomNavigation;

    /**
     * These ids equal the tab positions from initBottomNavigation, and the click listener passes
     * the position straight to selectTab, so home 0, news 1, discover 2 and me 3 must stay in that
     * order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_FAXIAN = 2;
    public static final int TAB_ME = 3;

    /**
     * Remembered so onSkip can reveal the tab the user picked while the poster was still showing.
     */
    private int currentTab = TAB_HOME;

    private void initBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottomNavigation);
        if (bottomNavigation != null) {
            bottomNavigation.setWithText(true);
            bottomNavigation.setColoredBackground(false);
        }
        // legacyTabStyle picks between two icon and colour sets; the same accent colour is shared
        // by all four items.
        int accentColor = getResources().getColor(AppConstants.legacyTabStyle ? R.color.main_tab_text_color_act : R.color.main_tab_text_color_act_2017);
        int home_ico_nor = AppConstants.legacyTabStyle ? R.drawable.ic_home_nor : R.drawable.ic_tab_0_nor;
        int home_ico_act = AppConstants.legacyTabStyle ? R.drawable.ic_home_act : R.drawable.ic_tab_0_sel;
        BottomNavigationItem item1 = new BottomNavigationItem(getString(R.string.main_tab_home), accentColor, home_ico_nor, home_ico_act);
        int news_ico_nor = AppConstants.legacyTabStyle ? R.drawable.ic_kuaixun_nor : R.drawable.ic_tab_1_nor;
        int news_ico_act = AppConstants.legacyTabStyle ? R.drawable.ic_kuaixun_act : R.drawable.ic_tab_1_sel;
        BottomNavigationItem item2 = new BottomNavigationItem(getString(R.string.main_tab_fast), accentColor, news_ico_nor, news_ico_act);
        int fx_ico_nor = AppConstants.legacyTabStyle ? R.drawable.ic_faxian_nor : R.drawable.ic_tab_2_nor;
        int fx_ico_act = AppConstants.legacyTabStyle ? R.drawable.ic_faxian_act : R.drawable.ic_tab_2_sel;
        BottomNavigationItem item3 = new BottomNavigationItem(getString(R.string.main_tab_fx), accentColor, fx_ico_nor, fx_ico_act);
        int user_ico_nor = AppConstants.legacyTabStyle ? R.drawable.ic_tab_user_nor : R.drawable.ic_tab_3_nor;
        int user_ico_act = AppConstants.legacyTabStyle ? R.drawable.ic_tab_user_act : R.drawable.ic_tab_3_sel;
        BottomNavigationItem item4 = new BottomNavigationItem(getString(R.string.main_tab_me), accentColor, user_ico_nor, user_ico_act);
        // Adding order fixes the position each tab reports on click, matching the TAB_ constants.
        bottomNavigation.addTab(item1);
        bottomNavigation.addTab(item2);
        bottomNavigation.addTab(item3);
        bottomNavigation.addTab(item4);
        bottomNavigation.setOnBottomNavigationItemClickListener(new BottomNavigationView.OnBottomNavigationItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Created with the activity, so addFragments and every selectTab call work on the same four
     * instances.
     */
    HomeFragment homeFragment = new HomeFragment();
    News24Fragment newsFragment = new News24Fragment();
    FaxianFragment faxianFragment = new FaxianFragment();
    UserCenterFragment userCenterFragment = new UserCenterFragment();
    PosterPage posterPage = PosterPage.newInstance();

    /**
     * commitAllowingStateLoss lets a tab switch after state has been saved go through instead of
     * throwing, at the cost of that change being lost on restore; a value matching no TAB_
     * constant only updates currentTab.
     */
    public void selectTab(int tab) {
        currentTab = tab;
        if (tab == TAB_HOME) {
            getSupportFragmentManager().beginTransaction().show(homeFragment)
                    .hide(faxianFragment).hide(newsFragment).hide(userCenterFragment).commitAllowingStateLoss();
            MobclickAgent.onEvent(this, "click.tab.home");
        } else if (tab == TAB_NEWS) {
            getSupportFragmentManager().beginTransaction().show(newsFragment)
                    .hide(faxianFragment).hide(homeFragment).hide(userCenterFragment).commitAllowingStateLoss();
            MobclickAgent.onEvent(getApplicationContext(), "click.tab.24");
        } else if (tab == TAB_ME) {
            getSupportFragmentManager().beginTransaction().show(userCenterFragment)
                    .hide(faxianFragment).hide(newsFragment).hide(homeFragment).commitAllowingStateLoss();
            MobclickAgent.onEvent(this, "click.tab.user");
        } else if (tab == TAB_FAXIAN) {
            getSupportFragmentManager().beginTransaction().show(faxianFragment)
                    .hide(userCenterFragment).hide(newsFragment).hide(homeFragment).commitAllowingStateLoss();
            MobclickAgent.onEvent(this, "click.tab.faian");
        }
    }

    @Override
    public void onBackPressed() {
        // handleDoubleBackExit decides whether this press may close the screen; the default back
        // handling runs only when it returns true.
        if (ActivityStackManager.getInstance().handleDoubleBackExit(this))
            super.onBackPressed();
    }

    private void addFragments() {
        // posterPage is added last so it sits above the tab fragments in the container, with only
        // home visible beneath it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, newsFragment).add(R.id.container, faxianFragment)
                .add(R.id.container, userCenterFragment).add(R.id.container, homeFragment)
                .add(R.id.container, posterPage)
                .show(homeFragment).hide(newsFragment).hide(faxianFragment).hide(userCenterFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ActivityStackManager.setInBackground(true);
        // Push is resumed each time the activity comes back to the foreground.
        JPushInterface.resumePush(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The EventBus is released before super.onDestroy; after it, every stacked activity is
        // finished and all of the app's notifications are cancelled.
        EventBus.getInstance().release();
        super.onDestroy();
        ActivityStackManager.setInBackground(false);
        ActivityStackManager.getInstance().finishAllActivities();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        UpdateChecker.getInstance().stop();
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
    }

    /**
     * Set from the "channel.24" boolean extra in onCreate; false when the extra is absent.
     */
    boolean fromNewsChannel = false;

    @Override
    public void onSkip() {
        // Maps currentTab to its fragment, falling back to home for TAB_HOME or any other value.
        Fragment fragment = currentTab == TAB_NEWS ? newsFragment : currentTab == TAB_FAXIAN ?
                faxianFragment : currentTab == TAB_ME ? userCenterFragment : homeFragment;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out)
                .remove(posterPage)
                .show(fragment).commit();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
