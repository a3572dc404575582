/*
 * Shows the home feed: a vertical list of items plus topic and latest sections held by
 * HomeAdapter, under a pull-to-refresh layout with an empty/error view. initViews wires the
 * adapter and loads with a long cache life, then a Handler message two seconds later reloads with
 * a cache life of 0. A full load replaces items and resets paging; loadMore appends the next page
 * keyed by the last item's publish id, while currentPage and totalCount decide whether more pages
 * exist. Full-load subscriptions live in homeLoads and are cleared, along with the pending
 * message, in onDestroyView before the views are unbound.
 */
package com.elsaria.minerva.ui.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.data.io.NewsApi;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.HomeAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final int MSG_LOAD = 1;
    /**
     * Static, so it is shared by every HomeFragment instance; it is written only in
     * onHiddenChanged here.
     */
    static boolean isShowing = false;

    @Bind(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.swipeRefreshLayout)
    GetRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.emptyLayout)
    LinearLayout emptyLayout;
    LinearLayoutManager linearLayoutManager;
    HomeAdapter homeAdapter;
    List<Item> items = new ArrayList<>();
    TwoViewEmptyController listStateHelper;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * created the fragment; MSG_LOAD runs a forced reload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD) {
                loadHome(0);
            }
        }
    };
    /**
     * currentPage counts pages already requested, starting at 1 for the first load. Each full load
     * takes totalCount and starts paging again from page 1.
     */
    int totalCount, currentPage = 1;
    /**
     * isLoadingMore is true from a page request's start until it completes or fails, so loadMore
     * ignores calls made meanwhile.
     */
    boolean isLoadingMore = false,loadMoreDisabled = false;
    /**
     * The full loads under way. Their callbacks touch the views, so they end with the view.
     */
    CompositeSubscription homeLoads = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setHasFixedSize(true);
        listStateHelper = new TwoViewEmptyController(mSwipeRefreshLayout, emptyLayout, new TwoViewEmptyController.RetryAction() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        homeAdapter = new HomeAdapter(items, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean canLoadMore() {
                // The next page number must not pass IO.getTotalPage(totalCount, 20), where 20 is
                // the page size also sent to getHomeList. With currentPage 1 and getTotalPage
                // returning 3, pages 2 and 3 are allowed and page 4 is refused.
                return currentPage + 1 <= IO.getTotalPage(totalCount, 20);
            }
        });
        mRecyclerView.setAdapter(homeAdapter);

        // cache max-age, which IO counts in seconds
        loadHome(2592000000L);
        // Two seconds after the cached load, MSG_LOAD calls loadHome(0) to fetch fresh data.
        handler.sendEmptyMessageDelayed(MSG_LOAD, 2000);
    }

    /**
     * lifeTime goes to setUseCache as the cache max-age, and 0 forces a reload. The subscription
     * joins homeLoads so onDestroyView can cancel it.
     */
    public void loadHome(long lifeTime) {
        homeLoads.add(IO.getInstance().setUseCache(true, lifeTime).execute(NewsApi.class).getHomeList(null, 20).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers
                .mainThread()).subscribe(new GetSubscriber() {
            @Override
            public void onSuccess(Action.CommonResult commonResult) {
                NewsApi.HomeResult homeResult = (NewsApi.HomeResult) commonResult;
                if (isAdded()) {
                    if (homeResult != null) {
                        // A full load restarts paging: totalCount comes from the response and
                        // currentPage goes back to 1.
                        totalCount = homeResult.total;
                        currentPage = 1;
                        listStateHelper.showContent();
                        items.clear();
                        // Topic items are replaced only when top is non-null, so an earlier set
                        // stays otherwise; rows24 is passed on as it is, null included.
                        if (homeResult.top != null) {
                            homeAdapter.setTopicItems(homeResult.top);
                        }
                        homeAdapter.setLatestItems(homeResult.rows24);
                        if (homeResult.rows != null) {
                            items.addAll(homeResult.rows);
                        }
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        // A null result keeps the current items and shows them, or shows the empty
                        // view when there are none.
                        if (items != null && !items.isEmpty()) {
                            listStateHelper.showContent();
                        } else {
                            listStateHelper.showEmptySofa();
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isAdded()) {
                    listStateHelper.reset();
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error view, spinner stop and toast happen only while the fragment is added
                // and visible to the user; otherwise the view state is left unchanged.
                if (isAdded() && getUserVisibleHint()) {
                    listStateHelper.showError(code, message);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Navigator.showToastText(getActivity(), message);
                }
            }

            @Override
            public void onCompleted() {
                if (isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }));
    }

    @Override
    public void onRefresh() {
        loadHome(0);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    private void loadMore() {
        if(isLoadingMore || loadMoreDisabled) {
            return;
        }
        // The last item's publish id is the cursor for the next page, so items must be non-empty
        // here.
        String startId = items.get(items.size() - 1).getPublishId();
        // Pages are cached for 600 seconds. This request is kept out of homeLoads, and its
        // callbacks touch views only after checking isAdded.
        IO.getInstance().setUseCache(true, 600L).execute(NewsApi.class).getHomeList(startId, 20).subscribeOn(Schedulers.io()).observeOn
                (rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new GetSubscriber() {
            @Override
            public void onSuccess(Action.CommonResult commonResult) {
                NewsApi.HomeResult result = (NewsApi.HomeResult) commonResult;
                if (isAdded() && result != null && result.rows != null) {
                    items.addAll(result.rows);
                    homeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                isLoadingMore = true;
                // currentPage is counted up when the request starts and back down in onError, so a
                // failed page can be requested again.
                currentPage++;
            }

            @Override
            public void onCompleted() {
                isLoadingMore = false;
            }

            @Override
            public void onError(int code, String message) {
                isLoadingMore = false;
                currentPage--;
                if (isAdded() && getUserVisibleHint()) {
                    Navigator.showToastText(getActivity(), message);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) {
                // Analytics page timing for "GET-HOME", recorded only while the fragment is added.
                isShowing = false;
                com.umeng.analytics.MobclickAgent.onPageEnd("GET-HOME");
            } else {
                isShowing = true;
                com.umeng.analytics.MobclickAgent.onPageStart("GET-HOME");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view sends MSG_LOAD and loads again from initViews.
        handler.removeMessages(MSG_LOAD);
        // CompositeSubscription.clear unsubscribes the pending full loads but leaves the composite
        // usable, so the next view's initViews can add to it.
        homeLoads.clear();
        ButterKnife.unbind(this);
    }
}
