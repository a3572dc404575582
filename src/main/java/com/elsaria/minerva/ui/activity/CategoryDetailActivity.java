/*
 * Shows the news list for one Category, passed in the serializable extra "item", under a
 * collapsing app bar whose title shrinks and slides down as the bar collapses. onNewIntent does
 * the full setup, so a new intent rebuilds the layout and replaces the fragment in R.id.container
 * with a list for that category's code.
 */
package com.elsaria.minerva.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.faxian.CategoryNewsListFragment;

public class CategoryDetailActivity extends BaseActivity {

    com.androidquery.AQuery viewHelper;
    Intent intent;
    Category category;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;

    float titleOffset = 0;
    AppBarLayout appBarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before onNewIntent inflates the layout, so the views are built with this theme.
        setTheme(R.style.Welcome);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.intent = intent;
        setContentView(R.layout.activity_category_news);

        // On API 23 and up, the status bar is white with dark icons, and content is laid out
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // The extra must hold a Category: name, banner and code are all read from it without a
        // null check.
        category = (Category) this.intent.getSerializableExtra("item");
        viewHelper = new com.androidquery.AQuery(this);

        setupToolbar();
        setupAppBar();

        viewHelper.id(R.id.tv_category).text(category.getName());

        String banner = category.getBanner();
        if (!TextUtils.isEmpty(banner)) {

            SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.image_category_banner);
            image.setImageURI(Uri.parse(banner));
        }

        // replace swaps out any list fragment left from an earlier intent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CategoryNewsListFragment.newInstance(category.getCode())).commit();
    }

    private void setupAppBar() {

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        assert appBarLayout != null;

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The shrink is capped at 0.4, so the title never drops below 60% size: ratio
                // -0.25 gives scale 0.75, and ratio -0.8 stops at 0.6, while the downward shift
                // keeps growing to the full titleOffset.
                float ratio = (float) verticalOffset / appBarLayout.getTotalScrollRange();
                float scaleRatio = Math.min(Math.abs(ratio), 0.4F);

                viewHelper.id(R.id.tv_category).getView().setScaleX(1.0f - scaleRatio);
                viewHelper.id(R.id.tv_category).getView().setScaleY(1.0f - scaleRatio);

                viewHelper.id(R.id.tv_category).getView().setTranslationY(Math.abs(ratio * titleOffset));
            }
        });

        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Read 200 ms after setup, once layout has given the views real positions; unlike
                // the offset in AuthorDetailActivity, no status bar height is subtracted.
                float b1 = viewHelper.id(R.id.tv_category).getView().getBottom();
                float b2 = appBarLayout.getBottom();

                // How far the title moves down to sit centred in the collapsed toolbar
                titleOffset = (b2 - b1 - getSupportActionBar().getHeight() / 2) + viewHelper.id(R.id.tv_category).getView().getHeight() / 2;
            }
        }, 200);
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
