/*
 * Binds news items into RecyclerView cells that all share view type 0. topicMode chooses the cell
 * layout in onCreateViewHolder. In bind, it also selects digest instead of description and hides
 * the source logo and read count. Because the layout is fixed when a holder is created, holders
 * that already exist keep their old layout after setTopicMode, while bind follows the new mode. A
 * tap on a cell hands its current item to Navigator.openItem.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.CountFormatter;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    boolean horizontal = false;
    List<NewsItem> newsList;
    boolean topicMode = false;

    private static final String TAG = NewsAdapter.class.getSimpleName();

    public NewsAdapter(List<NewsItem> newsList, boolean horizontal) {
        this.newsList = newsList;
        this.horizontal = horizontal;
    }

    /**
     * Changes only holders created and cells bound after this call; call notifyDataSetChanged or
     * rebuild the list to apply it everywhere.
     */
    public void setTopicMode(boolean topicMode) {
        this.topicMode = topicMode;
    }

    @Override
    public int getItemCount() {
        return newsList == null || newsList.isEmpty() ? 0 : newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single type, the RecyclerView can reuse any holder for any position.
        return 0;
    }

    public NewsItem getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            if (newsList != null && !newsList.isEmpty() && position < newsList.size()) {
                newsHolder.bind(this.getItem(position), position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Topic mode inflates the home topic cell, and every other case inflates the horizontal
        // cell.
        View view = LayoutInflater.from(parent.getContext()).inflate(topicMode ? R.layout.item_home_topic_cell : R.layout.item_horizontal_cell, parent, false);
        return new NewsViewHolder(view);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AQuery viewHelper;
        NewsItem news;

        public NewsViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewHelper = new AQuery(itemView);
            // The listener reads the news field that bind replaces, so a recycled cell opens its
            // current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openItem(v.getContext(), news);
                }
            });
        }

        public void bind(NewsItem news, final int position) {
            this.news = news;
            viewHelper.id(R.id.tv_cell_title).text(news.getTitle());
            // Topic cells show the digest; other cells show the description.
            viewHelper.id(R.id.tv_cell_digest).text(topicMode ? news.getDigest() : news.getDescription());
            // An empty thumb clears whatever image a recycled cell already showed.
            if (!TextUtils.isEmpty(news.getThumb())) {
                ((SimpleDraweeView) viewHelper.id(R.id.image_cell_thumb).getView())
                        .setImageURI(Uri.parse(news.getThumb()));
            } else {
                ((SimpleDraweeView) viewHelper.id(R.id.image_cell_thumb).getView()).setImageURI((Uri) null);
            }
            if (topicMode) {
                // invisible() hides the logo but keeps its space, so the cell's layout does not
                // shift.
                viewHelper.id(R.id.image_cell_source_logo).invisible();
            } else {
                if (!TextUtils.isEmpty(news.getSourceLogo())) {
                    ((SimpleDraweeView) viewHelper.id(R.id.image_cell_source_logo).getView())
                            .setImageURI(Uri.parse(news.getSourceLogo()));
                } else {
                    // With no logo URL, a bundled default source icon is shown instead.
                    viewHelper.id(R.id.image_cell_source_logo).image(R.drawable.ic_default_source);
                }
                // The count is first shortened by CountFormatter and then put into the
                // fmt_read_count pattern using Locale.CHINA.
                viewHelper.id(R.id.tv_item_read_count).text(String.format(Locale.CHINA, viewHelper.getContext().getString(R.string.fmt_read_count), CountFormatter.formatCount(news.getReadCount())));
            }
            // addTime is shown when set, else getDate(); with neither, the date view is hidden.
            String dateString = TextUtils.isEmpty(news.getAddTime()) ? news.getDate() : news.getAddTime();
            // visible() in the else branch is needed because a previous bind of this recycled cell
            // may have hidden the date.
            if (TextUtils.isEmpty(dateString)) {
                viewHelper.id(R.id.tv_item_date).invisible();
            } else {
                viewHelper
                        .id(R.id.tv_item_date)
                        .text(DateFormatUtils.formatFeedTime(DateFormatUtils.parseDateTime(dateString)))
                        .visible();
            }

        }
    }


}
