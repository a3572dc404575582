package com.elsaria.minerva.utils;

import android.content.Context;

/**
 * 资源工具
 */
public class ResourceUtils {
	private ResourceUtils() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 应用内资源的 URI（res://包名/资源id），可交给 Fresco 显示，例如 res://com.elsaria.minerva/2130837504
	 */
	public static String getResourceUri(Context context, int resId) {
		return "res://" + context.getPackageName() + "/" + resId;
	}
}
