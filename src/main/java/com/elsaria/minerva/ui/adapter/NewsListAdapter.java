/*
 * Feeds a RecyclerView with news rows followed by one footer row that drives paging. getItemCount
 * adds one slot after the items, getItemViewType marks that last slot as the loading type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills a
 * NewsViewHolder from the list or, for the footer, asks the LoadMoreListener whether more pages
 * exist and starts the next load. The adapter reads the caller's list directly, so the caller
 * changes that list and then notifies the adapter.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<NewsItem> newsItems;
    /**
     * Static, so it is shared by every instance of this adapter; it holds the position of the most
     * recent news row bound, and binding the footer does not change it.
     */
    public static int lastBoundPosition = 0;
    LoadMoreListener loadMoreListener;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EXTRA = 1;
    private static final int TYPE_LOADING = 2;

    public NewsListAdapter(List<NewsItem> newsItems, LoadMoreListener loadMoreListener) {
        this.newsItems = newsItems;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so no footer is shown and no load is started from
        // here; with 10 items the count is 11 and position 10 is the footer.
        return newsItems != null && !newsItems.isEmpty() ? newsItems.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot is the footer, and every earlier position is a news row.
        if (position + 1 == getItemCount()) {
            return TYPE_LOADING;
        }
        return TYPE_ITEM;
    }

    public NewsItem getItem(int position) {
        return newsItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            lastBoundPosition = position;
            NewsViewHolder ycjxHolder = (NewsViewHolder) holder;
            // The bounds check keeps getItem from reading past the end if the list is shorter than
            // the position being bound.
            if (newsItems != null && !newsItems.isEmpty() && position < newsItems.size()) {
                NewsItem newsItem = getItem(position);
                ycjxHolder.bind(newsItem, position);
            }
        } else if (holder instanceof NewsLoadMoreViewHolder) {
            NewsLoadMoreViewHolder loadingMoreViewHolder = (NewsLoadMoreViewHolder) holder;

            // The listener is asked each time the footer is bound, so scrolling the footer back
            // into view calls onLoadMore again for as long as canLoadMore returns true.
            if (loadMoreListener.canLoadMore()) {
                loadingMoreViewHolder.showLoading();
                loadMoreListener.onLoadMore();
            } else {
                loadingMoreViewHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ycjx_list, parent, false);
            holder = new NewsViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new NewsLoadMoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more, parent, false);
            holder = new NewsLoadMoreViewHolder(v);
        }
        return holder;
    }

    /**
     * Holds one news row. The click listener is attached once and reads the news field, so a click
     * opens whichever item bind stored last after the holder was recycled.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        NewsItem news;
        AQuery viewHelper;
        View itemView;

        public NewsViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.viewHelper = new AQuery(v);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openItem(v.getContext(), news);
                }
            });
        }


        public void bind(NewsItem news, int position) {
            this.news = news;
            String title = news.getTitle();
            // Titles are parsed as HTML, and a null or empty title becomes an empty string instead
            // of being passed to Html.fromHtml.
            viewHelper.id(R.id.tv_item_title).text(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
            // Without a time string the date text is cleared, so a recycled row does not keep an
            // earlier item's date.
            if (!TextUtils.isEmpty(news.getAddTime())) {
                Date time = DateFormatUtils.parseDateTime(news.getAddTime());
                viewHelper.id(R.id.tv_item_date).text(DateFormatUtils.formatRelativeDate(time));
            } else {
                viewHelper.id(R.id.tv_item_date).text("");
            }

            // Items with no tag fall back to the label_yc string resource.
            String label = TextUtils.isEmpty(news.getTag()) ? viewHelper.getContext().getString(R.string.label_yc) : news.getTag();
            viewHelper.id(R.id.tv_item_label).text(label);

            String thumb = news.getThumb();
            // The thumbnail is hidden when there is no URL and made visible again otherwise,
            // because a recycled holder may still be hidden from an earlier item.
            if (TextUtils.isEmpty(thumb)) {
                viewHelper.id(R.id.image_item_thumb).gone();
            } else {
                viewHelper.id(R.id.image_item_thumb).visible();
                Uri uri = Uri.parse(thumb);
                SimpleDraweeView sdvThumb = (SimpleDraweeView) viewHelper.id(R.id.image_item_thumb).getView();
                sdvThumb.setImageURI(uri);
            }
        }
    }

    class NewsLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public NewsLoadMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        View itemView;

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
