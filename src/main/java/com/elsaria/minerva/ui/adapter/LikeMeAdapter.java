/*
 * Shows a list of entries with nickname, content, date and user icon, optionally followed by a
 * load-more footer. The footer exists only when a LoadMoreListener is given: getItemCount then
 * adds one row, getItemViewType marks the last position, and binding that row either asks the
 * listener for the next page or shows the end state. Positions map straight onto the items list. A
 * null or empty list shows nothing, footer included.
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
import com.elsaria.minerva.data.entity.LikeMyItem;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.List;

public class LikeMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<LikeMyItem> items;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_PLACEHOLDER = 1;
    private final static int TYPE_LOADING_MORE = 2;
    LoadMoreListener loadMoreListener;

    public LikeMeAdapter(List<LikeMyItem> items, LoadMoreListener loadMoreListener) {
        this.items = items;
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public int getItemCount() {
        // Example: 5 items give 5 rows without a listener and 6 with one, the sixth being the
        // footer.
        if (loadMoreListener == null) {
            return (items == null || items.isEmpty()) ? 0 : items.size();
        }
        return (items == null || items.isEmpty()) ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The listener check keeps the last entry row from turning into a footer when no listener
        // was given.
        if (loadMoreListener != null && (position + 1 == getItemCount())) {
            return TYPE_LOADING_MORE;
        }
        return TYPE_ITEM;
    }

    public LikeMyItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LikeItemHolder) {
            LikeItemHolder itemViewHolder = (LikeItemHolder) holder;
            // Binding is skipped for a position past the list, and the row keeps its old content.
            if (items != null && !items.isEmpty() && position < items.size()) {
                itemViewHolder.bind(getItem(position), position);

            }
        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder viewHolder = (LoadMoreHolder) holder;
            // A footer is only created when a listener exists. Each footer bind calls onLoadMore
            // again while canLoadMore holds.
            if (loadMoreListener.canLoadMore()) {
                viewHolder.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                viewHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns only TYPE_ITEM or TYPE_LOADING_MORE; any other type also gets
        // the footer layout.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_me, parent, false);
            holder = new LikeItemHolder(v);
        } else if (viewType == TYPE_LOADING_MORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadMoreHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new LoadMoreHolder(v);
        }
        return holder;

    }


    class LikeItemHolder extends RecyclerView.ViewHolder {

        View rootView;
        AQuery viewHelper;
        LikeMyItem item;

        public LikeItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            viewHelper = new AQuery(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });



        }

        public void bind(LikeMyItem item, int position) {
            this.item = item;
            String content = item.getContent();
            viewHelper.find(R.id.tv_item_nickname).text(item.getNickname());
            viewHelper.find(R.id.tv_item_content).text(content);
            System.out.println("nickname:"+item.getNickname()+",date:"+item.getDate());
            // An empty date empties the date view.
            if (!TextUtils.isEmpty(item.getDate()))
                viewHelper.find(R.id.tv_item_date).text(
                        DateFormatUtils.formatFeedDateTime(DateFormatUtils.parseDateTime(item.getDate()))
                );
            else
                viewHelper.find(R.id.tv_item_date).text("");
            // An empty icon URL sets a null URI, so the drawee is cleared instead of keeping a
            // recycled row's image.
            String thumb = item.getUserIcon();
            SimpleDraweeView draweeView = (SimpleDraweeView) viewHelper.find(R.id.image_item_usericon).getView();
            if (TextUtils.isEmpty(thumb)) {
                draweeView.setImageURI((Uri) null);
            } else {
                draweeView.setImageURI(Uri.parse(thumb));
            }

        }

    }


    /**
     * Same footer behavior as HomeAdapter's LoadMoreHolder, on the shared item_loading_more
     * layout.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {
        View footerView;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            footerView = itemView;
        }

        public void showNoMore() {
            TextView textView = (TextView) footerView.findViewById(R.id.tv_item_loadingmore);
            footerView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.GONE);
            textView.setText("没有更多了");
        }

        public void showLoading() {
            TextView textView = (TextView) footerView.findViewById(R.id.tv_item_loadingmore);
            footerView.findViewById(R.id.progress_item_loadingmore).setVisibility(View.VISIBLE);
            textView.setText("加载中,请稍候...");
        }
    }
}
