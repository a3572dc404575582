package com.elsaria.minerva.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.base.BaseActivity;

public class DocActivity extends BaseActivity {

    public static final String titleKey = "key.title";
    public static final String urlKey = "key.url";

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
        String title =  getIntent().getStringExtra(titleKey);
        String url =  getIntent().getStringExtra(urlKey);

        setupToolbar(title);
        loadUrl(url);
    }



    private void setupToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadUrl(String url){
        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放资源
        webView.setVisibility(View.GONE);
        webView.destroy();
    }
}
