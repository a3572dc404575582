package com.elsaria.minerva.ui.widget.tagcloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the tags of a TagCloudView: one view per tag, and a weight from 0 up that sets how
 * large the tag is drawn.
 */
public abstract class TagsAdapter {

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract Object getItem(int position);

    public abstract int getWeight(int position);

    /**
     * Called after the cloud has sized the view of a tag, for the adapter to adjust it further.
     */
    public abstract void updateView(View view, int position);
}
