/*
 * Shows a list of news items in rows that all use one gallery layout; each row shows an
 * HTML-rendered title and a thumbnail, and a tap opens the item through Navigator. getItemViewType
 * marks every third position as TYPE_GALLERY. onCreateViewHolder ignores the type and
 * onBindViewHolder casts every holder to GalleryViewHolder, so both types look the same.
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

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_GALLERY = 1;

    private static final String TAG = GalleryAdapter.class.getSimpleName();
    List<NewsItem> newsList;

    public GalleryAdapter(List<NewsItem> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, with no extra rows; a null or empty list gives 0.
        return newsList == null || newsList.isEmpty() ? 0 : newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, positions 0, 3 and 6 give TYPE_GALLERY, and positions 4 and 5 give
        // TYPE_NORMAL.
        if (position % 3 == 0) {
            return TYPE_GALLERY;
        } else {
            return TYPE_NORMAL;
        }
    }

    public NewsItem getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder builds nothing but GalleryViewHolder.
            GalleryViewHolder trueViewHolder = (GalleryViewHolder) holder;
            if (newsList != null && !newsList.isEmpty() && position < newsList.size()) {
                trueViewHolder.bind(this.getItem(position), position);
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_news, parent, false);
        return new GalleryViewHolder(view);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AQuery viewHelper;
        NewsItem news;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewHelper = new AQuery(itemView);
            // The listener reads the news field that bind replaces, so a recycled row opens the
            // item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openItem(v.getContext(), news);
                }
            });
        }

        public void bind(NewsItem news, final int position) {
            this.news = news;
            String title = news.getTitle();
            viewHelper.id(R.id.tv_item_title).text(Html.fromHtml(title));
            String thumb = news.getThumb();
            SimpleDraweeView thumbView = (SimpleDraweeView) viewHelper.id(R.id.image_item_thumb).getView();
            // A null URI clears the image a recycled row showed for its previous item.
            if (TextUtils.isEmpty(thumb)) {
                thumbView.setImageURI((Uri) null);
            } else {
                thumbView.setImageURI( Uri.parse(thumb));
            }
        }
    }



}
