/*
 * A GridView that replaces its height measure spec so it reports the full height of every row
 * instead of the height its parent offers.
 */
package com.elsaria.minerva.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits hold the
	 * mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		// 让 GridView 在 ScrollView 等容器中完整展开
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
	}
}
