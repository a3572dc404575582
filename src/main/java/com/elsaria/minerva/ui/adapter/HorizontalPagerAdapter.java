/*
 * Supplies a ViewPager with news pages that show a title and thumbnail. Each page is inflated
 * fresh in instantiateItem, bound, added to the container and returned as its own key; destroyItem
 * removes it again, and isViewFromObject matches a page to its key by equality. No page views are
 * reused.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.ui.Navigator;

import java.util.List;

public class HorizontalPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<NewsItem> items;

    public HorizontalPagerAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged destroys and re-instantiates
        // them from the current list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = inflater.inflate(R.layout.item_infinite_viewpager, viewGroup, false);
        // A failing bind is only printed; the page is still added, possibly with partial content,
        // so paging keeps working.
        try {
            bindItem(view, items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewGroup.addView(view);
        return view;
    }


    private void bindItem(View view, final NewsItem item) {
        TextView title = (TextView) view.findViewById(R.id.tv_cell_title);
        title.setText(item.getTitle());
        SimpleDraweeView thumb = (SimpleDraweeView) view.findViewById(R.id.image_cell_thumb);
        // No clearing branch is needed here, because each page is newly inflated and starts
        // without an image.
        if (!TextUtils.isEmpty(item.getThumb())) {
            thumb.setImageURI(Uri.parse(item.getThumb()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openItem(view.getContext(), item);
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the view itself.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
}
