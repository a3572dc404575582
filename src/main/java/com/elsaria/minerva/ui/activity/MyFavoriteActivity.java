/*
 * Hosts the favourites list. It fills the shared activity_common layout, makes its toolbar the
 * action bar with an up arrow and a fixed title, and tints the status bar to the toolbar colour.
 * It then puts a new MyFavoriteFragment into R.id.container.
 */
package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.me.MyFavoriteFragment;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_favorite);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        // replace leaves exactly one fragment in the container, whatever was there before.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MyFavoriteFragment.newInstance()).commit();
    }
}
