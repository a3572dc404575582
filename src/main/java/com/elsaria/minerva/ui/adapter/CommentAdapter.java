/*
 * Shows a list of comments with author, text, date, avatar, reply count and like count, plus an
 * optional paging footer whose binding calls the LoadMoreListener. Row holders talk to the server
 * through CommentApi on an IO thread and handle the results on the main thread. Likes go through
 * the holder's likeComment, and deletes go through the adapter's deleteComment. Which comments are
 * already liked comes from UserLikeManager, and the signed-in user from UserSession decides
 * whether a row's delete button shows. Tapping a row opens the comment detail page.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.elsaria.minerva.R;
import com.elsaria.minerva.account.UserSession;
import com.elsaria.minerva.app.App;
import com.elsaria.minerva.app.UserLikeManager;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.CommentApi;
import com.elsaria.minerva.data.io.GetSubscriber;
import com.elsaria.minerva.data.io.IO;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.androidquery.AQuery;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list. deleteComment removes entries from this same object, so the list the caller
     * passed in shrinks too.
     */
    List<Comment> comments;

    /**
     * Null disables the footer row and paging.
     */
    LoadMoreListener loadMoreListener;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_OTHER = 1;
    private static final int VIEW_TYPE_FOOTER = 2;


    public CommentAdapter(List<Comment> comments, LoadMoreListener loadMoreListener) {
        this.comments = comments;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * A footer slot is added only with a listener and a non-empty list. When the last comment is
     * deleted, the count drops to 0 and the footer goes with it.
     */
    @Override
    public int getItemCount() {
        if (loadMoreListener == null) {
            return (comments == null || comments.isEmpty()) ? 0 : comments.size();
        } else {
            return (comments == null || comments.isEmpty()) ? 0 : (comments.size() + 1);
        }
    }

    /**
     * While paging is on, the last position is the footer, e.g. with 3 comments it is position 3
     * of 4 items.
     */
    @Override
    public int getItemViewType(int position) {
        if (loadMoreListener == null) {
            return VIEW_TYPE_ITEM;
        } else {
            if ((position + 1) == getItemCount()) {
                return VIEW_TYPE_FOOTER;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }

    public Comment getItem(int position) {
        return comments.get(position);
    }

    /**
     * Positions past the list are left unbound. Each bind of the footer either shows loading and
     * calls onLoadMore, or shows the end text, as canLoadMore decides.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            if (comments == null || comments.isEmpty()) {
                return;
            }
            if (position >= comments.size()) {
                return;
            }
            commentViewHolder.bind(getItem(position), position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            if (loadMoreListener.canLoadMore()) {
                loadingViewHolder.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                loadingViewHolder.showNoMore();
            }
        }
    }

    /**
     * Types other than VIEW_TYPE_ITEM get the loading-footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(v);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadingViewHolder(v);
        }
        return holder;
    }

    /**
     * One comment row. The comment field is swapped on every bind and read by the click, delete
     * and like handlers, so they act on whatever this recycled holder shows at that moment.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        LikeButton likeButton;

        AQuery holder;

        Comment comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            likeButton = (LikeButton) itemView.findViewById(R.id.btn_item_like);
            // A like tap disables the button before the request is sent. unLiked does nothing, so
            // no unlike request is ever sent from here.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    likeButton.setEnabled(false);
                    likeComment(comment.getId());
                }

                @Override
                public void unLiked(LikeButton likeButton) {

                }
            });
            holder = new AQuery(itemView);
            // A tap anywhere on the row opens the detail page for the comment it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startCommentDetail(v.getContext(), comment);
                }
            });
            // The delete button is wired once here; bind decides whether it is visible.
            holder.id(R.id.btn_item_del).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(comment);
                }
            });
        }

        /**
         * Sets or clears every field, so a recycled holder shows nothing from its previous
         * comment. An empty date and avatar are cleared, and the reply count, like count and
         * delete button are hidden when they don't apply.
         */
        public void bind(Comment comment, int position) {
            this.comment = comment;
            String content = comment.getContent();
            holder.id(R.id.tv_item_nickname).text(comment.getNickname());
            holder.id(R.id.tv_item_content).text(content);
            String dateString = comment.getDate();
            if (!TextUtils.isEmpty(dateString)) {
                Date date = DateFormatUtils.parseDateTime(dateString);
                holder.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedDateTime(date));
            } else {
                holder.id(R.id.tv_item_date).text("");
            }
            String userIcon = comment.getUserIcon();
            SimpleDraweeView iconImageView = (SimpleDraweeView) holder.id(R.id.image_item_usericon).getView();
            if (TextUtils.isEmpty(userIcon)) {
                iconImageView.setImageURI((Uri) null);
            } else {
                iconImageView.setImageURI(Uri.parse(userIcon));
            }

            // The reply_count string is used as a format pattern with the formatted count put in;
            // a count of zero or less hides the field.
            if (comment.getReplyCount() > 0) {
                String replyCount = CountFormatter.format(comment.getReplyCount());
                holder.id(R.id.tv_item_replycount).text(String.format(Locale.CHINA, holder.getContext().getString(R.string.reply_count), replyCount)).visible();
            } else {
                holder.id(R.id.tv_item_replycount).gone();
            }

            // only the author of a comment may delete it
            User user = UserSession.getInstance().getUser(App.getContext());
            // A missing session counts as not being the author, so the button is hidden.
            if (user == null || !user.getId().equals(comment.getUserId())) {
                holder.id(R.id.btn_item_del).gone();
            } else {
                holder.id(R.id.btn_item_del).visible();
            }

            // A comment already recorded as liked shows as filled and disabled, so a like is not
            // offered again for it.
            boolean hasLike = UserLikeManager.getInstance().hasCommentLike(comment.getId());
            likeButton.setLiked(hasLike);
            likeButton.setEnabled(!hasLike);
            updateLikeCount();
        }

        /**
         * Hides the count at zero so an unliked comment shows only the button. The number is read
         * from the comment object, which likeComment raises locally.
         */
        private void updateLikeCount() {
            int likeCount = comment.getLikeCount();
            if (likeCount > 0) {
                String countText = CountFormatter.format(likeCount);
                holder.id(R.id.tv_item_like_count).text(countText).visible();
            } else {
                holder.id(R.id.tv_item_like_count).gone();
            }
        }

        /**
         * On success the count of the liked comment is raised locally by one instead of being
         * reloaded, e.g. 4 becomes 5. The id is also recorded so later binds show the row as liked.
         * The row is redrawn only while this holder still shows that comment.
         */
        private void likeComment(final String id) {
            // Captured because the holder may be rebound to another comment before the response
            // arrives. The updates below change this object and compare it by reference with the
            // current comment.
            final Comment liked = comment;
            holder.id(R.id.btn_item_like).enabled(false);
            IO.getInstance().execute(CommentApi.class)
                    .likeComment(id)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new GetSubscriber<Action.CommonResult>() {

                        @Override
                        public void onError(int code, String msg) {
                            // 2017: the comment is already liked, treat it as a success
                            if (code == 2017) {
                                UserLikeManager.getInstance().addCommentLike(id);
                                liked.setLikeCount(liked.getLikeCount() + 1);
                                if (comment == liked) {
                                    likeButton.setLiked(true);
                                    updateLikeCount();
                                }
                            } else if (comment == liked) {
                                likeButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onSuccess(Action.CommonResult o) {
                            UserLikeManager.getInstance().addCommentLike(id);
                            liked.setLikeCount(liked.getLikeCount() + 1);
                            if (comment == liked) {
                                likeButton.setLiked(true);
                                updateLikeCount();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }
    }

    /**
     * Footer row: either the spinner with a waiting text, or the spinner hidden with the
     * end-of-list text.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public void showNoMore() {
            TextView mTvIndicator = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            rootView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.GONE);
            mTvIndicator.setText("没有更多了");
        }

        public void showLoading() {
            TextView mTvIndicator = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            rootView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.VISIBLE);
            mTvIndicator.setText("加载中,请稍候...");
        }
    }

    /**
     * Deletes on the server. On success it removes the comment from the shared list and redraws
     * every row with notifyDataSetChanged, since the positions after it shift. On failure the
     * server's message is shown as a toast and the list is left as it was. The comment is passed
     * in rather than read from a holder, so a rebind during the request cannot change which entry
     * is removed.
     */
    private void deleteComment(final Comment comment) {
        IO.getInstance().execute(CommentApi.class)
                .delComment(comment.getId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new GetSubscriber<Action.CommonResult>() {

                    @Override
                    public void onError(int code, String msg) {
                        Navigator.showToastText(App.getContext(), msg);
                    }

                    @Override
                    public void onSuccess(Action.CommonResult o) {
                        comments.remove(comment);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
