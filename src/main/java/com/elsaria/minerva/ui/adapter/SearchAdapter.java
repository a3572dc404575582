/*
 * Shows search results as NewsItem rows with the search keyword highlighted in each title,
 * followed by a dark-styled footer. Binding the footer asks LoadMoreListener whether more can load
 * and, if so, shows the loading state and calls onLoadMore; otherwise it shows the no-more state.
 * The keyword is set separately through setKeyword and read at bind time.
 */
package com.elsaria.minerva.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchAdapter.class.getSimpleName();

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_UNUSED = 1;
    private static final int TYPE_LOADING = 2;
    /**
     * Read by every SearchHolder.bind; it must be non-null whenever a row with a non-empty title
     * is bound, since String.contains throws on null.
     */
    String keyword;
    List<NewsItem> results;
    /**
     * Consulted each time the footer is bound.
     */
    LoadMoreListener callback;

    public SearchAdapter(List<NewsItem> results, LoadMoreListener callback) {
        this.results = results;
        this.callback = callback;
    }

    /**
     * Affects only rows bound after the call; rows on screen keep their old highlighting until
     * rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A non-empty list always gets a footer position, whether or not a callback was given: five
     * results give six positions.
     */
    @Override
    public int getItemCount() {
        return results == null || results.isEmpty() ? 0 : results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position gets TYPE_LOADING. onCreateViewHolder treats every non-normal type as
        // the footer.
        return position + 1 == getItemCount() ? TYPE_LOADING : TYPE_NORMAL;
    }

    public NewsItem getItem(int position) {
        return results.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchHolder) {
            SearchHolder holder = (SearchHolder) viewHolder;
            // Guards getItem against the footer position.
            if (results != null && !results.isEmpty() && i < results.size()) {
                holder.bind(getItem(i), i);
            }

        } else if (viewHolder instanceof LoadMoreDarkHolder) {
            LoadMoreDarkHolder loadMoreHolder = (LoadMoreDarkHolder) viewHolder;
            // Each bind of the footer while more can load calls onLoadMore again.
            if (callback.canLoadMore()) {
                loadMoreHolder.showLoading();
                callback.onLoadMore();
            } else {
                loadMoreHolder.showNoMore();
            }
        }
    }

    /**
     * Only TYPE_NORMAL gets a result row; every other type gets the dark footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_NORMAL) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_result, viewGroup, false);
            holder = new SearchHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_more_dark, viewGroup, false);
            holder = new LoadMoreDarkHolder(view);
        }
        return holder;
    }


    class SearchHolder extends RecyclerView.ViewHolder {

        AQuery views;
        View itemView;
        NewsItem item;

        public SearchHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            views = new AQuery(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening is left to Navigator.openItem with the item bound last, since the
                    // holder is recycled.
                    Navigator.openItem(view.getContext(), item);
                }
            });
        }

        /**
         * The replace is literal and case-sensitive and covers every occurrence, e.g. keyword
         * "app" in "app and apple" wraps both "app" substrings in the font tag before
         * Html.fromHtml renders them. The index argument is not read.
         */
        public void bind(NewsItem item, int index) {
            this.item = item;
            String title = item.getTitle();
            // highlight the search keyword in the title
            if (!TextUtils.isEmpty(title) && title.contains(keyword)) {
                String replace = "<font color=\"#2bacfe\">" + keyword + "</font>";
                title = title.replace(keyword, replace);
            }

            views.id(R.id.tv_item_title).text(Html.fromHtml(title));
            // The add time must match "yyyy-MM-dd HH:mm:ss". A value in another form, such as a
            // date without a time, is printed as an exception; the date view is emptied first, so
            // it then shows no date rather than its previous text.
            views.id(R.id.tv_item_date).text("");
            try {
                if (!TextUtils.isEmpty(item.getAddTime())) {
                    Date date = DateFormatUtils.parseDateWithPattern(item.getAddTime(), "yyyy-MM-dd HH:mm:ss");
                    views.id(R.id.tv_item_date).text(DateFormatUtils.formatFeedTime(date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class LoadMoreDarkHolder extends RecyclerView.ViewHolder {

        View rootView;

        public LoadMoreDarkHolder(View view) {
            super(view);
            this.rootView = view;
        }

        /**
         * Same states as NewsAdapter2's footer on the dark layout: progress hidden with the
         * no-more text.
         */
        public void showNoMore() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = rootView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.GONE);
            tvLoad.setText("没有更多了");
        }

        /**
         * Progress visible with the loading text.
         */
        public void showLoading() {
            TextView tvLoad = (TextView) rootView.findViewById(R.id.tv_item_loadingmore);
            View progressBar = rootView.findViewById(R.id.progress_item_loadingmore);
            progressBar.setVisibility(View.VISIBLE);
            tvLoad.setText("加载中,请稍候...");
        }

    }
}
