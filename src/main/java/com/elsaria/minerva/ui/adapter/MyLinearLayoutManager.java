/*
 * Measures a RecyclerView from its items instead of from the space offered. onMeasure walks every
 * adapter position and has measureChild fetch, bind, measure and recycle a view for it, passing
 * sizes back through the shared measuredDimension array. Sizes along the orientation are summed,
 * while the cross-axis size is taken from the first item. An exact spec from the parent overrides
 * the computed value.
 */
package com.elsaria.minerva.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {

	/**
	 * Scratch output for measureChild, with width at index 0 and height at index 1, both including
	 * margins; overwritten for each child.
	 */
	private int[] measuredDimension = new int[2];

	public MyLinearLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	// Sums the children's sizes along the orientation so the list wraps its content
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
			int heightSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec);
		final int heightSize = View.MeasureSpec.getSize(heightSpec);

		int width = 0;
		int height = 0;
		for (int i = 0; i < getItemCount(); i++) {
			if (getOrientation() == HORIZONTAL) {
				measureChild(recycler, i,
						View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
						heightSpec, measuredDimension);
				width = width + measuredDimension[0];
				if (i == 0) {
					// The cross-axis size comes from item 0 only; e.g. horizontal items 40, 60 and
					// 50 wide with heights 30, 45 and 30 give width 150 and height 30.
					height = measuredDimension[1];
				}
			} else {
				measureChild(recycler, i, widthSpec,
						View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
						measuredDimension);
				height = height + measuredDimension[1];
				if (i == 0) {
					width = measuredDimension[0];
				}
			}

		}

		// Only EXACTLY changes the width; AT_MOST and UNSPECIFIED keep the summed value, even when
		// it exceeds widthSize.
		switch (widthMode) {
		case View.MeasureSpec.EXACTLY:
			width = widthSize;
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
		}

		switch (heightMode) {
		case View.MeasureSpec.EXACTLY:
			height = heightSize;
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
		}

		// With no items and no exact spec, both sizes are 0.
		setMeasuredDimension(width, height);
	}

	private void measureChild(RecyclerView.Recycler recycler, int position,
			int widthSpec, int heightSpec, int[] measuredDimension) {
		View view = recycler.getViewForPosition(position);
		recycler.bindViewToPosition(view, position);
		if (view == null) {
			return;
		}
		RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

		// The parent's padding is subtracted from the available size before the child's layout
		// params are applied.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()
				+ getPaddingRight(), p.width);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()
				+ getPaddingBottom(), p.height);
		view.measure(childWidthSpec, childHeightSpec);

		// Margins are added after measuring, e.g. a child 100 wide with 8 left and 8 right margin
		// counts as 116.
		measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
				+ p.rightMargin;
		measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
				+ p.topMargin;

		// Hands the view back to the recycler so the real layout pass can reuse it.
		recycler.recycleView(view);
	}
}
