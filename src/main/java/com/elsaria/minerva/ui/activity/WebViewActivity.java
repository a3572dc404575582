/*
 * Shows a web page in the app with a toolbar title. The intent's "type" extra decides whether a
 * share action appears. "url" and "title" come from the intent; the share action reads "id",
 * "thumb", "title" and "shareUrl" as well. The WebView runs JavaScript and keeps link loads inside
 * itself. It is destroyed together with the activity.
 */
package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.Logger;

/**
 * 应用内网页；type 0: 普通链接，1：广告，2：活动（广告和活动可以分享 shareUrl）
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    WebView webView;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        // Read into a field because onCreateOptionsMenu needs it later. A missing extra means 0, a
        // plain link.
        type = getIntent().getIntExtra("type", 0);
        String url = getIntent().getStringExtra("url");
        Logger.debug(TAG, "type:" + type + ",url:" + url);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only types 1 and 2 inflate the share menu. Returning true still shows the menu, empty
        // for other types.
        if (type == 1 || type == 2) {
            getMenuInflater().inflate(R.menu.action_yw_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // All share content comes from the intent extras. An extra that is absent is passed as
            // null.
            ShareHelper.with(this).setContent(getIntent().getStringExtra("id"), getIntent().getStringExtra("thumb"),
                    getIntent().getStringExtra("title"), getString(R.string.default_share_digest), getIntent().getStringExtra("shareUrl")).share(this);
            return true;
        }
        // Other items, including the up arrow, are left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is gone.
        webView.destroy();
    }
}
