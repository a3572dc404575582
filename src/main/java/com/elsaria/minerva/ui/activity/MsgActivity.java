/*
 * Shows one message list in the shared toolbar-and-container layout. The boolean extra "isSys"
 * picks both the toolbar title and which fragment fills R.id.container. The toolbar is made the
 * support action bar first, because the later getSupportActionBar calls work on that bar.
 */
package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.me.MyMsgsFragment;
import com.elsaria.minerva.ui.fragment.me.SysMsgsFragment;

/**
 * 消息：isSys 为系统消息，否则为互动消息
 */
public class MsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // A missing extra reads as false, so an intent without it opens the interaction messages.
        boolean isSys = getIntent().getBooleanExtra("isSys", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isSys ? R.string.msg_system : R.string.msg_interact);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        // The same flag that chose the title chooses the fragment, so the two always match.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, isSys ? SysMsgsFragment.newInstance() : MyMsgsFragment.newInstance()).commit();
    }
}
