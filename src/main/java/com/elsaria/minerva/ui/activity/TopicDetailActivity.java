/*
 * Shows one topic: the first news item of a TopicItem is rendered as a full article in a WebView,
 * and the remaining items of the same topic appear as a horizontal related-news list. The topic
 * comes from the intent, either as a serialized object or as an id fetched with GetTopicDetailReq.
 * showTopic then requests the article with GetNewsDetailReq, and showNewsDetail fills a bundled
 * HTML template, rewrites its images for a JavaScript bridge and loads it. A pinch anywhere on the
 * screen steps the article text size through four levels and shows the level briefly in a dialog;
 * the shared scaling flag suppresses normal touch handling during the pinch. The toolbar menu
 * shares or favorites the current news and keeps a favorited flag, the server and a local database
 * row in step.
 */
package com.elsaria.minerva.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.db.FavoriteItem;
import com.elsaria.minerva.data.db.FavoriteItemDao;
import com.elsaria.minerva.data.db.Like;
import com.elsaria.minerva.data.db.LikeDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.AuthorDetail;
import com.elsaria.minerva.data.entity.NewsDetail;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetNewsDetailReq;
import com.elsaria.minerva.data.io.gtc.GetTopicDetailReq;
import com.elsaria.minerva.data.io.user.AddNewsFavorite;
import com.elsaria.minerva.data.io.user.DelNewsFavorite;
import com.elsaria.minerva.data.io.user.LikeNewsReq;
import com.elsaria.minerva.share.ShareHelper;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.NewsAdapter;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.AssetUtil;
import com.elsaria.minerva.utils.CacheSizeCalculator;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.elsaria.minerva.utils.FileOpener;
import com.elsaria.minerva.utils.Logger;

