/*
 * Static wrappers over android.util.Log; d and w just forward to debug and warn, so the
 * AppConstants.DEBUG check lives only in log and debug.
 */
package com.elsaria.minerva.utils;

import android.util.Log;

import com.elsaria.minerva.app.AppConstants;

/**
 * 日志输出。调试级别（log、d、debug）只在 AppConstants.DEBUG 时输出，info、warn、error 总是输出。
 */
public class Logger {
	/**
	 * Throwing here also stops creation through reflection, so the class stays a holder of static
	 * methods.
	 */
	private Logger() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void log(String tag, String msg) {
		if (AppConstants.DEBUG) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (AppConstants.DEBUG) Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		warn(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
