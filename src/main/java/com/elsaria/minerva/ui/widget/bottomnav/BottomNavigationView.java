/*
 * Horizontal bar of tabs built from BottomNavigationItems. addTab appends an item and a tab view
 * at the same index. Tab i is child i of this layout, with its icon as child 0 and its title as
 * child 1. updateTabs depends on that layout and repaints every tab from selectedPosition,
 * withText and coloredBackground. Each of these is called after any of them changes. A tab click
 * sets the selection, repaints, then tells the listener.
 */
package com.elsaria.minerva.ui.widget.bottomnav;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of equally wide tabs. The first tab starts selected; a click selects the tab (active icon
 * and the item's colour) and reports its position, counted from 0 in the order of addTab.
 */
public class BottomNavigationView extends LinearLayout {

    /**
     * Colour of the labels of unselected tabs when the background is not coloured.
     */
    private static final int TEXT_COLOR_NORMAL = Color.parseColor("#999999");

    private final List<BottomNavigationItem> items = new ArrayList<>();
    private OnBottomNavigationItemClickListener listener;
    private boolean withText = true;
    private boolean coloredBackground = true;
    /**
     * Starts at 0, so the first tab added shows as selected.
     */
    private int selectedPosition = 0;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setWithText(boolean withText) {
        this.withText = withText;
        updateTabs();
    }

    /**
     * When set, the bar takes the selected item's colour and the labels turn white.
     */
    public void setColoredBackground(boolean coloredBackground) {
        this.coloredBackground = coloredBackground;
        updateTabs();
    }

    public void addTab(BottomNavigationItem item) {
        // Taken before the add, so it equals both the item's index and the tab's child index.
        final int position = items.size();
        items.add(item);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // The icon gets its image in updateTabs, not here.
        tab.addView(new ImageView(getContext()));
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setText(item.getTitle());
        tab.addView(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the listener runs. A click on the tab that is
                // already selected still reports it.
                selectedPosition = position;
                updateTabs();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // Width 0 and weight 1 give each tab an equal share of the bar.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        // Repaints all tabs so the new one gets its icon and colours. With the first tab this also
        // paints the bar's colour.
        updateTabs();
    }

    public void setOnBottomNavigationItemClickListener(OnBottomNavigationItemClickListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < items.size(); i++) {
            BottomNavigationItem item = items.get(i);
            boolean selected = i == selectedPosition;
            // The cast relies on child i being the tab of item i. Any other child added to this
            // layout would break it.
            LinearLayout tab = (LinearLayout) getChildAt(i);
            tab.setSelected(selected);
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? item.getImageResourceActive() : item.getImageResource());
            TextView title = (TextView) tab.getChildAt(1);
            title.setVisibility(withText ? VISIBLE : GONE);
            if (coloredBackground) {
                // Unselected labels are white at alpha 0xb3, about 70% opacity.
                title.setTextColor(selected ? Color.WHITE : Color.argb(0xb3, 0xff, 0xff, 0xff));
            } else {
                title.setTextColor(selected ? item.getColor() : TEXT_COLOR_NORMAL);
            }
            if (selected && coloredBackground) {
                // Only the selected tab's colour reaches the bar.
                setBackgroundColor(item.getColor());
            }
        }
    }

    public interface OnBottomNavigationItemClickListener {
        void onItemClick(int position);
    }
}
