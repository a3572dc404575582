package com.elsaria.minerva.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.elsaria.minerva.utils.DensityUtils;

/**
 * ViewPager that shows the edges of the pages beside the current one. Pages are as wide as the
 * pager less its side padding, and are drawn into the padding too. Without side padding from the
 * layout, 40 dp is used on each side.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        this(context, null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = DensityUtils.dipToPx(context, 40);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }
}
