/*
 * Supplies the tag-cloud widget with one centred TextView per tag string and reports taps on them
 * to a TagClickListener.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.widget.tagcloud.TagsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends TagsAdapter {

    /**
     * The constructor copies the given tags into this list, so later changes to the caller's list
     * do not reach the cloud.
     */
    private List<String> tags = new ArrayList<String>();
    TagClickListener listener;

    public TagAdapter(List<String> tags, TagClickListener l) {
        this.listener = l;
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    /**
     * Builds a fresh TextView on every call; the tag is captured as final, so each click reports
     * the tag of its own position.
     */
    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        final String tag = tags.get(position);
        TextView tv = new TextView(context);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Click", ">>>" + tag + " clicked.");
                listener.onTagClick(tag);
            }
        });
        tv.setTextColor(context.getResources().getColor(R.color.tag_cloud_text));
        return tv;
    }

    /**
     * Nothing is updated after a view is created.
     */
    @Override
    public void updateView(View view, int position) {
    }


    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    /**
     * Weights cycle through 0 to 6 by position regardless of the tag text, e.g. position 9 gets 2.
     */
    @Override
    public int getWeight(int position) {
        return position % 7;
    }
}
