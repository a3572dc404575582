/*
 * Converts between dp, sp and pixels using the display metrics of the given context's resources;
 * the class holds only static helpers.
 */
package com.elsaria.minerva.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 常用单位转换的辅助类
 */
public class DensityUtils {
	/**
	 * Throwing, rather than only being private, also stops creation through reflection.
	 */
	private DensityUtils() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * dp转px
	 */
	public static int dipToPx(Context context, float dipValue) {
		// applyDimension multiplies by density and the cast truncates, so 3dp at density 1.5 gives
		// 4.5 and then 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * sp转px
	 */
	public static int spToPx(Context context, float spValue) {
		// scaledDensity also includes the user's font size setting, so the result follows it as
		// well as the screen density.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * px转dp
	 */
	public static float pxToDip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The result is not rounded, so a pixel count may map to fractional dp.
		return pxValue / scale;
	}

	/**
	 * px转sp
	 */
	public static float pxToSp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return pxValue / fontScale;
	}
}
