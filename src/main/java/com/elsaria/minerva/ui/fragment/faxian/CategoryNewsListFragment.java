/*
 * Lists news items for one category code, passed in the arguments under "code", in a
 * pull-to-refresh RecyclerView. Full loads go through one reused GetCategoryNewsListReq built for
 * page 1. The adapter's load-more callback fetches later pages with new requests numbered by page
 * and appends them to newsItems. Two seconds after the views are built, a Handler message forces a
 * reload if the cached list has expired. Error code 417 from a full load finishes the activity and
 * starts WelcomeActivity.
 */
package com.elsaria.minerva.ui.fragment.faxian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.v2.GetCategoryNewsListReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.activity.WelcomeActivity;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.NewsAdapter2;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryNewsListFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

    /**
     * Read in onCreate, which runs before onCreateView, so it is set before initViews starts the
     * first load; it is an empty string when the argument is missing.
     */
    String categoryCode;

    private static final int MSG_AUTO_REFRESH = 1;
    AQuery viewHelper;

    View rootView;
    GetRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    NewsAdapter2 adapter;
    GetCategoryNewsListReq newsRequest;
    TwoViewEmptyController stateHelper;
    List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Last page number requested or loaded; canLoadMore compares page + 1 with the request's
     * total, and every full load sets it back to 1.
     */
    int page = 1;
    /**
     * Set in the page request's progress callback and cleared on completion or error, so loadMore
     * ignores calls while a page request is running.
     */
    boolean loadingMore = false;


    public static CategoryNewsListFragment newInstance(String code) {
        CategoryNewsListFragment fragment = new CategoryNewsListFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryCode = getArguments().getString("code", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_news, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rootView = view;
        viewHelper = new AQuery(view);
        refreshLayout = (GetRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        View emptyView = view.findViewById(R.id.emptyLayout);
        stateHelper = new TwoViewEmptyController(refreshLayout, emptyView, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter2(newsItems, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                return newsRequest != null && (page + 1 <= newsRequest.getTotalPage());
            }
        });
        // The adapter is told to show each item's category alongside the item.
        adapter.setShowCategory(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        // The first load is not forced, so a cached response younger than Expire.NEWS_LIST can be
        // used.
        loadNews(Expire.NEWS_LIST, false);
        handler.sendEmptyMessageDelayed(MSG_AUTO_REFRESH, 2 * 1000);
    }

    public void loadNews(long cache, boolean force) {
        if (newsRequest == null) {
            // The assignment inside the argument both resets the counter and asks for page 1;
            // because the request is built once, every later full load also fetches page 1.
            newsRequest = new GetCategoryNewsListReq(getActivity(), categoryCode, page = 1);
        }

        newsRequest.setExpire(cache)
                .setRefresh(force)
                .execute(new Action.Callback<List<NewsItem>>() {
                    @Override
                    public void progress() {
                        stateHelper.showLoading();
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (code == 417) {
                            MobclickAgent.onEvent(CategoryNewsListFragment.this.getContext(), "error417.restart");
                            getActivity().finish();
                            Intent intent = new Intent(CategoryNewsListFragment.this.getContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            if (!isAdded()) {
                                return;
                            }

                            if (getUserVisibleHint()) {
                                stateHelper.showError(code, error);
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onCompleted(List<NewsItem> data) {
                        // The counter is reset before the isAdded check, so it resets even when
                        // the result arrives after the fragment is detached.
                        page = 1;
                        if (!isAdded()) {
                            return;
                        }

                        refreshLayout.setRefreshing(false);
                        if (data != null) {
                            stateHelper.showContent();
                            newsItems.clear();
                            newsItems.addAll(data);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null result keeps the items already shown and falls back to the
                            // empty view only when nothing has been loaded.
                            if (newsItems == null || newsItems.isEmpty()) {
                                stateHelper.showEmptySofa();
                            } else {
                                stateHelper.showContent();
                            }
                        }
                    }
                });
    }

    private void loadMore() {
        if (loadingMore) {
            return;
        }
        // the page counter is advanced here and rolled back on error
        new GetCategoryNewsListReq(getActivity(), categoryCode, ++page).execute(new Action.Callback<List<NewsItem>>() {
            @Override
            public void progress() {
                loadingMore = true;
            }

            @Override
            public void onError(int code, String error) {
                page--;
                loadingMore = false;
                Navigator.showToastText(getActivity(), error);
            }

            @Override
            public void onCompleted(List<NewsItem> data) {
                // The progress indicator is hidden and loading is cleared even when the page comes
                // back empty, which only means nothing is appended.
                viewHelper.id(R.id.progress_vertical_pages_more).invisible();
                loadingMore = false;

                if (data != null && !data.isEmpty()) {
                    newsItems.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Also reached from the empty view's retry action; both always force a fresh page-1 load.
        loadNews(Expire.NEWS_LIST, true);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forces a reload only when the cached request has expired, using the same Expire.NEWS_LIST
     * expiry as pull-to-refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_REFRESH) {
                if (Expire.isCacheExpired(getActivity(), newsRequest, Expire.NEWS_LIST)) {
                    loadNews(Expire.NEWS_LIST, true);
                }
            }
        }
    };
}
