/*
 * Lists the comments for one item, named by the "id" and "commentType" extras, and lets a
 * logged-in user post a new one from a dialog docked at the bottom. onCreate binds the views,
 * wires an adapter whose load-more hook calls loadMoreComments, then starts the first load through
 * onRefresh. loadComments and loadMoreComments each send a commentList request on the io scheduler
 * and handle the result on the main thread. Both share the comments list, page and total. The
 * isRefreshing and isLoadingMore flags stop a second request of the same kind while one is
 * running. CommentDialog posts a comment and puts the returned entity at the top of that same
 * list.
 */
package com.elsaria.minerva.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.CommentAdapter;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.TwoViewEmptyController;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the comments for one item, 20 per request. Refresh replaces the list with the first page.
 * Load-more asks for the next page and appends it.
 */
public class CommentListActivity extends BaseActivity implements GetRefreshLayout.OnRefreshListener {

    /**
     * ButterKnife.bind in onCreate fills these fields through the generated binder, which assigns
     * them directly, so they must not be private.
     */
    @Bind(R.id.recyclerview) RecyclerView mRecyclerview;
    @Bind(R.id.swipeRefreshLayout) GetRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.emptyLayout) LinearLayout emptyView;
    @Bind(R.id.btn_et_comment) TextView btnEtComment;

    /**
     * Read from the "id" extra in onCreate and sent with every list and add request.
     */
    String itemId;
    /**
     * The adapter is given this same list object, so every path edits it in place: refresh clears
     * and refills it, load-more appends, and a posted comment is inserted at index 0. The view
     * changes after notifyDataSetChanged.
     */
    List<Comment> comments = new ArrayList<>();
    CommentAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Created on the first click by a logged-in user and reused after that, so typed text stays
     * between openings until a send succeeds.
     */
    CommentDialog commentDialog;
    TwoViewEmptyController emptyHelper;
    AQuery holder;
    /**
     * Replaced in onCreate by the "commentType" extra; sent with every request.
     */
    String commentType = "TYPE_NEWS";
    /**
     * Set in each subscriber's onStart and cleared on success, error and completion, so each flag
     * covers one request from start to end.
     */
    boolean isRefreshing = false, isLoadingMore = false;
    /**
     * Taken from each response. canLoadMore compares the next page against it.
     */
    int total;
    /**
     * 1-based number of the last page shown. Load-more raises it before sending and its error
     * lowers it again; a refresh sets it to 1 once the first page is shown.
     */
    int page = 1;

    /**
     * setContentView must come before ButterKnife.bind, because the binder looks the views up in
     * the inflated layout. All listeners and the adapter are in place before onRefresh starts the
     * first request.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));
        setupToolbar();

        itemId = getIntent().getStringExtra("id");
        commentType = getIntent().getStringExtra("commentType");

        mSwipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this);
        // The empty view's retry runs the same first-page load as a pull to refresh.
        emptyHelper = new TwoViewEmptyController(mRecyclerview, emptyView, new TwoViewEmptyController.RetryAction() {
            @Override public void onRetry() {
                loadComments();
            }
        });
        emptyHelper.showContent();
        btnEtComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCommentInput();
            }
        });

        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        // The adapter calls onLoadMore when it wants the next page and asks canLoadMore first. The
        // next page is page + 1, checked against the page count that Action.getTotalPage gives for
        // total at 20 rows per page. With page 1, page 2 is allowed only if that count is at least
        // 2.
        adapter = new CommentAdapter(comments, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadMoreComments();
            }

            @Override public boolean canLoadMore() {
                return page + 1 <= Action.getTotalPage(total, 20);
            }
        });
        mRecyclerview.setAdapter(adapter);

        // Starts the first load; the indicator is turned on in the subscriber's onStart.
        onRefresh();
    }

    /**
     * A user who is not logged in goes to the login screen instead, and no dialog is created.
     */
    private void showCommentInput() {
        if (AppPreferences.getInstance().getUser() == null) {
            Navigator.startLogin(this);
        } else {
            if (commentDialog == null) {
                commentDialog = new CommentDialog(this);
            }
            commentDialog.show();
        }
    }

    /**
     * Called only after a comment is posted. An empty list shows the empty view; otherwise the
     * list is shown and redrawn.
     */
    private void updateEmptyState() {
        if (comments.isEmpty()) {
            emptyHelper.showEmptySofa();
        } else {
            emptyHelper.showContent();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Always asks for page 1 with 20 rows. The call is skipped while a refresh is already running.
     */
    private void loadComments() {
        System.out.println("=====loadRecommend=======");
        if (isRefreshing == false) {
            IO.getInstance().execute(CommentApi.class).commentList(itemId, commentType, 1, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new GetSubscriber() {
                        @Override public void onSuccess(Action.CommonResult result) {
                            onListLoaded((CommentApi.ListResult) result);
                        }

                        // onStart runs when subscribe is called, before the request goes out, so a
                        // second call sees isRefreshing already set.
                        @Override public void onStart() {
                            super.onStart();
                            System.out.println("=====onStart=======");
                            mSwipeRefreshLayout.setRefreshing(true);
                            isRefreshing = true;
                        }

                        // On failure the list, page and total keep their old values; only the
                        // indicator is stopped.
                        @Override public void onError(int i, String s) {
                            isRefreshing = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Replaces the content: page goes back to 1 and total is taken from the
                        // response. The list is cleared and refilled, and null rows leave it
                        // empty. canLoadMore then works from this total.
                        public void onListLoaded(CommentApi.ListResult listResult) {
                            isRefreshing = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            page = 1;
                            total = listResult.total;
                            comments.clear();
                            if (listResult.rows != null) {
                                comments.addAll(listResult.rows);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Clearing again here is harmless, because success and error have already
                        // cleared the same state.
                        @Override public void onCompleted() {
                            isRefreshing = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    });
        }
    }

    /**
     * ++page raises page before the request is built, so the request asks for the new value. From
     * page 1 it asks for page 2, and page stays 2 if that succeeds.
     */
    private void loadMoreComments() {
        if (isLoadingMore == false) {
            IO.getInstance().execute(CommentApi.class).commentList(itemId, commentType, ++page, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new GetSubscriber() {
                        @Override public void onSuccess(Action.CommonResult result) {
                            onListLoaded((CommentApi.ListResult) result);
                        }

                        @Override public void onStart() {
                            super.onStart();
                            isLoadingMore = true;
                        }

                        // Undoes the raise made when sending, so from 2 page goes back to 1 and
                        // the same page can be asked for again.
                        @Override public void onError(int i, String s) {
                            isLoadingMore = false;
                            page--;
                        }

                        // Appends the page after the rows already shown and takes the newest
                        // total, so canLoadMore checks against the latest count. If rows is null,
                        // nothing is appended and page stays raised.
                        public void onListLoaded(CommentApi.ListResult listResult) {
                            isLoadingMore = false;
                            total = listResult.total;
                            if (listResult.rows != null) {
                                comments.addAll(listResult.rows);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override public void onCompleted() {
                            isLoadingMore = false;
                        }

                    });
        }
    }

    /**
     * getSupportActionBar returns the toolbar set on the line above, so the two calls after it act
     * on that toolbar.
     */
    private void setupToolbar() {
        setSupportActionBar(((Toolbar) findViewById(R.id.toolbar)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_comment_list);
    }

    /**
     * Used both by pull to refresh and by onCreate for the first load.
     */
    @Override public void onRefresh() {
        loadComments();
    }

    /**
     * Turns off the refresh layout's own load-more; paging runs only through the adapter's
     * LoadMoreListener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * An inner class, so it reads itemId, commentType and comments from the activity and uses the
     * activity's loadingDialog.
     */
    public class CommentDialog extends Dialog {

        AQuery inputHolder;
        /**
         * Set while an add request runs; further sends are ignored until it clears.
         */
        boolean isSending = false;

        public CommentDialog(Context context) {
            super(context, R.style.CalendarDialogTheme);
            initViews();
        }

        /**
         * Inflates the input layout and sets up the window before any show. It also hooks the
         * keyboard's send action to sendComment.
         */
        public void initViews() {
            View view = getLayoutInflater().inflate(R.layout.dialog_input_comment, null);
            setContentView(view);
            inputHolder = new AQuery(view);
            {
                // Makes the dialog full width and docked at the bottom. Clearing NOT_FOCUSABLE and
                // ALT_FOCUSABLE_IM lets the text field take focus and the soft keyboard.
                // ADJUST_RESIZE resizes the window for the keyboard.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Only IME_ACTION_SEND sends and returns true; any other action returns false so the
            // default handling goes on. The text is trimmed, so "  hi " is sent as "hi", and
            // spaces alone become empty.
            inputHolder.id(R.id.et_comment).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    String comment = inputHolder.id(R.id.et_comment).getText().toString().trim();
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendComment(comment);
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        /**
         * Asks for the keyboard to be visible on each show; this replaces the STATE_HIDDEN mode
         * set in initViews.
         */
        @Override public void show() {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            super.show();
        }

        /**
         * Checks the login again at send time. Nothing is sent while isSending is set, and an
         * empty text only shows a tip.
         */
        private void sendComment(String comment) {
            if (AppPreferences.getInstance().getUser() == null) {
                Navigator.startLogin(CommentListActivity.this);
            } else {
                if (isSending == false) {
                    if (TextUtils.isEmpty(comment)) {
                     Navigator.showToast(getApplicationContext(), R.string.tip_empty_comment);
                    } else {
                        IO.getInstance().execute(CommentApi.class).addComment(itemId, commentType, comment)
                                .subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new GetSubscriber() {
                                    @Override public void onSuccess(Action.CommonResult o) {
                                        onAddCommentSuccess((CommentApi.AddCommentResult) o);
                                    }

                                    // The loading dialog covers the screen from subscribe until
                                    // completion or error.
                                    @Override public void onStart() {
                                        super.onStart();
                                        loadingDialog.show();
                                        isSending = true;
                                    }

                                    @Override public void onCompleted() {
                                        loadingDialog.dismiss();
                                        isSending = false;
                                    }

                                    // Shows the server's message and leaves the typed text in
                                    // place so it can be sent again.
                                    @Override public void onError(int code, String message) {
                                        loadingDialog.dismiss();
                                        isSending = false;
                                        Navigator.showToastText(getApplicationContext(), message);
                                    }

                                    // Clears the input, closes the dialog, then puts the returned
                                    // comment first in the list. If entity is null, the list is
                                    // not changed.
                                    public void onAddCommentSuccess(CommentApi.AddCommentResult r) {
                                        isSending = false;
                                        inputHolder.id(R.id.et_comment).clear();
                                        Navigator.showToast(getApplicationContext(), R.string.tip_success_add_comment);
                                        dismiss();

                                        if (r.entity != null) {
                                            comments.add(0, r.entity);
                                            updateEmptyState();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

}
