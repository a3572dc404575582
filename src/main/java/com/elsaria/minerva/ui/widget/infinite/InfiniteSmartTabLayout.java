/*
 * Tab strip that understands InfiniteViewPager. For an infinite pager it has the adapter report
 * only its real item count while the base class builds tabs, so there is one tab per item. It then
 * replaces each tab's click action with a jump to the nearest page of that item. A null pager,
 * another pager class or another adapter gets the base behaviour unchanged.
 */
package com.elsaria.minerva.ui.widget.infinite;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * SmartTabLayout for an InfiniteViewPager: one tab per real item, not per repeated page, and a tab
 * click moves the pager to the nearest page of that item. Other pagers get the plain behaviour.
 */
public class InfiniteSmartTabLayout extends SmartTabLayout {

    public InfiniteSmartTabLayout(Context context) {
        super(context);
    }

    public InfiniteSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // A null pager gives a null adapter and also fails the instanceof test, so it goes to the
        // base class too.
        if (!(viewPager instanceof InfiniteViewPager) || !(adapter instanceof InfinitePagerAdapter)) {
            super.setViewPager(viewPager);
            return;
        }
        final InfiniteViewPager pager = (InfiniteViewPager) viewPager;
        InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) adapter;
        // While this flag is set, getCount returns getItemCount instead of getItemCount * LOOPS.
        // The finally block clears it even if the base call throws, so the pager again sees all
        // repeated pages.
        infiniteAdapter.realCountOnly = true;
        try {
            super.setViewPager(pager);
        } finally {
            infiniteAdapter.realCountOnly = false;
        }
        for (int i = 0; i < infiniteAdapter.getItemCount(); i++) {
            final int position = i;
            View tab = getTabAt(i);
            // Only tabs that already have a click listener from the base class get the new one.
            // Example: with 3 items on page 3001 (item 1), a click on tab 2 moves to page 3001 + 2
            // - 1 = 3002.
            if (tab != null && tab.hasOnClickListeners()) {
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentRealItem(position, true);
                    }
                });
            }
        }
    }
}
