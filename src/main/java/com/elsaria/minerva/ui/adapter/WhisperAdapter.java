/*
 * Shows a conversation of whisper messages in reverse list order, with a paging footer at the end.
 * getItem maps adapter positions backwards from the end of the list, and getItemViewType chooses
 * between two message layouts by each item's direction string. Both message layouts are filled by
 * the same WhisperViewHolder. When the footer is bound it asks the LoadMoreListener for the next
 * page.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.entity.WhisperItem;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;

public class WhisperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TO_ME = 0;
    private static final int TYPE_TO_AUTHOR = 1;
    private static final int TYPE_LOADING = 2;
    List<WhisperItem> items;
    LoadMoreListener loadMoreListener;

    public WhisperAdapter(List<WhisperItem> items, LoadMoreListener loadMoreListener) {
        this.items = items;
        this.loadMoreListener = loadMoreListener;
    }

    public WhisperItem getItem(int position) {
        // Positions count from the end of the list: with 5 items, position 0 shows index 4 and
        // position 4 shows index 0.
        return items.get(items.size() - 1 - position);
    }

    @Override
    public int getItemCount() {
        // One slot more than the items is reserved for the footer; a null or empty list gives zero
        // rows and no footer.
        return items != null && !items.isEmpty() ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) return TYPE_LOADING;
        // Direction "toClientUser" selects the to-me layout, and any other direction string
        // selects the to-author layout.
        return getItem(position).getDirection().equals("toClientUser") ? TYPE_TO_ME : TYPE_TO_AUTHOR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WhisperViewHolder) {
            WhisperViewHolder whisperViewHolder = (WhisperViewHolder) holder;
            // The bounds check keeps getItem's reversed index inside the list; only positions 0 to
            // size minus 1 are messages.
            if (items != null && !items.isEmpty() && position < items.size()) {
                whisperViewHolder.bind(getItem(position));
            }
        } else if (holder instanceof WhisperLoadMoreViewHolder) {
            WhisperLoadMoreViewHolder loadMoreViewHolder = (WhisperLoadMoreViewHolder) holder;
            // The listener is asked each time the footer is bound, so scrolling the footer back
            // into view calls onLoadMore again for as long as canLoadMore returns true.
            if (loadMoreListener.canLoadMore()) {
                loadMoreViewHolder.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                loadMoreViewHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both message types use WhisperViewHolder and differ only in layout; any other type falls
        // back to the footer.
        if (viewType == TYPE_TO_AUTHOR) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whisper_to_author, parent, false);
            holder = new WhisperViewHolder(v);
        } else if (viewType == TYPE_TO_ME) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whisper_to_me, parent, false);
            holder = new WhisperViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new WhisperLoadMoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new WhisperLoadMoreViewHolder(v);
        }
        return holder;
    }


    /**
     * The user is looked up once in the constructor, so every later bind of this holder shows that
     * same user's nickname and icon.
     */
    class WhisperViewHolder extends RecyclerView.ViewHolder {

        WhisperItem item;
        AQuery viewHelper;
        User user;

        public WhisperViewHolder(View itemView) {
            super(itemView);
            this.viewHelper = new AQuery(itemView);
            user = EventBus.getInstance().getUser(this.viewHelper.getContext());
        }


        public void bind(WhisperItem whisperItem) {
            this.item = whisperItem;
            viewHelper.id(R.id.tv_item_whisper_content).text(whisperItem.getContent());
            // Items whose direction is "toUser" show the held user's nickname, plus the icon when
            // one is set; all other items show the item's author name.
            if (whisperItem.getDirection().equals("toUser")) {
                viewHelper.id(R.id.tv_item_whisper_nickname).text(user.getNickname());
                SimpleDraweeView sdvIcon = (SimpleDraweeView) viewHelper.id(R.id.image_item_whisper_icon).getView();
                if (!TextUtils.isEmpty(user.getIcon())) {
                    sdvIcon.setImageURI(Uri.parse(user.getIcon()));
                }
            } else {
                viewHelper.id(R.id.tv_item_whisper_nickname).text(whisperItem.getAuthorName());
            }
            // An empty time clears the date, so a recycled holder does not keep the previous
            // message's date.
            if (!TextUtils.isEmpty(whisperItem.getAddTime())) {
                Date date = DateFormatUtils.parseDateTime(whisperItem.getAddTime());
                viewHelper.id(R.id.tv_item_whisper_date).text(DateFormatUtils.formatRelativeDate(date));
            } else {
                viewHelper.id(R.id.tv_item_whisper_date).text("");
            }
        }
    }


    class WhisperLoadMoreViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        public WhisperLoadMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }


        /**
         * Hides the progress view and sets the fixed end-of-list text.
         */
        public void showNoMore() {
            TextView tvMore = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progress = itemView.findViewById(R.id.progress_item_loadingmore);
            progress.setVisibility(View.GONE);
            tvMore.setText("没有更多了");
        }

        /**
         * Shows the progress view and sets the fixed loading text.
         */
        public void showLoading() {
            TextView tvMore = (TextView) itemView.findViewById(R.id.tv_item_loadingmore);
            View progress = itemView.findViewById(R.id.progress_item_loadingmore);
            progress.setVisibility(View.VISIBLE);
            tvMore.setText("加载中,请稍候...");
        }

    }


}
