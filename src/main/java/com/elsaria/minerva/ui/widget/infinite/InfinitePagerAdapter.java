package com.elsaria.minerva.ui.widget.infinite;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * Pager adapter that repeats its items LOOPS times, so an InfiniteViewPager started in the middle
 * can be swiped either way without reaching an end. Page p shows item p % getItemCount(): with 3
 * items, pages 0, 1, 2, 3, 4 show items 0, 1, 2, 0, 1. Views of destroyed pages are handed back
 * to getView as convertView.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    static final int LOOPS = 1000;

    /**
     * Set by InfiniteSmartTabLayout while it builds one tab per real item.
     */
    boolean realCountOnly = false;

    private final LinkedList<View> recycledViews = new LinkedList<>();

    /**
     * The number of real items.
     */
    public abstract int getItemCount();

    /**
     * The view of the real item at position, reusing convertView when it is not null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        return realCountOnly ? getItemCount() : getItemCount() * LOOPS;
    }

    /**
     * The real item shown on a page.
     */
    public int getRealPosition(int position) {
        int count = getItemCount();
        return count == 0 ? position : position % count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(getRealPosition(position), recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
