/*
 * Hides the floating action button while the nested content is scrolled one way and shows it again
 * when scrolled back, acting only on vertical nested scrolls reported by the enclosing
 * CoordinatorLayout.
 */
package com.elsaria.minerva.ui.listeners;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可监听列表控件的滚动，从而控制 FloatingActionButton 的隐藏（消失）与显示。
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * This two-argument constructor is the form CoordinatorLayout uses to create a behavior named
     * in a layout attribute by reflection. The context and attrs are not used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The visibility checks keep the button from being hidden again on every scroll event
        // while it is already gone, or shown again while it is already visible.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {//下滑
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {//上滑
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // The value must equal the vertical flag exactly, so a scroll that reports both axes
        // together gets false and no onNestedScroll calls follow.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

}
