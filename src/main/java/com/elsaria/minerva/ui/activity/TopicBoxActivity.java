/*
 * Shows one topic: a banner, title, optional introduction and its news list in a RecyclerView
 * under a collapsing app bar. onCreate takes a serialized TopicItem from the item extra or, when
 * none is given, an id extra. loadTopicDetail binds a supplied item directly or fetches one with
 * GetTopicDetailReq, and pull-to-refresh fetches again. bindTopic fills the header and copies the
 * topic's news into newsList, the list the adapter displays. setupRecyclerView must run before
 * loadTopicDetail because it creates views, refreshLayout and the adapter that binding uses.
 */
package com.elsaria.minerva.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.gtc.GetTopicDetailReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.NewsAdapter2;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;
import com.elsaria.minerva.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TopicBoxActivity extends BaseActivity implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = TopicBoxActivity.class.getSimpleName();
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    com.androidquery.AQuery views;
    LinearLayoutManager layoutManager;
    /**
     * Collapse offsets for the title, measured 200 ms after setup; they stay 0 until then, so
     * scrolling earlier does not move the title.
     */
    float collapseOffsetY = 0;
    float collapseOffsetX = 0;
    AppBarLayout appBarLayout = null;
    NewsAdapter2 adapter;
    /**
     * Owned here and handed to NewsAdapter2; it is refilled in place so the adapter keeps the same
     * list reference.
     */
    List<NewsItem> newsList = new ArrayList<>();

    String topicId;
    TopicItem topicItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_box);
        // topicId is set only when no item was passed; otherwise it stays null until onRefresh
        // copies the item's id.
        topicItem = (TopicItem) getIntent().getSerializableExtra("item");
        if(topicItem==null){
            topicId = getIntent().getStringExtra("id");
        }

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        setupToolbar();
        setupRecyclerView();
        loadTopicDetail();
    }

    /**
     * A null or empty URL leaves the banner image unchanged.
     */
    private void loadBanner(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            SimpleDraweeView photoView = (SimpleDraweeView) findViewById(R.id.image_topicbox_banner);
            photoView.setImageURI(uri);
        }
    }

    private void loadTopicDetail() {
        if (topicItem == null) {
            // progress shows the spinner, onError stops it and toasts the message, and onCompleted
            // casts the result to TopicItem.
            new GetTopicDetailReq(this, topicId).execute(new Action.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleTopic((TopicItem) result);
                }

                @Override
                public void progress() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onError(int status, String message) {
                    refreshLayout.setRefreshing(false);
                    Navigator.showToastText(getApplicationContext(), message);
                }

                public void handleTopic(TopicItem data) {
                    refreshLayout.setRefreshing(false);
                    // A null result stops the spinner but keeps the current topic and list.
                    if (data != null) {
                        topicItem = data;
                        bindTopic(topicItem);
                    }
                }
            });
        } else {
            bindTopic(topicItem);
        }

    }

    /**
     * The introduction is shown only when non-empty and hidden otherwise. The news list is
     * replaced only when the topic has news, so a topic without news keeps the earlier list and
     * logs a warning.
     */
    private void bindTopic(TopicItem topicItem) {
        loadBanner(topicItem.getBanner());
        this.views.id(R.id.tv_topicbox_title).text(topicItem.getTitle());
        if(!TextUtils.isEmpty(topicItem.getIntroduce())) {
            this.views.id(R.id.tv_topicbox_desc).text(topicItem.getIntroduce()).visible();
        }else{
            this.views.id(R.id.tv_topicbox_desc).gone();
        }

        if (topicItem.getNewsList() != null && !topicItem.getNewsList().isEmpty())
            showNews();
        else
            Logger.w(TAG,"没有关联专题内新闻，请检小编检查");
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is hidden; the header's title view takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupRecyclerView() {
        this.views = new com.androidquery.AQuery(this);
        setupAppBar();

        refreshLayout = (GetRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A load-more listener that never loads, since canLoadMore returns false; the whole list
        // comes from one topic response.
        adapter = new NewsAdapter2(newsList, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public boolean canLoadMore() {
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void setupAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        assert appBarLayout != null;
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // offset is 0 when expanded and reaches minus the total scroll range when
                // collapsed, so percent runs from 0 to -1. With a range of 400 and an offset of
                // -200, percent is -0.5: the description fades to alpha 0.5, the title moves half
                // of each collapse offset and scales to 0.85.
                float percent = 1.0f * offset / appBarLayout.getTotalScrollRange();
                TopicBoxActivity.this.views.id(R.id.tv_topicbox_desc).getView().setAlpha(1.0f - Math.abs(percent));
                TopicBoxActivity.this.views.id(R.id.tv_topicbox_title).getView().setTranslationY(Math.abs(collapseOffsetY * percent));
                views.id(R.id.tv_topicbox_title).getView().setTranslationX(Math.abs(collapseOffsetX * percent));
                TopicBoxActivity.this.views.id(R.id.tv_topicbox_title).getView().setScaleX(1.0f - Math.abs(percent) * 0.3f);
                TopicBoxActivity.this.views.id(R.id.tv_topicbox_title).getView().setScaleY(1.0f - Math.abs(percent) * 0.3f);
            }
        });
        // Runs 200 ms later so the views have laid-out positions. Y is the gap from the title's
        // bottom to the app bar's bottom, minus half the action bar height, plus half the title
        // height; X is 10dp in pixels.
        com.androidquery.util.AQUtility.postDelayed(new Runnable() {
            public void run() {
                float titleBottom = TopicBoxActivity.this.views.id(R.id.tv_topicbox_title).getView().getBottom();
                collapseOffsetY = ((appBarLayout.getBottom() - titleBottom) - TopicBoxActivity.this.getSupportActionBar().getHeight() / 2) + (TopicBoxActivity.this.views.id(R.id.tv_topicbox_title).getView().getHeight() / 2);
                collapseOffsetX = com.androidquery.util.AQUtility.dip2pixel(TopicBoxActivity.this.getApplicationContext(), 10.0F);
            }
        }, 200L);
    }

    public void showNews(){
        // Skips a null or empty news list, leaving the current contents and adapter untouched.
        if (topicItem.getNewsList() != null && ! topicItem.getNewsList().isEmpty()) {
            newsList.clear();
            newsList.addAll(topicItem.getNewsList());
            adapter.notifyDataSetChanged();
            Logger.d(TAG, "size:" + newsList.size());

        }
    }

    @Override
    public void onRefresh() {
        // When the screen was opened with an item, topicId is still null, so the item's id is used
        // and kept for later refreshes.
        if(TextUtils.isEmpty(topicId)){
            topicId = topicItem.getId();
        }
        new GetTopicDetailReq(this, topicId).execute(new Action.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleTopic((TopicItem) result);
            }

            @Override
            public void progress() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onError(int status, String message) {
                refreshLayout.setRefreshing(false);
                Navigator.showToastText(getApplicationContext(), message);
            }

            public void handleTopic(TopicItem data) {
                refreshLayout.setRefreshing(false);
                if (data != null) {
                    topicItem = data;
                    bindTopic(topicItem);
                }
            }
        });
    }

    /**
     * Reports load-more as off to the refresh layout; this screen offers only pull-to-refresh.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
