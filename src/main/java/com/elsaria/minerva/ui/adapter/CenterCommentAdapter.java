/*
 * Lists comments in a RecyclerView. Each row shows the author, the text, a labelled line naming
 * what the comment was posted on, a feed-style date and an avatar. When a LoadMoreListener is
 * given and the list is not empty, one footer row is added after the comments. Binding that footer
 * asks the listener whether more can load and, if so, shows the spinner and calls onLoadMore.
 * Tapping a row opens a page for the comment's target, chosen by its type string, and the reply
 * button passes the row's comment to the OnReplyClickListener.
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
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Comment;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;
import com.androidquery.AQuery;

import java.util.Date;
import java.util.List;

public class CenterCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, used as given; getItemCount and onBindViewHolder treat null and empty alike as
     * having no rows.
     */
    List<Comment> comments;

    /**
     * Null means no footer row and no paging; a non-null listener adds the footer after a
     * non-empty list.
     */
    LoadMoreListener loadMoreListener;

    OnReplyClickListener replyClickListener;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_OTHER = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    boolean hideReply = false;

    public CenterCommentAdapter(List<Comment> comments, LoadMoreListener loadMoreListener) {
        this.comments = comments;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Takes effect only for holders created after this call, because the flag is read in the
     * holder constructor. Call it before the adapter is attached so every row agrees.
     */
    public void setHideReply(boolean hideReply) {
        this.hideReply = hideReply;
    }

    /**
     * Holders read this field when the button is tapped, so the listener can be set or replaced
     * after rows exist; null makes reply taps do nothing.
     */
    public void setReplyClickListener(OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * Counts one extra slot for the footer only when paging is on and there is at least one
     * comment. For example, 10 comments give 11 items, with the footer at position 10. An empty or
     * null list gives 0, so no footer appears and it triggers no load.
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
     * With paging on, only the last position is the footer, because only there does position + 1
     * equal the count, e.g. position 10 of 11.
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
     * Rows are bound only for positions inside the list. Binding the footer is what drives paging:
     * each time it is bound, canLoadMore picks between the spinner plus an onLoadMore call and the
     * end text. The listener's canLoadMore is the only guard against repeated onLoadMore calls
     * when the footer is bound again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CenterCommentViewHolder) {
            CenterCommentViewHolder commentViewHolder = (CenterCommentViewHolder) holder;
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
     * Any view type other than VIEW_TYPE_ITEM gets the loading-footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_center, parent, false);
            holder = new CenterCommentViewHolder(v);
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
     * Holds one comment row. The comment field is replaced on each bind, and the click handlers
     * read it at click time, so they act on the comment currently shown.
     */
    class CenterCommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        Comment comment;

        AQuery holder;

        public CenterCommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            holder = new AQuery(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target page depends on the comment's type string; a type not listed here
                    // does nothing on tap.
                    if (comment.getType().equals("TYPE_NEWS")) {
                        Navigator.startNewsDetail(v.getContext(), comment.getTargetId(), "");
                    } else if (comment.getType().equals("TYPE_24")) {
                        Navigator.startDetail24(v.getContext(), comment.getTargetId());
                    } else if (comment.getType().equals("TYPE_QUICK")) {
                        // no detail page is opened for this type
                    } else if (comment.getType().equals("TYPE_COMMENT")) {
                        Navigator.startCommentDetail(v.getContext(), comment);
                    }
                }
            });

            // The reply button's visibility is fixed here, per holder, from hideReply at creation
            // time; bind never changes it.
            if (!hideReply) {
                holder.id(R.id.btn_item_reply).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyClickListener != null) {
                            replyClickListener.onReplyClick(comment);
                        }
                    }
                }).visible();
            } else {
                holder.id(R.id.btn_item_reply).gone();
            }
        }

        public void bind(Comment comment, int position) {
            this.comment = comment;
            String content = comment.getContent();
            holder.id(R.id.tv_item_nickname).text(comment.getNickname());
            holder.id(R.id.tv_item_content).text(content);

            String targetContent;
            // Builds the second line as label, colon, target text. For example, a TYPE_24 comment
            // shows the news24 string, a colon, then the target content. For TYPE_COMMENT the
            // label is the replied-to user's name, or the unknown-nickname string when that name
            // is empty.
            if (comment.getType().equals("TYPE_NEWS")) {
                targetContent = holder.getContext().getString(R.string.article) + ":" + comment.getTargetContent();
            } else if (comment.getType().equals("TYPE_24")) {
                targetContent = holder.getContext().getString(R.string.news24) + ":" + comment.getTargetContent();
            } else if (comment.getType().equals("TYPE_QUICK")) {
                targetContent = holder.getContext().getString(R.string.title_fragment_yw) + ":" + comment.getTargetContent();
            } else if (comment.getType().equals("TYPE_COMMENT")) {
                String targetUserName;
                if (!TextUtils.isEmpty(comment.getTargetClientUserName())) {
                    targetUserName = comment.getTargetClientUserName();
                } else {
                    targetUserName = holder.getContext().getString(R.string.nickname_unknown);
                }
                targetContent = targetUserName + ":" + comment.getTargetContent();
            } else {
                // Other types get an empty string, which also clears text left by the previous
                // comment on this recycled holder.
                targetContent = "";
            }
            holder.id(R.id.tv_item_target_content).text(targetContent);

            String dateString = comment.getDate();
            // An empty date clears the field instead of leaving a recycled row's old date.
            if (!TextUtils.isEmpty(dateString)) {
                Date date = DateFormatUtils.parseDateTime(dateString);
                holder.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedDateTime(date));
            } else {
                holder.id(R.id.tv_item_date).text("");
            }
            String userIcon = comment.getUserIcon();
            SimpleDraweeView iconImageView = (SimpleDraweeView) holder.id(R.id.image_item_usericon).getView();
            // A null URI clears the avatar, so a recycled row does not keep the previous user's
            // picture.
            if (TextUtils.isEmpty(userIcon)) {
                iconImageView.setImageURI((Uri) null);
            } else {
                iconImageView.setImageURI(Uri.parse(userIcon));
            }
        }
    }

    /**
     * Footer row. Both methods look up the indicator views on each call: one shows the spinner
     * with a waiting text, the other hides the spinner and shows the end-of-list text.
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
     * Implemented by the host to react to a reply tap, receiving the comment of that row.
     */
    public interface OnReplyClickListener {
        void onReplyClick(Comment item);
    }
}
