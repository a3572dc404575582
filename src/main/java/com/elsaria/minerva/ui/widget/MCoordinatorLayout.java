/*
 * Behaves as a plain CoordinatorLayout, except that every change to its own scroll offset prints
 * the height, the current scrollY and the new and old offsets to standard output.
 */
package com.elsaria.minerva.ui.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

public class MCoordinatorLayout extends CoordinatorLayout {
    public MCoordinatorLayout(Context context) {
        super(context);
    }

    public MCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs only when this layout's own scroll position changes, not when a child scrolls its
     * content internally. The super call keeps the base notification.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        /** t 是距上边的距离，l 是距左边的距离 */
         System.out.println("===>getHeight:"+getHeight()+"getScrollY():"+getScrollY()+",l:"+l+",t:"+t+",oldl:"+oldl+"oldt:"+oldt);
    }
}
