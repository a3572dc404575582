/*
 * Reads a whole asset file into memory as UTF-8 text, logging and returning an empty string when
 * it can't be opened or read.
 */
package com.elsaria.minerva.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的文本文件（UTF-8）。
 */
public class AssetUtil {
	private static final String TAG = AssetUtil.class.getSimpleName();

	private AssetUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * @return 文件的全部文本；文件不存在或读取失败时返回空字符串
	 */
	public static String readAsset(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding once at the end keeps a multibyte character split across two reads intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.error(TAG, "readAsset " + path + ": " + e.getMessage());
			return "";
		} finally {
			// A failure to close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Gives the same result as readAsset.
	 */
	public static String readAssetText(Context context, String path) {
		return readAsset(context, path);
	}
}