import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopicDetailActivity extends BaseActivity {
    private static final String TAG = "TopicDetailActivity";
    TextSizeDialog textSizeDialog;
    WebView webView;
    FrameLayout webContainer;
    Intent intent;
    Menu menu;
    TopicItem topic;
    String topicId;
    NewsDetail newsDetail;
    List<NewsItem> relatedNewsList;

    LinearLayoutManager layoutManager;
    RecyclerView relatedRecycler;

    NewsAdapter relatedAdapter;
    com.androidquery.AQuery viewHolder;
    /**
     * Current text size level, one of "small", "middle", "large" or "larger". setupWebView reads
     * it from AppPreferences and only the pinch listener changes it. applyTextSize and the dialog
     * treat any other value as the largest level.
     */
    String textSize;
    ScaleGestureDetector scaleDetector;
    /**
     * News item that showTopic takes off the front of the topic's list. The article, sharing,
     * favoriting and the favorite check all use its id, so they assume it is set.
     */
    NewsItem currentNews;
    GetNewsDetailReq newsDetailReq;

    /**
     * True from the start of a pinch until it ends. While it is set, dispatchTouchEvent swallows
     * every event, and the WebView's touch and long-click listeners consume theirs.
     */
    boolean scaling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the launch intent through the same path as a later intent, so the layout, toolbar
        // and views are built in one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.intent = intent;
        // The article of an earlier topic must not stop the new topic's from loading.
        newsDetail = null;
        // Inflating the layout again gives fresh views for each intent, which is why setupViews
        // recreates the WebView and looks up the container again.
        setContentView(R.layout.activity_topic_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        // A serialized TopicItem under "item" takes priority. Only when it is absent is the "id"
        // extra read, and loadTopic then fetches the topic.
        topic = (TopicItem) this.intent.getSerializableExtra("item");
        if (topic == null) {
            topicId = this.intent.getStringExtra("id");
        }
        setupToolbar();
        setupViews();
        loadTopic();
    }

    /**
     * Sets the header image only for a non-empty banner URL; otherwise the header view is left
     * untouched.
     */
    private void setBannerImage(String banner) {
        Uri uri;
        if (!TextUtils.isEmpty(banner)) {
            uri = Uri.parse(banner);
            SimpleDraweeView headImageView = (SimpleDraweeView) findViewById(R.id.image_news_banner);
            headImageView.setImageURI(uri);
        }
    }

    /**
     * Uses the topic from the intent directly, or requests it by topicId. The request's progress
     * callback shows the shared loading dialog, and both the result path and the error path
     * dismiss it.
     */
    private void loadTopic() {
        if (topic == null) {
            new GetTopicDetailReq(this, topicId).execute(new Action.Callback() {
                @Override
                public void onCompleted(Object data) {
                    onTopicLoaded((TopicItem) data);
                }

                @Override
                public void progress() {
                    loadingDialog.show();
                }

                @Override
                public void onError(int errorCode, String error) {
                    loadingDialog.dismiss();
                    Navigator.showToastText(getApplicationContext(), error);
                }

                public void onTopicLoaded(TopicItem res) {
                    // A null result leaves topic null and shows nothing, but the dialog is still
                    // dismissed.
                    if (res != null) {
                        topic = res;
                        showTopic(topic);
                    }
                    loadingDialog.dismiss();
                }

            });

        } else {
            showTopic(topic);
        }
    }

    /**
     * Splits the topic's news list: the head becomes currentNews and is removed, so the list left
     * in the topic is exactly what loadRelatedNews later shows. For a topic with three news items,
     * the first is displayed as the article and the other two fill the related list. A null or
     * empty list only logs an error and leaves the page blank.
     */
    private void showTopic(TopicItem topic) {
        if (topic.getNewsList() != null && !topic.getNewsList().isEmpty()) {
            currentNews = topic.getNewsList().remove(0);

            // Starts the article request only when no detail is loaded yet; onNewIntent clears the
            // detail for each new topic.
            if (newsDetail == null && currentNews != null) {
                loadNewsDetail(currentNews.getId());
            }

            viewHolder.id(R.id.tv_detail_title).text(currentNews.getTitle());
            // An empty description hides the digest line instead of leaving a blank gap.
            if (TextUtils.isEmpty(currentNews.getDescription())) {
                viewHolder.id(R.id.tv_detail_digest).gone();
            } else {
                viewHolder.id(R.id.tv_detail_digest).text(currentNews.getDescription()).visible();
            }
            SimpleDraweeView logo = (SimpleDraweeView) findViewById(R.id.image_source_logo);
            if (!TextUtils.isEmpty(currentNews.getSourceLogo())) {
                logo.setImageURI(Uri.parse(currentNews.getSourceLogo()));
            }
            // Related news is bound half a second later, after the list has already been
            // shortened, so the current item is not among them.
            com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRelatedNews();
                }
            }, 500L);

            // Checks the local favorites table off the main thread; the result updates the
            // bookmark icon when the check finishes.
            FavoriteCheckTask checkTask = new FavoriteCheckTask();
            checkTask.execute();
        } else {
            Logger.error(TAG, "没有关联专题内新闻，请检小编检查");
        }

    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Image URLs in the order they appear in the article. extractImages fills the list, and
     * openImage passes it to the image viewer together with an index.
     */
    ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Builds the helpers that depend on the freshly inflated layout: the view helper, the pinch
     * detector that drives text-size changes, the size dialog and the expand button. It also
     * creates a new WebView, which is attached to webContainer only once the article HTML is
     * ready.
     */
    private void setupViews() {

        viewHolder = new com.androidquery.AQuery(this);
        scaleDetector = new ScaleGestureDetector(this, new MScaleGestureListener());
        textSizeDialog = new TextSizeDialog(this, R.style.TextSizeDialogTheme);
        viewHolder = new com.androidquery.AQuery(this);
        viewHolder.id(R.id.author_3).gone();//目前不显示
        // Toggles the article body. Collapsing hides the container and rotates the arrow back to 0
        // degrees. Expanding loads the detail if it is still missing, shows the map row when a map
        // URL is known and turns the arrow to 180 degrees.
        viewHolder.id(R.id.btn_topic_expand).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webContainer.getVisibility() == View.VISIBLE) {
                    webContainer.setVisibility(View.GONE);
                    viewHolder.id(R.id.tv_topic_expand).text(R.string.expand);
                    viewHolder.id(R.id.image_topic_expand).getView().animate().rotation(0).setDuration(200).start();
                } else {

                    if (newsDetail == null && currentNews != null) {
                        loadNewsDetail(currentNews.getId());
                    }
                    webContainer.setVisibility(View.VISIBLE);
                    if (newsDetail != null && !TextUtils.isEmpty(newsDetail.getMapUrl())) {
                        viewHolder.id(R.id.layout_map).visible();
                    }
                    viewHolder.id(R.id.tv_topic_expand).text(R.string.fold);
                    viewHolder.id(R.id.image_topic_expand).getView().animate().rotation(180).setDuration(200).start();

                }
            }
        });
        webView = new WebView(this);
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Time of the previous tap release, kept per listener to detect a second tap within
            // the double-tap timeout.
            long lastTapTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!scaling) {
                    // swallow the second tap of a double tap so the page does not zoom
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        long currentTime = System.currentTimeMillis();
                        // Example: with a 300 ms timeout, releases at 1000 ms and 1200 ms make the
                        // second one consumed. Its time still becomes the new reference, so a
                        // third release at 1400 ms is consumed too.
                        if ((currentTime - lastTapTime) <= ViewConfiguration.getDoubleTapTimeout()) {
                            lastTapTime = currentTime;
                            return true;
                        }
                        lastTapTime = currentTime;
                    }
                    return false;
                }
                // During a pinch every touch on the WebView is consumed, so the page neither
                // scrolls nor zooms on its own.
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses are consumed only while a pinch is running; otherwise the WebView
                // handles them normally.
                return scaling;
            }
        });
        webContainer = (FrameLayout) findViewById(R.id.webview_container);
        setupWebView();
    }

    private void loadNewsDetail(String id) {
        // The request is kept in a field so the error callback can take its URL and locate the
        // matching response cache file.
        newsDetailReq = new GetNewsDetailReq(this, id);
        newsDetailReq.execute(new Action.Callback() {
            @Override
            public void onCompleted(Object data) {
                onNewsDetailLoaded((NewsDetail) data);
            }

            @Override
            public void progress() {
                loadingDialog.show();
            }

            @Override
            public void onError(int errorCode, String error) {
                loadingDialog.dismiss();
                Navigator.showToastText(getApplicationContext(), error);
                // Removes any cached response for this request URL, so a later load of the same
                // article does not read that file again.
                File cached = com.androidquery.util.AQUtility.getCacheFile(com.androidquery.util.AQUtility.getCacheDir(getApplicationContext()), newsDetailReq.url());
                if (cached != null && cached.exists()) {
                    CacheSizeCalculator.deleteFile(cached);
                }
            }

            public void onNewsDetailLoaded(NewsDetail res) {
                // A null result is only logged. newsDetail stays null, so the expand button will
                // request the article again.
                if (res != null) {
                    showNewsDetail(res);
                } else {
                    Logger.error(TAG, "新闻详情 null");
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Maps the level to a WebView text zoom percentage: small 87, middle 100, large 113, and
     * anything else, including "larger", 125.
     */
    private void applyTextSize() {
        if (textSize.equals("small")) {
            webView.getSettings().setTextZoom(87);
        } else if (textSize.equals("middle")) {
            webView.getSettings().setTextZoom(100);
        } else if (textSize.equals("large")) {
            webView.getSettings().setTextZoom(113);
        } else {
            webView.getSettings().setTextZoom(125);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the scale detector first, so a pinch anywhere on the screen, not
        // only over the WebView, changes the text size. While scaling, the event is consumed and
        // no child view sees it.
        scaleDetector.onTouchEvent(ev);
        if (scaling) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setFocusableInTouchMode(false);
        // Exposes JavaScriptObject to page scripts as injectedObject; the openImage handlers that
        // showNewsDetail writes into the HTML call through it.
        webView.addJavascriptInterface(new JavaScriptObject(this), "injectedObject");
        // Serves a cached resource whenever one exists, whatever its age, and uses the network
        // only for what is not cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //读出保存的字体
        textSize = AppPreferences.getInstance().getTextSize(this);
        // Has to follow the preference read above, because applyTextSize compares the textSize
        // string.
        applyTextSize();
        //去除新闻内容右侧带滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page alerts become short toasts, and confirms are cancelled, which makes confirm()
        // return false to the script. Returning true tells the WebView not to show a dialog of its
        // own.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
        });
        webView.setWebViewClient(webViewClient);

    }

    /**
     * Handles every link tapped in the article so the embedded WebView never navigates away from
     * it.
     */
    @SuppressLint("NewApi")
    private WebViewClient webViewClient = new WebViewClient() {
        // Extensions that send a link to FileOpener instead of a web page. The check looks for
        // each one anywhere in the URL, so a path ending in /report.pdf matches ".pdf".
        String[] downloadSuffixes = {".jpg", ".png", ".gif", ".tif", ".bmp", ".dwg", ".rtf", ".xml", ".zip", ".rar",
                ".psd", ".eml", ".dbx", ".pst", ".xls", ".doc", ".docx", ".mdb", ".wpd", ".eps", ".ps", ".pdf", ".qdf",
                ".pwl", ".wav", ".avi", ".ram", ".rm", ".mpg", ".mov", ".asf", ".mid",};


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            for (String suffix : downloadSuffixes) {
                if (url.lastIndexOf(suffix) != -1) {
                    FileOpener.getInstance().openFile(TopicDetailActivity.this, url);
                    return true;
                }
            }
            // Other links open in the app's own web view screen. Returning true in both branches
            // keeps the article page loaded here.
            Navigator.startWebView(TopicDetailActivity.this, url, "");
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }
    };

    /**
     * Stores the detail, fills the author and date lines and the banner, then turns the template
     * into HTML for the WebView. The author falls back to default_author when the list is null or
     * empty; otherwise the first author's nickname is used.
     */
    private void showNewsDetail(NewsDetail detail) {
        newsDetail = detail;
        if (newsDetail == null) {
            Logger.error(TAG, "detail entity is null");
            return;
        }
        List<AuthorDetail> authorDetailList = newsDetail.getAuthorList();
        String authorName = null;
        if (authorDetailList == null || authorDetailList.isEmpty()) {
            authorName = getString(R.string.default_author);
        } else {
            authorName = authorDetailList.get(0).getNickname();
        }
        viewHolder.id(R.id.tv_detail_author).text(String.format(Locale.CHINA, "%s编译", authorName));
        // Keeps the first 16 characters of addTime, so the value must be at least that long or
        // substring throws.
        viewHolder.id(R.id.tv_detail_date).text(newsDetail.getAddTime().substring(0, 16));
        setBannerImage(newsDetail.getBanner());
        // The template's {content} placeholder receives the article body; a null body leaves it
        // empty.
        String html = AssetUtil.readAsset(this,
                "www/template_topic_detail.html");
        html = html.replace("{content}", newsDetail.getContent() == null ? "" : newsDetail.getContent());
        // subscribeOn moves only the emission of just to the io scheduler. Because observeOn comes
        // before map, both the Jsoup rewrite and the WebView load run on the main thread.
        rx.Observable.just(html)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1() {
                    /**
                     * @param o
                     * @return Content html
                     */
                    @Override
                    public Object call(Object o) {
                        String html = extractImages((String) o);
                        return html;
                    }

                    /**
                     * extract html image url
                     * @param html source
                     * @return changed html
                     */
                    public String extractImages(String html) {
                        // Gives each img a click handler that calls openImage with its src, plus a
                        // fallback to the bundled placeholder if the image fails to load. It also
                        // appends each src to imageUrls in page order, so the bridge can find the
                        // image's index.
                        Document doc = Jsoup.parse(html);
                        Elements imgs = doc.select("img");
                        if (imgs != null) {
                            for (int i = 0; i < imgs.size(); i++) {
                                Element img = imgs.get(i);
                                String imgUrl = img.attr("src");
                                // escape the url so it stays inside the JavaScript string literal
                                String jsUrl = imgUrl.replace("\\", "\\\\").replace("'", "\\'");
                                // Example: src a'b becomes openImage('a\'b'). The script evaluates
                                // this back to a'b, the same string stored in imageUrls.
                                img.attr("onclick", "openImage('" + jsUrl + "')");
                                img.attr("onerror", "this.src='file:///android_asset/www/placeHolder.jpg'");
                                Logger.debug(TAG, "onClick:" + imgUrl);
                                imageUrls.add(imgUrl);
                            }
                        }
                        // Serializes the whole parsed document, so Jsoup's normalized markup
                        // replaces the template text.
                        html = doc.outerHtml();

                        return html;
                    }

                })
                .subscribe(new Action1() {
                    /**
                     * Load html to WebView
                     * @param o html content
                     */
                    @Override
                    public void call(Object o) {
                        String content = (String) o;
                        // A null base URL loads the HTML with no origin for relative links. Only
                        // after that is the WebView attached, sized to the height of its content.
                        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                        webContainer.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // The map and the author row are updated a second later, after newsDetail
                        // is set and the page has been handed to the WebView.
                        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateMap();
                                hideAuthor();
                            }
                        }, 1000L);
                    }

                });

    }

    private void hideAuthor() {
        viewHolder.id(R.id.author_3).gone();
    }

    /**
     * Reads the topic's list after showTopic has removed the current item. A null or empty list
     * hides the whole section; otherwise a horizontal NewsAdapter is bound over that same list
     * object.
     */
    public void loadRelatedNews() {
        // show related news
        relatedNewsList = topic.getNewsList();
        if (relatedNewsList == null || relatedNewsList.isEmpty()) {
            viewHolder.id(R.id.layout_relative_news).gone();
        } else {

            relatedRecycler = (RecyclerView) findViewById(R.id.recyclerview_relative);

            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            relatedRecycler.setLayoutManager(layoutManager);

            relatedRecycler.setItemAnimator(new DefaultItemAnimator());
            relatedAdapter = new NewsAdapter(relatedNewsList, false);
            relatedRecycler.setAdapter(relatedAdapter);
        }

    }

    /**
     * Requires newsDetail to be set. An empty map URL hides the map row. Otherwise the map image
     * is loaded, and the distance from the stored user location to the article's coordinates is
     * shown in kilometres.
     */
    private void updateMap() {

        if (TextUtils.isEmpty(newsDetail.getMapUrl())) {
            viewHolder.id(R.id.layout_map).gone();
        } else {
            SimpleDraweeView mapView = (SimpleDraweeView) findViewById(R.id.image_detail_map);
            mapView.setImageURI(Uri.parse(newsDetail.getMapUrl()));
            try {
                // Fixed fallback coordinates used for any missing article coordinate. A
                // non-numeric coordinate throws, and the catch below leaves the distance text
                // unset.
                double lat_x = 39.9f;
                double lon_y = 116.3f;
                if (!TextUtils.isEmpty(newsDetail.getLocationX())) {
                    lat_x = Double.parseDouble(newsDetail.getLocationX());
                }
                if (!TextUtils.isEmpty(newsDetail.getLocationY())) {
                    lon_y = Double.parseDouble(newsDetail.getLocationY());
                }
                LatLng source = new LatLng(lat_x, lon_y);

                double my_lat_x = AppPreferences.getInstance().getLatitude();
                double my_lng_y = AppPreferences.getInstance().getLongitude();
                // A stored location of exactly 0,0 counts as unknown and takes the same fallback
                // point.
                if (my_lat_x == 0 && my_lng_y == 0) {
                    my_lat_x = 39.9f;
                    my_lng_y = 116.3;
                }
                LatLng my_location = new LatLng(my_lat_x, my_lng_y);
                // DistanceUtil returns metres; dividing by 1000 gives kilometres, so 2500 m is
                // passed to the map_distance format as 2.5.
                double distance_meters = DistanceUtil.getDistance(my_location, source);
                Logger.debug(TAG, "===>我的位置：纬度：" + my_lat_x + ",经度：" + my_lng_y);
                Logger.debug(TAG, "===>distance:" + (distance_meters / 1000) + "");
                viewHolder.id(R.id.tv_map_distance).text(String.format(Locale.CHINA, getString(R.string.map_distance), (distance_meters / 1000)));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            if (favorited) {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.actionbar_bookmark);
            } else {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.actionbar_bookmark_outline);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_news_detail, menu);
        // Kept so refreshOptionsMenu can update the icon directly when asynchronous results
        // arrive.
        this.menu = menu;
        return true;
    }

    private void refreshOptionsMenu() {
        // Re-applies onPrepareOptionsMenu to the stored menu. Before the menu exists it does
        // nothing; the framework's own prepare call after creation reads the flag then.
        if (menu != null)
            onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Favorite and share run their actions and then still fall
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_favorite) {
            toggleFavorite();

        } else if (item.getItemId() == R.id.action_share) {
            shareNews();
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareNews() {
        // Shares only when a current news item exists, passing its id, thumbnail, title and
        // description.
        if (currentNews != null) {
            ShareHelper.with(this).setContent(currentNews.getId(), currentNews.getThumb(), currentNews.getTitle(), currentNews.getDescription(), null).share(this);
        }
    }

    /**
     * favorited mirrors the local favorites table and drives the toolbar icon; liked tracks the
     * like state within this screen.
     */
    boolean favorited = false;
    boolean liked = false;

    /**
     * Unliking removes only the local Like row. Liking sends LikeNewsReq with a one-hour expiry
     * and saves a Like row only when the server reports success.
     */
    protected void toggleLike() {
        final com.elsaria.minerva.data.db.Action likeAction = UserDbService.getInstance(this).getLikeAction();

        if (liked) {
            liked = false;

            likeAction.delete(LikeDao.Properties.Id.eq(currentNews.getId()));
            refreshOptionsMenu();
        } else {
            new LikeNewsReq(this, currentNews.getId()).setExpire(Expire.HOUR).execute(new Action.Callback() {
                @Override
                public void onCompleted(Object data) {
                    onLikeResult((Boolean) data);
                }

                @Override
                public void progress() {
                }

                @Override
                public void onError(int errorCode, String error) {
                    // Errors with code 1023 refresh the menu without a toast; every other code
                    // shows the message.
                    if (errorCode != 1023) {
                        Navigator.showToastText(getApplicationContext(), error);
                    }
                    refreshOptionsMenu();
                }

                public void onLikeResult(Boolean success) {
                    if (success) {
                        liked = true;

                        Like like = new Like();
                        like.setId(currentNews.getId());
                        like.setType("news");
                        like.setTime(System.currentTimeMillis());
                        likeAction.save(like);
                    }
                    refreshOptionsMenu();
                }
            });
        }
    }

    protected void toggleFavorite() {
        // Without a logged-in user, the login screen opens and nothing else changes.
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(this);
        } else {
            final com.elsaria.minerva.data.db.Action<FavoriteItem> favoriteAction =
                    UserDbService.getInstance(this).getFavoriteItemAction();

            // Removal clears the flag and the local row only after the server confirms. A false
            // result changes nothing and shows nothing.
            if (favorited) {
                new DelNewsFavorite(this, currentNews.getId())
                        .execute(new Action.Callback() {
                            @Override
                            public void onCompleted(Object data) {
                                onDelFavoriteResult((Boolean) data);
                            }

                            @Override
                            public void progress() {
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                refreshOptionsMenu();
                                Navigator.showToastText(getApplicationContext(), error);
                            }

                            public void onDelFavoriteResult(Boolean success) {
                                if (success) {
                                    favorited = false;
                                    Navigator.showToast(getApplicationContext(), R.string.tip_success_del_favorite);
                                    favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(currentNews.getId()));
                                    refreshOptionsMenu();
                                }
                            }
                        });
            } else {
                // When the server succeeds, adding sets favorited and writes the local row on a
                // background thread.
                new AddNewsFavorite(this, currentNews.getId()).execute(new Action.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        onAddFavoriteResult((Boolean) data);
                    }

                    @Override
                    public void progress() {
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // the news is already in the favorites on the server
                        if (errorCode == 1009) {
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
                            favorited = true;

                            // Saves the row off the main thread with the news id, the thumbnail,
                            // type news and the current time formatted by DateFormatUtils.
                            new Thread() {
                                @Override
                                public void run() {
                                    FavoriteItem favorite = new FavoriteItem();
                                    favorite.setId(currentNews.getId());
                                    favorite.setThumb(currentNews.getThumb());
                                    favorite.setType("news");
                                    favorite.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                    favoriteAction.save(favorite);
                                }
                            }.start();
                        } else {
                            // Any other error also deletes a local row for this id, so the table
                            // does not claim a favorite the server rejected.
                            Navigator.showToastText(getApplicationContext(), getString(R.string.tip_failed_add_favorite) + ":" + error);
                            favoriteAction.delete(FavoriteItemDao.Properties.Id.eq(currentNews.getId()));
                        }


                        refreshOptionsMenu();
                    }

                    public void onAddFavoriteResult(Boolean success) {
                        if (success) {
                            Navigator.showToast(getApplicationContext(), R.string.tip_success_add_favorite);
                            favorited = true;

                            new Thread() {
                                @Override
                                public void run() {
                                    FavoriteItem favorite = new FavoriteItem();
                                    favorite.setId(currentNews.getId());
                                    favorite.setThumb(currentNews.getThumb());
                                    favorite.setType("news");
                                    favorite.setAddTime(DateFormatUtils.formatDateTime(new Date()));
                                    favoriteAction.save(favorite);
                                }
                            }.start();

                            refreshOptionsMenu();
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns pinch gestures into text size steps. onScaleBegin records the starting factor and
     * shows the dialog. onScale steps up once the factor exceeds the baseline by more than 0.5 and
     * down once it falls below it by more than 0.25; the factor at each step becomes the new
     * baseline.
     */
    public class MScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        float preScale = 0;

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            scaling = true;
            // Example: starting near 1.0, a spread to 1.6 steps up once and sets the baseline to
            // 1.6, so the next step up needs more than 2.1. A pinch from 1.0 to 0.7 steps down
            // once.
            if (scaleGestureDetector.getScaleFactor() - preScale > 0 && (Math.abs(
                    scaleGestureDetector.getScaleFactor() - preScale) > 0.5)) {
                increase(scaleGestureDetector.getScaleFactor());

            } else if (scaleGestureDetector.getScaleFactor() - preScale < 0 && (Math.abs(
                    scaleGestureDetector.getScaleFactor() - preScale) > 0.25)) {
                decrease(scaleGestureDetector.getScaleFactor());

            }

            // Returning false stops the detector from updating its previous span, so
            // getScaleFactor keeps measuring from the start of the gesture, which the baseline
            // comparison relies on.
            return false;
        }

        /**
         * Moves one level down and stops at small. The dialog label, WebView zoom and layout are
         * refreshed even when the level did not change.
         */
        private void decrease(float _preScale) {
            System.out.println("==>decrease");
            preScale = _preScale;
            if (textSize.equals("middle")) {
                textSize = "small";
            } else if (textSize.equals("large")) {
                textSize = "middle";
            } else if (textSize.equals("larger")) {
                textSize = "large";
            }
            textSizeDialog.updateTextSize();
            applyTextSize();
            webView.requestLayout();
        }

        /**
         * Moves one level up and stops at larger, refreshing the same three things.
         */
        private void increase(float _preScale) {
            System.out.println("==>increase");
            preScale = _preScale;
            if (textSize.equals("small")) {
                textSize = "middle";
            } else if (textSize.equals("middle")) {
                textSize = "large";
            } else if (textSize.equals("large")) {
                textSize = "larger";
            }
            textSizeDialog.updateTextSize();
            applyTextSize();
            webView.requestLayout();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            preScale = scaleGestureDetector.getScaleFactor();

            textSizeDialog.show();
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Clears the flag at once so touches work again, but keeps the size dialog visible for
            // another second.
            scaling = false;
            com.androidquery.util.AQUtility.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textSizeDialog.dismiss();
                }
            }, 1000L);
        }
    }

    /**
     * Runs the favorites lookup on a background thread and writes favorited there; onPostExecute
     * then refreshes the icon on the main thread.
     */
    class FavoriteCheckTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            com.elsaria.minerva.data.db.Action<FavoriteItem> action =
                    UserDbService.getInstance(getApplicationContext()).getFavoriteItemAction();
            favorited = action.contains(FavoriteItemDao.Properties.Id.eq(currentNews.getId()));
            return favorited;
        }

        @Override
        protected void onPostExecute(Boolean favorited) {
            super.onPostExecute(favorited);
            refreshOptionsMenu();
        }
    }

    /**
     * Small floating dialog that shows the name of the current text size while the user pinches.
     */
    public class TextSizeDialog extends Dialog {
        com.androidquery.AQuery dialogViewHolder;

        public TextSizeDialog(Context context, int themeResId) {
            super(context, themeResId);
            init();
        }

        public void init() {
            View view = getLayoutInflater().inflate(R.layout.dialog_textsize, null);
            dialogViewHolder = new com.androidquery.AQuery(view);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Moves the window 100 dp up from its gravity position, converted to pixels for this
            // screen.
            layoutParams.y = -com.androidquery.util.AQUtility.dip2pixel(getContext(), 100.0F);
            setContentView(view, layoutParams);
        }

        public void updateTextSize() {
            // Maps small, middle and large to their labels; any other value shows the larger
            // label, matching applyTextSize.
            String txtSizeStr = textSize.equals("small") ? getString(R.string.size_small) :
                    textSize.equals("middle") ? getString(R.string.size_middle) :
                            textSize.equals("large") ? getString(R.string.size_large) : getString(R.string.size_larger);

            dialogViewHolder.id(R.id.tv_textsize).text(txtSizeStr);
        }
    }

    /**
     * JavaScript调用Java方法
     */
    public class JavaScriptObject {
        /**
         * Activity whose finishing state gates the navigation calls. The bridge methods are called
         * on the WebView's JavaScript thread, not the main thread.
         */
        private Activity mInstance;

        public JavaScriptObject(Activity activity) {
            mInstance = activity;
        }

        @JavascriptInterface
        public void openImage(String content) {// 当页面打开图片时将调用该方法
            if (mInstance != null && !mInstance.isFinishing()) {
                // indexOf finds the first matching URL, so a repeated image opens at its first
                // position; a URL not in the list gives -1.
                int index = imageUrls.indexOf(content);
                Navigator.startImageDetail(TopicDetailActivity.this, imageUrls, index);
            }

        }

        @JavascriptInterface
        public void openVideo(String content) {
            if (mInstance != null && !mInstance.isFinishing()) {
            }

        }

        @JavascriptInterface
        public void openWebView(String content) {
            // Opens the given URL in the app's web view screen.
            Navigator.startWebView(mInstance, content, "");
        }

        @JavascriptInterface
        public void openNews(String id, String thumb) {
            Logger.debug(TAG, "openNews:id:" + id);
            if (mInstance != null && !mInstance.isFinishing()) {
                // Opens a single news article, passing the id and thumbnail that the page
                // supplied.
                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("thumb", thumb);
                startActivity(intent);
            }
        }

    }
}
