package com.elsaria.minerva.ui.widget.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks pages as they move away from the centre of a padded pager: the centred page is full
 * size, its neighbours MIN_SCALE of it. The position is taken relative to the pager's left padding,
 * so the centred page of a MultiViewPager counts as 0.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (page.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) page.getParent();
            int pageWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            if (pageWidth > 0) {
                position -= (float) pager.getPaddingLeft() / pageWidth;
            }
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
