/*
 * Shows replies, 20 per page, in a CenterCommentAdapter whose reply button opens a CommentDialog.
 * initViews wires the list, the reply listener and the first request; pull-to-refresh reloads page
 * 1 and reaching the end appends the next page. Both loaders issue CommentApi.replyList on the io
 * scheduler and apply answers on the main thread to the one items list the adapter holds. loading
 * and loadingMore guard first-page and next-page loads separately, and page and totalCount, shared
 * by both loaders, decide through canLoadMore whether another request is made.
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
import com.elsaria.minerva.ui.activity.CommentDialog;
import com.elsaria.minerva.ui.adapter.CenterCommentAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReplyListFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = ReplyListFragment.class.getSimpleName();
    public static ReplyListFragment newInstance() {
        return new ReplyListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is built from the shared list layout; initViews binds it and immediately starts
     * loading page 1.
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
     * Shared with the adapter as the same object, so it is mutated in place and followed by
     * notifyDataSetChanged.
     */
    List<Comment> items = new ArrayList<>();

    /**
     * Blocks a new first-page load from onStart until that request succeeds, fails or completes.
     */
    boolean loading = false;
    /**
     * Blocks overlapping next-page loads the same way, from onStart to the end of the request.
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
                // If getTotalPage gives 5 for the current total and 20 per page, pages up to 5 are
                // fetched; at page 5, 6 > 5 and paging stops. totalCount is 0 until the first
                // answer.
                return page + 1 <= Action.getTotalPage(totalCount, 20);
            }
        });
        // Reply controls stay visible here, and taps on them go to showReplyDialog.
        adapter.setHideReply(false);
        adapter.setReplyClickListener(new CenterCommentAdapter.OnReplyClickListener() {
            @Override public void onReplyClick(Comment item) {
                showReplyDialog(item);
            }
        });
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    CommentDialog replyDialog;
    /**
     * The dialog is made on first use and reused afterwards, each time showing the tapped comment.
     */
    private void showReplyDialog(Comment comment) {
        if (replyDialog == null) {
            replyDialog = new CommentDialog(getActivity());
        }
        replyDialog.showReply(comment);
    }

    int totalCount;

    int page = 1;
    private void loadFirstPage() {
        // Ignores a refresh while the first page is still being fetched.
        if (loading) return;
        IO.getInstance().execute(CommentApi.class).replyList(1, 20)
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
                    // Clearing only on success means a failed refresh leaves the previous replies
                    // on screen, and the page they reached.
                    items.clear();
                    // With null rows the list is simply left empty.
                    if (result.rows != null) {
                        items.addAll(result.rows);
                    }
                    adapter.notifyDataSetChanged();

                }

                @Override public void onError(int e, String msg) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                // The spinner and the guard are set before the answer can arrive.
                @Override public void onStart() {
                    super.onStart();
                    refreshLayout.setRefreshing(true);
                    loading = true;
                }

                @Override public void onCompleted() {
                    // The stream can complete after the fragment is detached, so the views are
                    // touched only while it is added.
                    if (isAdded()) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                }

            });
    }

    private void loadNextPage() {
        if (loadingMore) return;
        // page moves forward first, so after page 1 this requests page 2.
        IO.getInstance().execute(CommentApi.class).replyList(++page, 20)
            .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new GetSubscriber() {
                @Override public void onSuccess(Action.CommonResult result) {
                    onListLoaded((CommentApi.ListResult) result);
                }

                public void onListLoaded(CommentApi.ListResult result) {
                    loadingMore = false;
                    // Each page carries the total, so canLoadMore uses the latest count.
                    totalCount = result.total;
                    if (result.rows != null) {
                        items.addAll(result.rows);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override public void onError(int e, String msg) {
                    loadingMore = false;
                    // Move page back so the same page is fetched on the next attempt; a failed
                    // page 2 returns page to 1.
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
     * A pull reloads page 1 through the same guarded path as the first load.
     */
    @Override public void onRefresh() {
        loadFirstPage();
    }

    /**
     * false; this list pages through the adapter's LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }
}
