package com.elsaria.minerva.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.news.HotNewsPresenter;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.AssetUtil;
import com.elsaria.minerva.utils.CacheSizeCalculator;

public class EchartActivity extends BaseActivity implements HotNewsPresenter.JsonCallback {

    WebView webView;
    ProgressBar progressBar;

    HotNewsPresenter chartHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        chartHelper = new HotNewsPresenter(this);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
        setupToolbar();
        initWebView();
        chartHelper.loadHotNews();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(){
        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置文本编码

        //设置可以缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.clearCache(true);//清楚缓存释放资源


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },5000L);

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(webView.canGoBack()){
                webView.goBack();//返回上一页面
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放资源
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    @Override
    public void onJsonReady(String json) {
        System.out.println(">>>" + json);
        String template = AssetUtil.readAssetText(this,"echarts/index.html");
        String content = template.replace("{data}",escapeForScript(json));

        CacheSizeCalculator.saveToFile("echart.html",content);

        Log.v("temp",content);
        webView.loadDataWithBaseURL(null,content,"text/html", "UTF-8", null);
    }

    private static String escapeForScript(String json) {
        if (json == null) {
            return null;
        }
        return json.replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("&", "\\u0026");
    }
}
