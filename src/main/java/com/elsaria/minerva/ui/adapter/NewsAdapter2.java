/*
 * Feeds a RecyclerView with NewsItem rows, plus a footer row when a LoadMoreListener is given.
 * Binding the footer is what starts paging: if the listener can load more, the footer shows its
 * loading state and onLoadMore is called, otherwise it shows the no-more state. showCategory picks
 * a layout with a read count and the item's own date in place of the normal row.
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
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.List;
import java.util.Locale;

public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NewsAdapter2.class.getSimpleName();

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_LOADING = 2;


    List<NewsItem> news;
    LoadMoreListener callback;
    /**
     * Read both in onCreateViewHolder and in bind; holders already created keep the layout chosen
     * when they were made.
     */
    boolean showCategory = false;


    public NewsAdapter2(List<NewsItem> news, LoadMoreListener callback) {
        this.news = news;
        this.callback = callback;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    @Override
    public int getItemCount() {
        // the loading footer is only shown when there is a callback
        if (callback == null)
            return news == null || news.isEmpty() ? 0 : news.size();
        // With a callback, three items give four positions, the last being the footer; an empty
        // list shows neither rows nor footer.
        return news == null || news.isEmpty() ? 0 : news.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a callback, every position is a normal row.
        if (callback == null)
            return TYPE_NORMAL;
        return position + 1 == getItemCount() ? TYPE_LOADING : TYPE_NORMAL;
    }

    public NewsItem getItem(int position) {
        return news.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The i < news.size() check keeps the footer position from reaching getItem.
        if (viewHolder instanceof NewsHolder) {
            NewsHolder holder = (NewsHolder) viewHolder;
            if (news != null && !news.isEmpty() && i < news.size()) {
                holder.bind(getItem(i), i);
            }

        } else if (viewHolder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) viewHolder;
            // onLoadMore is called on every such bind, so scrolling the footer back into view asks
            // again.
            if (callback.canLoadMore()) {
                loadMoreHolder.showLoading();
                callback.onLoadMore();
            } else {
                loadMoreHolder.showNoMore();
            }
        }
    }

    /**
     * TYPE_NORMAL rows use the category or the normal layout according to showCategory;
     * TYPE_LOADING and any other type get the loading footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_NORMAL) {
            if (showCategory) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_category, viewGroup, false);
                holder = new NewsHolder(view);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_normal, viewGroup, false);
                holder = new NewsHolder(view);
            }
        } else if (viewType == TYPE_LOADING) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_more, viewGroup, false);
            holder = new LoadMoreHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_more, viewGroup, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }


    class NewsHolder extends RecyclerView.ViewHolder {

        AQuery views;
        View itemView;
        NewsItem item;

        public NewsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            views = new AQuery(itemView);
            // Opening is left to Navigator.openItem with the item bound last, since the holder is
            // recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openItem(view.getContext(), item);
                }
            });
        }

        /**
         * The index argument is not read.
         */
        public void bind(NewsItem item, int index) {
            this.item = item;
            String thumb = item.getThumb();
            String title = item.getTitle();
            String date = null;
            // In category mode the read count is formatted through CountFormatter and the
            // fmt_read_count string resource, the label is hidden, and the item's date is
            // preferred over its add time.
            if (showCategory) {
                int readCount = item.getReadCount();
                views.id(R.id.tv_item_read_count).text(String.format(Locale.CHINA, views.getContext().getString(R.string.fmt_read_count), CountFormatter.format(readCount)));
                views.id(R.id.tv_item_label).invisible();
                date = item.getDate();

            }
            // Outside category mode, or when the item date is empty, the add time is used.
            if (TextUtils.isEmpty(date))
                date = item.getAddTime();
            views.id(R.id.tv_item_title).text(title == null ? "" : Html.fromHtml(title));
            // With no date at all, the date view is emptied.
            if (!TextUtils.isEmpty(date))
                views.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedTime(DateFormatUtils.parseDateTime(date)));
            else
                views.id(R.id.tv_item_date).text("");

            // An empty thumb hides the image view with gone; otherwise it is made visible again,
            // since a recycled holder may have hidden it.
            if (TextUtils.isEmpty(thumb)) {
                views.id(R.id.image_item_thumb).gone();
            } else {
                views.id(R.id.image_item_thumb)
                        .visible();
                Uri uri = Uri.parse(thumb);
                ((SimpleDraweeView) views.id(R.id.image_item_thumb).getView()).setImageURI(uri);
            }
        }
    }

    class LoadMoreHolder extends RecyclerView.ViewHolder {

        View rootView;

        public LoadMoreHolder(View view) {
            super(view);
            this.rootView = view;
        }

        /**
         * Hides the progress view and shows the fixed no-more text.
         */
        public void showNoMore() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = rootView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.GONE);
            tvLoad.setText("没有更多了");
        }

        /**
         * The opposite state: progress visible with the fixed loading text.
         */
        public void showLoading() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = rootView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.VISIBLE);
            tvLoad.setText("加载中,请稍候...");
        }

    }
}
