/*
 * Shows one comment at the top and a paged list of its replies below, with liking, reporting and
 * replying. The comment comes from the serialized "item" extra, or, if that is absent, it is
 * fetched by the "id" extra; either way bindComment fills the header and loadComments fetches the
 * first page of replies. Replies come in pages of 20. Pull-to-refresh and each posted reply reload
 * page one and replace the list, and the adapter's load-more callback appends the next page while
 * one remains. The loading, loadingMore and sending flags drop repeat requests while one is in
 * flight.
 */
package com.elsaria.minerva.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.elsaria.minerva.R;
import com.elsaria.minerva.account.UserSession;
import com.elsaria.minerva.app.App;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.ReplyAdapter;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.ui.fragment.ReportDialog;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description: 评论详情
 *
 */
public class CommentDetailActivity extends BaseActivity implements GetRefreshLayout.OnRefreshListener {

    com.androidquery.AQuery viewFinder;

    GetRefreshLayout refreshLayout;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Set from the adapter's last long-clicked row when a context menu item is chosen, and used as
     * an index into comments.
     */
    int selectedPosition;

    ReportDialog reportDialog;

    ReplyAdapter adapter;
    /**
     * The same list object is handed to ReplyAdapter. This class only clears it or appends to it,
     * and then calls notifyDataSetChanged.
     */
    List<Comment> comments = new ArrayList<>();
    /**
     * Stays null until the intent extra or the detail request supplies it, which is why the bottom
     * reply button checks it before opening the dialog.
     */
    Comment comment;

    LikeButton likeButton;

