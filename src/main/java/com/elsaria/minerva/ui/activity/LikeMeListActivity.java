/*
 * Hosts LikeMeFragment in the shared common layout under a toolbar that shows an up arrow and the
 * like-list title.
 */
package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.me.LikeMeFragment;

public class LikeMeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initToolbar();
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        // replace rather than add keeps a single fragment in the container; on recreation a new
        // instance replaces the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, LikeMeFragment.newInstance()).commit();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_center_like);
    }
}
