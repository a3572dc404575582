/*
 * Lists categories in a RecyclerView, each row with a title and thumbnail; tapping a row opens the
 * detail screen of the category it last bound. The adapter holds the caller's list by reference,
 * so clear() empties that same list and refreshes the view. Only one view type is used, so every
 * holder is a CategoryViewHolder.
 */
package com.elsaria.minerva.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.entity.Category;
import com.elsaria.minerva.ui.Navigator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CATEGORY = 1;

    Activity activity;
    LoadMoreListener listener;

    List<Category> categories;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories != null && !categories.isEmpty() ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CATEGORY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because onCreateViewHolder only ever returns a
        // CategoryViewHolder.
        CategoryViewHolder h = (CategoryViewHolder) holder;
        // A position outside the current list is skipped and the row keeps its old content.
        if (categories != null && !categories.isEmpty() && position < categories.size()) {
            h.bind(getItem(position), position);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Empties the list object passed to the constructor, which the caller also holds, then redraws
     * with zero rows; with a null list it only redraws.
     */
    public void clear() {
        if (categories != null)
            categories.clear();
        notifyDataSetChanged();
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        AQuery binder;
        Category category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.binder = new AQuery(itemView);
            // No id has been selected on the binder yet, so the listener lands on the row's root
            // view.
            binder.clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the category from the latest bind, read when the tap happens.
                    Navigator.startCategoryDetail(view.getContext(), category);
                }
            });
        }

        public void bind(Category category, int position) {
            this.category = category;
            binder.id(R.id.tv_item_title).text(category.getName());

            SimpleDraweeView thumb = (SimpleDraweeView) binder.id(R.id.image_item_thumb).getView();
            // Clearing on an empty thumb stops a recycled row from showing the previous category's
            // image.
            if (!TextUtils.isEmpty(category.getThumb())) {
                thumb.setImageURI(Uri.parse(category.getThumb()));
            } else {
                thumb.setImageURI((Uri) null);
            }
        }
    }
}