    InputCommentDialog replyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.toolbar));

        initToolbar();

        // Must exist before initViews, which uses it to wire the bottom reply button.
        viewFinder = new com.androidquery.AQuery(this);

        // Runs before any comment is bound, because bindComment and loadComments rely on the
        // adapter, refresh layout and views set up here.
        initViews();

        comment = (Comment) getIntent().getSerializableExtra("item");

        if (comment == null) {
            // Only the id is known here, so loadComment fetches the detail first and binds the
            // header and loads replies only after that succeeds.
            commentId = getIntent().getStringExtra("id");
            loadComment();
        } else {
            commentId = comment.getId();
            bindComment();
            loadComments();
        }
    }

    /**
     * Parent id used for the detail request and for every page of the reply list.
     */
    String commentId;

    private void loadComment() {
        IO.getInstance().execute(CommentApi.class).commentDetail(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<CommentApi.CommentDetailResult>() {
                    @Override
                    public void onError(int code, String msg) {
                        // A failed detail request only shows the message, so the header stays
                        // unbound and no replies are requested.
                        Navigator.showToastText(getApplicationContext(), msg);
                    }

                    @Override
                    public void onSuccess(CommentApi.CommentDetailResult result) {
                        comment = result.entity;
                        bindComment();
                        loadComments();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void initViews() {
        refreshLayout = (GetRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ReplyAdapter(comments, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }

            // page is the last page fetched, so this asks whether the page after it still falls
            // within the total reported by the latest list response.
            @Override
            public boolean canLoadMore() {
                // totalCount comes from each list response, and the page size of 20 matches the
                // requests.
                return page + 1 <= Action.getTotalPage(totalCount, 20);
            }
        });

        adapter.setReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(Comment comment) {
                showReplyDialog(comment);
            }
        });
        recyclerView.setAdapter(adapter);

        viewFinder.id(R.id.btn_et_comment).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment != null) {
                    showReplyDialog(comment);
                }
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item id 0 is the report action, and it targets the reply that was long-pressed;
        // super is still called for every item.
        selectedPosition = adapter.getLongClickedPosition();
        if (item.getItemId() == 0) {
            showReportDialog(comments.get(selectedPosition));
        }
        return super.onContextItemSelected(item);
    }

    private void showReportDialog(Comment comment) {
        FragmentManager fm = getSupportFragmentManager();
        // Any earlier report dialog is removed before a new one is shown, so at most one is
        // tracked at a time.
        if (reportDialog != null) {
            fm.beginTransaction().remove(reportDialog).commit();
            reportDialog = null;
        }
        reportDialog = new ReportDialog();
        Bundle bundle = new Bundle();
        // The reported comment's id is the dialog's only argument, stored under "id".
        bundle.putSerializable("id", comment.getId());
        reportDialog.setArguments(bundle);
        reportDialog.show(fm, "");
    }

    private void bindComment() {
        viewFinder.id(R.id.tv_item_nickname).text(comment.getNickname());
        String content = comment.getContent();
        viewFinder.id(R.id.tv_item_content).text(content);
        // The date view is only written when a date string exists, so an empty date leaves the
        // view's previous text in place.
        if (!TextUtils.isEmpty(comment.getDate())) {
            Date date = DateFormatUtils.parseDateTime(comment.getDate());
            viewFinder.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedDateTime(date));
        }

        String userIcon = comment.getUserIcon();
        SimpleDraweeView header = (SimpleDraweeView) viewFinder.id(R.id.image_item_usericon).getView();
        // An empty icon URL clears the avatar with a null Uri instead of parsing an empty string.
        if (TextUtils.isEmpty(userIcon)) {
            header.setImageURI((Uri) null);
        } else {
            header.setImageURI(Uri.parse(userIcon));
        }

        bindLikeCount();

        User user = UserSession.getInstance().getUser(App.getContext());
        // The report button is hidden for the signed-in user's own comment or for a comment whose
        // status is exactly "unPublished"; for example, another user's published comment shows it
        // and wires it to showReportDialog.
        boolean myComment = (user != null && user.getId().equals(comment.getUserId()));
        boolean unpublished = comment.getStatus() != null && comment.getStatus().equals("unPublished");
        if (myComment || unpublished) {
            viewFinder.id(R.id.btn_item_report).gone();
        } else {
            viewFinder.id(R.id.btn_item_report).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReportDialog(comment);
                }
            }).visible();
        }

        // The liked state comes from the local UserLikeManager record. An already-liked button is
        // disabled, so a comment can be liked once from here and unliking is never sent.
        boolean liked = UserLikeManager.getInstance().hasCommentLike(comment.getId());
        likeButton = (LikeButton) findViewById(R.id.btn_item_like);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Disabling at once blocks a second tap while the like request is still running.
                likeButton.setEnabled(false);
                likeComment(comment.getId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {

            }
        });
        likeButton.setLiked(liked);
        likeButton.setEnabled(!liked);
    }

    private void bindLikeCount() {
        int likeCount = comment.getLikeCount();
        // A count of zero or less hides the count view, so a first like, for example 0 to 1, makes
        // it appear.
        if (likeCount > 0) {
            viewFinder.id(R.id.tv_item_like_count).text(CountFormatter.format(likeCount)).visible();
        } else {
            viewFinder.id(R.id.tv_item_like_count).gone();
        }
    }


    private void likeComment(final String commentId) {
        // The same like view is disabled through viewFinder before the request is made.
        viewFinder.id(R.id.btn_item_like).enabled(false);
        IO.getInstance().execute(CommentApi.class)
                .likeComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<Action.CommonResult>() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error code 2017 is handled like a success: the like is recorded locally,
                        // the button is marked liked and the count is raised by one. Any other
                        // error re-enables the button so the user can try again.
                        if (code == 2017) {
                            UserLikeManager.getInstance().addCommentLike(commentId);
                            likeButton.setLiked(true);
                            comment.setLikeCount(comment.getLikeCount() + 1);
                            bindLikeCount();
                        } else {
                            likeButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onSuccess(Action.CommonResult liked) {
                        likeButton.setLiked(true);
                        UserLikeManager.getInstance().addCommentLike(commentId);
                        // The count is raised locally by one and redrawn without refetching the
                        // comment.
                        comment.setLikeCount(comment.getLikeCount() + 1);
                        bindLikeCount();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }


    private void showReplyDialog(Comment comment) {
        // The dialog is created once and reused; each show call swaps in the comment being replied
        // to.
        if (replyDialog == null) {
            replyDialog = new InputCommentDialog(this);
        }
        replyDialog.show(comment);
    }


    // 加载评论
    private void loadComments() {
        // Skips a first-page reload while one is already running, for example a pull-to-refresh
        // during a post-reply reload.
        if (loading) {
            return;
        }
        // Requests the first page with 20 rows and replaces the whole list with the result.
        IO.getInstance().execute(CommentApi.class).commentList(commentId, "TYPE_COMMENT", 1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<CommentApi.ListResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        refreshLayout.setRefreshing(true);
                        // The flag is set when the subscription starts and cleared on success,
                        // error and completion, so every finishing path releases it.
                        loading = true;
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(CommentApi.ListResult items) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Resetting to page 1 makes the next load-more request page 2 after a
                        // refresh.
                        page = 1;
                        totalCount = items.total;
                        // The list is cleared even when rows is null, so a response without rows
                        // leaves an empty list.
                        comments.clear();
                        if (items.rows != null) {
                            comments.addAll(items.rows);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        loading = false;
                        refreshLayout.setRefreshing(false);

                    }
                });
    }

    boolean loading = false;
    boolean loadingMore = false;
    int page = 1;
    int totalCount;

    private void loadMoreComments() {
        if (loadingMore) {
            return;
        }
        // The page is advanced before the request. For example, from page 2 this asks for page 3,
        // and on error it steps back to 2 so the same page is asked for again.
        IO.getInstance().execute(CommentApi.class).commentList(commentId, "TYPE_COMMENT", ++page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<CommentApi.ListResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingMore = true;
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loadingMore = false;
                        page--;
                    }

                    @Override
                    public void onSuccess(CommentApi.ListResult items) {
                        loadingMore = false;
                        // The total is refreshed from each page, so canLoadMore follows the latest
                        // count from the server.
                        totalCount = items.total;
                        // Null rows leave the list untouched, but the page counter stays advanced.
                        if (items.rows != null) {
                            comments.addAll(items.rows);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_comment_detail);
    }

    @Override
    public void onRefresh() {
        loadComments();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // The refresh layout's own load-more is off; paging runs through the adapter's
        // LoadMoreListener instead.
        return false;
    }


    /**
     * Bottom-anchored input sheet that posts a reply to whichever comment was last passed to
     * show(Comment); sendComment reads that comment, so the dialog must be opened through that
     * method.
     */
    public class InputCommentDialog extends Dialog {

        Comment comment;

        public InputCommentDialog(Context context) {
            super(context, R.style.CalendarDialogTheme);
            initView();
        }

        com.androidquery.AQuery viewFinder;

        public void initView() {
            View contView = getLayoutInflater().inflate(R.layout.dialog_input_comment, null);
            setContentView(contView);

            viewFinder = new com.androidquery.AQuery(contView);
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full width, content height, anchored to the bottom.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            // Clearing these flags lets the dialog window take focus and receive the soft keyboard
            // for its text field.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The window resizes for the keyboard and starts with the keyboard hidden; show
            // switches it to visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            viewFinder.id(R.id.et_comment).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean handled = false;
                    String content = viewFinder.id(R.id.et_comment).getText().toString().trim();
                    // Only the IME send action posts. Other actions return false and keep their
                    // default handling. The text is trimmed first, so whitespace-only input counts
                    // as empty.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendComment(content);
                        handled = true;
                    }
                    return handled;
                }
            });

        }

        boolean sending = false;

        private void sendComment(String content) {

            // The order of checks matters: with no stored user the login screen opens, replying to
            // one's own comment is refused, and only then are the in-flight guard and empty text
            // checked.
            User user = AppPreferences.getInstance().getUser();
            if (user == null) {
                Navigator.startLogin(CommentDetailActivity.this);
            } else if (user.getId().equals(comment.getUserId())) {
                Navigator.showToast(getApplicationContext(), R.string.tip_cannot_reply_self);
            } else {
                if (sending) {
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    Navigator.showToast(getApplicationContext(), R.string.tip_empty_comment);
                } else {
                    // The reply is posted under the target comment's id with type TYPE_COMMENT;
                    // the target may be a reply from the list rather than the page's main comment.
                    IO.getInstance().execute(CommentApi.class)
                            .addComment(comment.getId(), "TYPE_COMMENT", content)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new GetSubscriber<Action.CommonResult>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    loadingDialog.show();
                                    sending = true;
                                }

                                @Override
                                public void onCompleted() {
                                    loadingDialog.dismiss();
                                    sending = false;
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    loadingDialog.dismiss();
                                    sending = false;
                                    Navigator.showToastText(getApplicationContext(), msg);
                                }

                                @Override
                                public void onSuccess(Action.CommonResult items) {
                                    sending = false;
                                    viewFinder.id(R.id.et_comment).clear();
                                    Navigator.showToast(getApplicationContext(), R.string.tip_success_add_comment);
                                    // After a successful post the input is cleared, the dialog
                                    // closes and page one is reloaded so the new reply can appear.
                                    dismiss();
                                    loadComments();
                                }
                            });
                }
            }
        }

        public void show(Comment comment) {
            this.comment = comment;
            // The hint reads as the reply label plus the target's nickname, or the generic input
            // hint when the nickname is empty.
            if (!TextUtils.isEmpty(comment.getNickname())) {
                viewFinder.id(R.id.et_comment).getEditText().setHint(getString(R.string.reply) + comment.getNickname());
            } else {
                viewFinder.id(R.id.et_comment).getEditText().setHint(getString(R.string.hint_input_comment));
            }
            // The keyboard is asked to show each time the dialog opens, overriding the hidden
            // state set in initView.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            super.show();
        }

    }

}
