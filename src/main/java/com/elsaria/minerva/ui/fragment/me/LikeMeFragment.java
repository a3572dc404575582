/*
 * Drives a paged list over one shared items list. initViews wires the refresh layout and adapter
 * and fires the first request; pull-to-refresh calls loadFirstPage again, and the adapter's
 * LoadMoreListener calls loadNextPage when the end is reached. Both loaders run the request on the
 * io scheduler and handle it on the main thread, then change items in place and notify the
 * adapter. Separate loading and loadingMore flags keep each kind of load to one request at a time,
 * while page and totalCount decide whether another page exists.
 */
package com.elsaria.minerva.ui.fragment.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.LikeMyItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.adapter.LikeMeAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows CommentApi's likeMeList in pages of 20. A refresh reloads the first page, and reaching
 * the end of the list appends the following page.
 */
public class LikeMeFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = LikeMeFragment.class.getSimpleName();
    public static LikeMeFragment newInstance() {
        return new LikeMeFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every new view gets its own adapter and starts a fresh first-page load through initViews.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(view);
        return view;
    }

    AQuery binder;
    View rootView;
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LikeMeAdapter adapter;

    /**
     * Handed to the adapter as the same instance, so the loaders mutate it in place and must call
     * notifyDataSetChanged afterwards.
     */
    List<LikeMyItem> items = new ArrayList<>();

    /**
     * Raised in onStart and lowered on success, error or completion; loadFirstPage returns early
     * while it is set, so repeated pulls do not stack requests.
     */
    boolean loading = false;
    boolean loadingMore = false;

    private void initViews(View root) {
        this.rootView = root;
        binder = new AQuery(root);
        refreshLayout = (GetRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LikeMeAdapter(items, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            @Override public boolean canLoadMore() {
                // Compares the next page number with Action.getTotalPage for totalCount at 20 per
                // page; if that yields 3 while page is 3, then 4 > 3 and no request is made.
                // totalCount stays 0 until the first answer arrives.
                return page + 1 <= Action.getTotalPage(totalCount, 20);
            }
        });
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    int totalCount;

    int page = 1;
    private void loadFirstPage() {
        if (loading) return;
        // The request runs on the io scheduler and every callback below runs on the main thread,
        // which is what lets them touch refreshLayout and the adapter.
        IO.getInstance().execute(CommentApi.class).likeMeList(1, 20)
            .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new GetSubscriber() {
                @Override public void onSuccess(Action.CommonResult result) {
                    onListLoaded((CommentApi.LikeMeListResult) result);
                }

                public void onListLoaded(CommentApi.LikeMeListResult result) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    totalCount = result.total;
                    page = 1;
                    // The list and page are reset only on success, so the old rows stay visible,
                    // and paging goes on after them, when a reload fails.
                    items.clear();
                    // A null rows field leaves the list empty instead of throwing.
                    if (result.rows != null) {
                        items.addAll(result.rows);
                    }
                    adapter.notifyDataSetChanged();

                }

                @Override public void onError(int e, String msg) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                // Shows the spinner and raises the guard before any response can come back.
                @Override public void onStart() {
                    super.onStart();
                    refreshLayout.setRefreshing(true);
                    loading = true;
                }

                @Override public void onCompleted() {
                    // The response can outlive the fragment, so views are touched only while it is
                    // still attached.
                    if (isAdded()) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                }

            });
    }

    private void loadNextPage() {
        if (loadingMore) return;
        // page is advanced before the call, so from page 1 the request asks for page 2.
        IO.getInstance().execute(CommentApi.class).likeMeList(++page, 20)
            .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new GetSubscriber() {
                @Override public void onSuccess(Action.CommonResult result) {
                    onListLoaded((CommentApi.LikeMeListResult) result);
                }

                public void onListLoaded(CommentApi.LikeMeListResult result) {
                    loadingMore = false;
                    // The total is read again from each page, so canLoadMore uses the latest value
                    // reported.
                    totalCount = result.total;
                    if (result.rows != null) {
                        items.addAll(result.rows);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override public void onError(int e, String msg) {
                    loadingMore = false;
                    // Undo the advance so the next scroll to the end asks for the same page again;
                    // a failed page 3 leaves page at 2.
                    page--;
                }


                @Override public void onStart() {
                    super.onStart();
                    loadingMore = true;
                }

                @Override public void onCompleted() {
                    loadingMore = false;
                }

            });
    }

    @Override public void onRefresh() {
        loadFirstPage();
    }

    /**
     * Returns false; paging here goes through the adapter's LoadMoreListener instead.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }
}
