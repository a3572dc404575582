/*
 * Builds one child view per adapter tag and arranges them like wrapped text. setAdapter replaces
 * all children, setting the text size of text tags from their weight before the adapter's
 * updateView runs. onMeasure sums the row heights for the width it is given. onLayout splits the
 * children into the same rows, centring each row horizontally and each child vertically within its
 * row; neighbouring tags and rows are 8 dp apart.
 */
package com.elsaria.minerva.ui.widget.tagcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaria.minerva.utils.DensityUtils;

/**
 * Lays its adapter's tags out in centred rows, wrapping to a new row when one is full. A text tag
 * is sized by its weight: 13 sp at weight 0, 2 sp more for each step. Clicks go to the tag views
 * themselves, so whatever listener the adapter set on them hears them.
 */
public class TagCloudView extends ViewGroup {

    private static final int MIN_TEXT_SIZE_SP = 13;
    private static final int TEXT_SIZE_STEP_SP = 2;

    private final int spacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtils.dipToPx(context, 8);
    }

    public void setAdapter(TagsAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(getContext(), i, this);
            // Weight 3 gives 13 + 2 × 3 = 19 sp; views that are not TextViews keep their own size.
            if (tag instanceof TextView) {
                ((TextView) tag).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        MIN_TEXT_SIZE_SP + TEXT_SIZE_STEP_SP * adapter.getWeight(i));
            }
            adapter.updateView(tag, i);
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is used whatever its mode; under UNSPECIFIED it can be 0, and then each
        // tag gets a row of its own.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        int rowWidth = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A row breaks only if it already holds a tag, so an overlong tag still gets a row.
            // With 300 px free, spacing 16 and a row at 200, a 90 px tag needs 306 and wraps.
            if (rowWidth > 0 && rowWidth + spacing + child.getMeasuredWidth() > available) {
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        // Under AT_MOST the summed height is kept if it fits; under EXACTLY the given height wins.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        while (start < getChildCount()) {
            // The row takes children while they fit; the first one always goes in.
            int end = start, rowWidth = 0, rowHeight = 0;
            while (end < getChildCount()) {
                View child = getChildAt(end);
                int extra = (rowWidth > 0 ? spacing : 0) + child.getMeasuredWidth();
                // Same test as onMeasure, so layout yields the rows that were measured.
                if (rowWidth > 0 && rowWidth + extra > available) {
                    break;
                }
                rowWidth += extra;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                end++;
            }
            // Half the leftover width goes on the left; a row wider than the space starts at the
            // left padding.
            int left = getPaddingLeft() + Math.max(0, (available - rowWidth) / 2);
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                // Shorter tags are centred within the row's height.
                int childTop = top + (rowHeight - child.getMeasuredHeight()) / 2;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + spacing;
            }
            top += rowHeight + spacing;
            start = end;
        }
    }
}
