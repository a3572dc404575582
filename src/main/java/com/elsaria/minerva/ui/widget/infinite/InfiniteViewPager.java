package com.elsaria.minerva.ui.widget.infinite;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for an InfinitePagerAdapter. It keeps its page in the middle of the repeated pages, so
 * it wraps around the real items both ways, and it can turn to the next page on a timer. Outside
 * the pager, positions are real ones: getCurrentItem and the page change listeners get the real
 * item (with 3 items, page 3001 is item 1). setCurrentItem still takes pager pages.
 */
public class InfiniteViewPager extends ViewPager {

    private long autoScrollTime = 5000;
    private boolean autoScroll = false;
    /**
     * While set, getCurrentItem answers the pager page, for ViewPager's own scroll computations.
     */
    private boolean pageQuery = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recenter();
        }
    };

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                recenter();
                InfiniteViewPager.super.setCurrentItem(InfiniteViewPager.super.getCurrentItem() + 1, true);
            }
            removeCallbacks(this);
            postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        recenter();
    }

    @Override
    public int getCurrentItem() {
        return pageQuery ? super.getCurrentItem() : toReal(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Milliseconds between two automatic page turns.
     */
    public void setAutoScrollTime(long autoScrollTime) {
        this.autoScrollTime = autoScrollTime;
    }

    /**
     * Turns to the next page every autoScrollTime ms while there is more than one item. A touch
     * pauses the timer until the finger is lifted.
     */
    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(autoScrollTask);
        postDelayed(autoScrollTask, autoScrollTime);
    }

    /**
     * Moves the pager to the same real item in the middle of the pages when it is within one round
     * of either end.
     */
    private void recenter() {
        int count = getRealCount();
        if (count == 0) {
            return;
        }
        int page = super.getCurrentItem();
        int pages = getAdapter().getCount();
        if (page < count || page >= pages - count) {
            super.setCurrentItem(pages / 2 / count * count + page % count, false);
        }
    }

    int getRealCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getItemCount() : 0;
    }

    /**
     * Moves to the nearest page that shows the given real item.
     */
    void setCurrentRealItem(int item, boolean smoothScroll) {
        super.setCurrentItem(super.getCurrentItem() + item - getCurrentItem(), smoothScroll);
    }

    private int toReal(int position) {
        int count = getRealCount();
        return count == 0 ? position : position % count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        pageQuery = true;
        super.onSizeChanged(w, h, oldw, oldh);
        pageQuery = false;
    }

    @Override
    public void setPageMargin(int marginPixels) {
        pageQuery = true;
        super.setPageMargin(marginPixels);
        pageQuery = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(autoScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(autoScrollTask);
                postDelayed(autoScrollTask, autoScrollTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, autoScrollTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
