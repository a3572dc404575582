/*
 * Pages through the user's own comments, 20 at a time, into a CenterCommentAdapter with its reply
 * controls hidden. initViews builds the list and requests page 1; a pull calls loadFirstPage,
 * which replaces the rows, and the adapter's listener calls loadNextPage, which appends. Requests
 * go out on the io scheduler and answers are handled on the main thread. loading guards first-page
 * loads and loadingMore guards next-page loads, and the two are independent of each other, while
 * page and totalCount are shared by both loaders and by canLoadMore.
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
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.adapter.CenterCommentAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows CommentApi's myCommentList in pages of 20. A refresh reloads the first page, and reaching
 * the end of the list appends the following page.
 */
public class MyCommentListFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = MyCommentListFragment.class.getSimpleName();
    public static MyCommentListFragment newInstance() {
        return new MyCommentListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the shared list layout; initViews then both binds the views and kicks off the first
     * request.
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
    CenterCommentAdapter adapter;

    /**
     * The adapter holds this very list, so every change here needs notifyDataSetChanged to show.
     */
    List<Comment> items = new ArrayList<>();

    /**
     * True from onStart until the first-page request ends in any way; while set, loadFirstPage
     * does nothing.
     */
    boolean loading = false;
    /**
     * The same kind of guard for loadNextPage, so scrolling to the end repeatedly sends one
     * request at a time.
     */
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
        adapter = new CenterCommentAdapter(items, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            @Override public boolean canLoadMore() {
                // For example, if getTotalPage reports 2 for the current total and page is 2, 3 >
                // 2 ends paging; before any answer totalCount is 0.
                return page + 1 <= Action.getTotalPage(totalCount, 20);
            }
        });
        // Reply controls are turned off for this list.
        adapter.setHideReply(true);
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    int totalCount;

    int page = 1;
    private void loadFirstPage() {
        // A pull while the first page is still loading is dropped.
        if (loading) return;
        IO.getInstance().execute(CommentApi.class).myCommentList(1, 20)
            .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new GetSubscriber() {
                @Override public void onSuccess(Action.CommonResult result) {
                    onListLoaded((CommentApi.ListResult) result);
                }

                public void onListLoaded(CommentApi.ListResult result) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    totalCount = result.total;
                    page = 1;
                    // Old rows are dropped and paging restarts only after a successful response,
                    // so a failed refresh keeps showing them and paging after them.
                    items.clear();
                    // rows may be null, in which case the list stays empty.
                    if (result.rows != null) {
                        items.addAll(result.rows);
                    }
                    adapter.notifyDataSetChanged();

                }

                @Override public void onError(int e, String msg) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                // Turns the spinner on and sets the guard before the answer arrives.
                @Override public void onStart() {
                    super.onStart();
                    refreshLayout.setRefreshing(true);
                    loading = true;
                }

                @Override public void onCompleted() {
                    // Skips view updates if the fragment has been detached by the time the stream
                    // completes.
                    if (isAdded()) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                }

            });
    }

    private void loadNextPage() {
        if (loadingMore) return;
        // Pre-increment: after page 1 has loaded, this fetches page 2 and page already reads 2.
        IO.getInstance().execute(CommentApi.class).myCommentList(++page, 20)
            .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new GetSubscriber() {
                @Override public void onSuccess(Action.CommonResult result) {
                    onListLoaded((CommentApi.ListResult) result);
                }

                public void onListLoaded(CommentApi.ListResult result) {
                    loadingMore = false;
                    // Keeping the total current lets canLoadMore follow the most recent count.
                    totalCount = result.total;
                    if (result.rows != null) {
                        items.addAll(result.rows);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override public void onError(int e, String msg) {
                    loadingMore = false;
                    // Steps page back so the failed page is retried on the next scroll; failing on
                    // page 4 leaves page at 3.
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

    /**
     * Pull-to-refresh simply reloads page 1.
     */
    @Override public void onRefresh() {
        loadFirstPage();
    }

    /**
     * false; paging comes from the adapter's LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }
}
