/*
 * Shows one author's news items in a pull-to-refresh list that loads further pages as the user
 * scrolls. The author id comes in through the arguments bundle, and creating the view starts the
 * first load. loadNews fetches page 1 through one reused request and replaces the contents of the
 * shared newsItems list. loadNextPage sends a fresh request for each later page and appends the
 * result. Pull-to-refresh and a delayed cache-expiry check both reload page 1 with a 10-minute
 * expiry and the refresh flag set.
 */
package com.elsaria.minerva.ui.fragment.author;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.data.io.gtc.GetAuthorNewsListReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.NewsAdapter2;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AuthorNewsListFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

    private static final String TAG = AuthorNewsListFragment.class.getSimpleName();
    /**
     * The message code expireHandler acts on; initViews sends it once, 2000 ms after the first
     * load starts.
     */
    private static final int MSG_CHECK_EXPIRE = 1;

    /**
     * Set from the "id" argument in onCreate and passed to every page request.
     */
    String authorId;

    AQuery viewBinder;
    View rootView;
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    NewsAdapter2 adapter;
    /**
     * The same list instance is handed to the adapter and is never replaced, only cleared and
     * refilled, so each change must be followed by notifyDataSetChanged.
     */
    List<NewsItem> newsItems = new ArrayList<>();
    /**
     * The page-1 request, created lazily by loadNews and then reused; canLoadMore reads its total
     * page count and the expiry check reads its cache age.
     */
    GetAuthorNewsListReq newsListRequest;

    /**
     * Stores the id under "id", the key onCreate reads back.
     */
    public static AuthorNewsListFragment newInstance(String id) {
        AuthorNewsListFragment fragment = new AuthorNewsListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthorNewsListFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments returns null.
        authorId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View root) {
        rootView = root;
        viewBinder = new AQuery(rootView);
        refreshLayout = (GetRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NewsAdapter2(newsItems, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            // False until the first request exists; after that, for example, with currentPage 2
            // and 3 total pages it is true (3 <= 3), and with currentPage 3 it is false.
            @Override public boolean canLoadMore() {
                if (newsListRequest == null) return false;
                return (currentPage + 1) <= newsListRequest.getTotalPage();
            }
        });
        recyclerView.setAdapter(adapter);

        // The first load accepts cached data up to 30 days old and does not set the refresh flag.
        loadNews(30 * DateUtils.DAY_IN_MILLIS, false);
        expireHandler.sendEmptyMessageDelayed(MSG_CHECK_EXPIRE, 2000);
    }

    public void loadNews(long expire, boolean isRefresh) {
        // Only the first call builds the request, always for page 1; later calls change only its
        // expire and refresh settings.
        if (newsListRequest == null) {
            currentPage = 1;
            newsListRequest = new GetAuthorNewsListReq(getActivity(), authorId, currentPage);
        }
        newsListRequest.setExpire(expire).setRefresh(isRefresh)
                .execute(new Action.Callback<List<NewsItem>>() {
                    @Override public void progress() {
                        refreshLayout.setRefreshing(true);
                    }

                    @Override public void onError(int code, String message) {
                        // Callbacks can arrive after the fragment is detached, so views are
                        // touched only while isAdded, and the toast is shown only while the
                        // fragment is also visible.
                        if (isAdded()) refreshLayout.setRefreshing(false);
                        if (isAdded() && getUserVisibleHint()) {
                            Navigator.showToastText(getActivity(), message);
                        }
                    }

                    @Override public void onCompleted(List<NewsItem> data) {
                        handleNews(data);
                    }

                    public void handleNews(List<NewsItem> data) {
                        if (isAdded()) {
                            refreshLayout.setRefreshing(false);
                            // A null result leaves the current list and page counter as they were.
                            if (data != null) {
                                // The list holds page 1 again, so paging starts over.
                                currentPage = 1;
                                newsItems.clear();
                                newsItems.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * The last page merged into newsItems; 1 after any page-1 load.
     */
    int currentPage = 1;

    private void loadNextPage() {
        // The pre-increment makes the request ask for the next page; onError steps back so the
        // next scroll retries it, e.g. loaded 2, request 3 fails, counter returns to 2.
        GetAuthorNewsListReq req = new GetAuthorNewsListReq(
                getActivity(), authorId, ++currentPage);
        req.execute(new Action.Callback<List<NewsItem>>() {
            @Override public void progress() {
            }

            @Override public void onError(int code, String message) {
                --currentPage;
                Navigator.showToastText(getActivity(), message);
            }

            @Override public void onCompleted(List<NewsItem> newsItems) {
                handleNews(newsItems);
            }

            public void handleNews(List<NewsItem> data) {
                if (isAdded()) {
                    // An empty page appends nothing and leaves currentPage advanced.
                    if (data != null && !data.isEmpty()) {
                        newsItems.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override public void onRefresh() {
        loadNews(10 * DateUtils.MINUTE_IN_MILLIS, true);
    }

    /**
     * Answers false for the refresh layout's load-more; paging here is driven by the adapter's
     * LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; when the expiry message
     * arrives it reloads only if the page-1 cache is older than 10 minutes.
     */
    Handler expireHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_EXPIRE) {
                if (Expire.isCacheExpired(getActivity(), newsListRequest, 10 * DateUtils.MINUTE_IN_MILLIS)) {
                    loadNews(10 * DateUtils.MINUTE_IN_MILLIS, true);
                }
            }
        }
    };
}
