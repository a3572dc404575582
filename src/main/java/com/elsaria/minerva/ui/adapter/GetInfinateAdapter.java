/*
 * Feeds an infinite pager with image-only pages, one per Item. Page views are reused through a
 * ThumbHolder kept in the tag. Each call loads the item's thumbnail, or clears it, and attaches a
 * click listener that hands the whole item to the navigator to open.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.widget.infinite.InfinitePagerAdapter;

import java.util.List;

public class GetInfinateAdapter extends InfinitePagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<Item> items;

    public GetInfinateAdapter(Context context, List<Item> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE means a data change drops and recreates all pages instead of
        // keeping pages bound to old items.
        return POSITION_NONE;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ThumbHolder holder;

        if (view != null) {
            // A reused page must have been built by this method, since its tag is cast to
            // ThumbHolder.
            holder = (ThumbHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_infinite_viewpager, viewGroup, false);
            holder = new ThumbHolder();
            holder.thumb = (SimpleDraweeView) view.findViewById(R.id.image_cell_thumb);

            view.setTag(holder);
        }
        // The position must lie within 0 to getItemCount() - 1.
        final Item item = items.get(position);
        // A null or empty thumb URL clears the image rather than parsing an empty Uri.
        if (!TextUtils.isEmpty(item.getThumb())) {
            Uri uri = Uri.parse(item.getThumb());
            holder.thumb.setImageURI(uri);
        } else {
            holder.thumb.setImageURI((Uri) null);
        }

        // Replaced on each call so a reused page opens its current item rather than the one it
        // first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openItem(view.getContext(), item);
            }
        });
        return view;
    }

    class ThumbHolder {
        SimpleDraweeView thumb;
    }

}
