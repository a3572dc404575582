/*
 * Feeds an infinite pager with title-only pages for Item24 entries. getView reuses a passed-in
 * page when given, reading its TitleHolder from the tag; otherwise it inflates one and stores the
 * holder. It then sets the title and a click listener that opens the detail screen for that
 * entry's id.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.widget.infinite.InfinitePagerAdapter;

import java.util.List;

public class Get24InfinateAdapter extends InfinitePagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<Item24> items;

    public Get24InfinateAdapter(Context context, List<Item24> items) {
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
        // POSITION_NONE makes the pager treat every page as changed on a data refresh, so pages
        // are rebuilt from the current items.
        return POSITION_NONE;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TitleHolder holder;
        if (view != null) {
            holder = (TitleHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_home_24, viewGroup, false);
            holder = new TitleHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_item24_title);

            view.setTag(holder);
        }
        // The position must lie within 0 to getItemCount() - 1.
        final Item24 item = items.get(position);
        holder.title.setText(item.getTitle());

        // Set on every call, so a reused page opens the item it now shows, not the one it was
        // built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.startDetail24(view.getContext(), item.getId());
            }
        });

        return view;
    }

    class TitleHolder {
        TextView title;
    }

}
