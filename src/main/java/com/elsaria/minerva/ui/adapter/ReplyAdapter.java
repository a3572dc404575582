/*
 * Lists the replies under a comment. Each row has the author, an HTML-rendered body that names the
 * replied-to user when there is one, a date, an avatar, reply and like counts, and there is an
 * optional paging footer that calls LoadMoreListener when bound. Liking works as in the comment
 * list: a CommentApi request on an IO thread, results handled on the main thread, and liked ids
 * kept in UserLikeManager. A long press opens a context menu with one report item and stores that
 * row's position in the adapter, where the menu's handler can read it with getLongClickedPosition.
 * The reply button passes the row's comment to the OnReplyClickListener.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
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
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.androidquery.AQuery;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; null and empty both give zero rows.
     */
    List<Comment> comments;

    LoadMoreListener loadMoreListener;

    /**
     * Read when the button is tapped; null makes the reply button do nothing.
     */
    OnReplyClickListener replyClickListener;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_OTHER = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * Position of the row most recently long-pressed, taken from that row's last bind; it is 0
     * before any long press.
     */
    private int longClickedPosition;

    public ReplyAdapter(List<Comment> comments, LoadMoreListener loadMoreListener) {
        this.comments = comments;
        this.loadMoreListener = loadMoreListener;
    }

    public void setReplyClickListener(OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * Adds one footer slot when there is a listener and at least one reply, e.g. 20 replies give
     * 21 items. Otherwise the count is the list size, or 0 for a null or empty list.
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
     * Only the final position is the footer while paging is on.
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
     * Rows are bound only for positions inside the list. Each footer bind asks canLoadMore and
     * then either shows loading and calls onLoadMore, or shows the end text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplyViewHolder) {
            ReplyViewHolder commentViewHolder = (ReplyViewHolder) holder;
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
     * Types other than VIEW_TYPE_ITEM get the footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply, parent, false);
            holder = new ReplyViewHolder(v);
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
     * One reply row that also builds its own context menu. position and comment are set on each
     * bind and read by the long-press, reply and like handlers.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener{

        View rootView;
        int position;
        LikeButton likeButton;
        AQuery holder;
        Comment comment;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            likeButton = (LikeButton) itemView.findViewById(R.id.btn_item_like);
            // A like tap disables the button and sends the request. unLiked is empty, so no unlike
            // is ever sent.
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
            // Taps do nothing here; setting a listener still makes the row clickable.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            itemView.setOnCreateContextMenuListener(this);
            // showContextMenu builds the menu through onCreateContextMenu before the position is
            // stored, but the position is in place before the user can pick an item. Returning
            // true consumes the long press.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.showContextMenu();
                    setLongClickedPosition(position);
                    return true;
                }
            });
            // Wired once here; bind decides whether the button is visible.
            holder.id(R.id.btn_item_reply).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyClickListener != null) {
                        replyClickListener.onReplyClick(comment);
                    }
                }
            });
        }

        /**
         * Sets or clears every field, so nothing from the previous reply survives recycling.
         */
        public void bind(Comment comment, int position) {
            this.position = position;
            this.comment = comment;
            String content = comment.getContent();
            holder.id(R.id.tv_item_nickname).text(comment.getNickname());

            String targetContent;
            // With a target user, the body becomes a fixed prefix, the name in bold, a full-width
            // colon and then the content; for a name N and content hi it reads prefix, bold N,
            // colon, hi. Without a target user the content is shown alone. Html.fromHtml turns the
            // tags into styling and parses the content as HTML as well.
            if (!TextUtils.isEmpty(comment.getTargetClientUserName())) {
                targetContent = "回复<strong>" + comment.getTargetClientUserName() + "</strong>：" + content;
            } else {
                targetContent = content;
            }

            holder.id(R.id.tv_item_content).text(Html.fromHtml(targetContent));

            String dateString = comment.getDate();
            // An empty date clears the field.
            if (!TextUtils.isEmpty(dateString)) {
                Date date = DateFormatUtils.parseDateTime(dateString);
                holder.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedDateTime(date));
            } else {
                holder.id(R.id.tv_item_date).text("");
            }
            String userIcon = comment.getUserIcon();
            SimpleDraweeView iconImageView = (SimpleDraweeView) holder.id(R.id.image_item_usericon).getView();
            // A null URI clears the previous reply's avatar.
            if (TextUtils.isEmpty(userIcon)) {
                iconImageView.setImageURI((Uri) null);
            } else {
                iconImageView.setImageURI(Uri.parse(userIcon));
            }

            // Zero or fewer replies hide the count; otherwise the reply_count pattern gets the
            // formatted number.
            if (comment.getReplyCount() > 0) {
                String replyCount = CountFormatter.format(comment.getReplyCount());
                holder.id(R.id.tv_item_replycount).text(String.format(Locale.CHINA, holder.getContext().getString(R.string.reply_count), replyCount)).visible();
            } else {
                holder.id(R.id.tv_item_replycount).gone();
            }

            // users cannot reply to their own comments
            User user = UserSession.getInstance().getUser(App.getContext());
            // With no signed-in user, the button stays visible.
            if (user != null && user.getId().equals(comment.getUserId())) {
                holder.id(R.id.btn_item_reply).gone();
            } else {
                holder.id(R.id.btn_item_reply).visible();
            }

            // The liked ids in UserLikeManager set the starting state; a reply already liked shows
            // as filled and disabled.
            boolean hasLike = UserLikeManager.getInstance().hasCommentLike(comment.getId());
            likeButton.setLiked(hasLike);
            likeButton.setEnabled(!hasLike);
            updateLikeCount();
        }

        /**
         * Reads the count from the reply object, which likeComment raises locally, and hides it at
         * zero.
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
         * Builds the long-press menu: a header and one item with group 0, id 0 and order 0, so a
         * selection handler recognises the report action by id 0.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu,
                                        View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(v.getContext().getString(R.string.handle));
            menu.add(0, 0, 0, v.getContext().getString(R.string.report));
        }

        /**
         * On success or code 2017 the liked reply's count rises by one locally, e.g. 7 becomes 8,
         * and the id is recorded for later binds. The row is redrawn only while this holder still
         * shows that reply.
         */
        private void likeComment(final String id) {
            // Captured so a response that arrives after the holder is rebound still updates the
            // reply that was liked; the checks below compare by reference.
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
     * Receives the reply the user chose to answer.
     */
    public interface OnReplyClickListener {
        void onReplyClick(Comment item);
    }

    /**
     * Returns the value stored by the last long press, or 0 if there has been none.
     */
    public int getLongClickedPosition(){
        return longClickedPosition;
    }

    /**
     * Called from the long-press handler with the row's position as of its last bind.
     */
    public void setLongClickedPosition(int longClickedPosition){
        this.longClickedPosition = longClickedPosition;
    }
}
