/*
 * Shows a plain list of news rows with a single view type, no footer and no paging. Each row is
 * inflated from item_top10 and filled by Top10ViewHolder.bind from the caller's list, which the
 * adapter reads directly. A click on a row opens, through Navigator.openItem, the item that was
 * last bound to that holder.
 */
package com.elsaria.minerva.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.Date;
import java.util.List;

public class Top10Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = Top10Adapter.class.getSimpleName();

    List<NewsItem> newsList;
    private static final int TYPE_ITEM = 0;

    public Top10Adapter(List<NewsItem> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, and a null or empty list gives zero rows.
        return newsList != null && !newsList.isEmpty() ? newsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public NewsItem getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder creating nothing but Top10ViewHolder.
        Top10ViewHolder ycjxHolder = (Top10ViewHolder) holder;
        if (newsList != null && !newsList.isEmpty() && position < newsList.size()) {
            NewsItem news = getItem(position);
            ycjxHolder.bind(news, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top10, parent, false);
        return new Top10ViewHolder(v);
    }

    /**
     * The click listener is set once in the constructor and reads the news field, which each bind
     * replaces.
     */
    class Top10ViewHolder extends RecyclerView.ViewHolder {

        NewsItem news;
        AQuery viewHelper;
        View itemView;

        public Top10ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.viewHelper = new AQuery(itemView);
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
            viewHelper.id(R.id.tv_cell_title).text(Html.fromHtml(title));
            // Without a time string the date is cleared, so a recycled row does not show an
            // earlier item's date.
            if (!TextUtils.isEmpty(news.getAddTime())) {
                Date time = DateFormatUtils.parseDateTime(news.getAddTime());
                viewHelper.id(R.id.tv_item_date).text(DateFormatUtils.formatRelativeDate(time));
            } else {
                viewHelper.id(R.id.tv_item_date).text("");
            }

            String thumb = news.getThumb();
            SimpleDraweeView sdvThumb = (SimpleDraweeView) viewHelper.id(R.id.image_cell_thumb).getView();
            // A missing thumbnail sets a null URI, which clears the image a recycled holder may
            // still show; the view itself stays visible.
            if (TextUtils.isEmpty(thumb)) {
                sdvThumb.setImageURI((Uri) null);
            } else {
                sdvThumb.setImageURI(Uri.parse(thumb));
            }
        }
    }


}
