/*
 * Totals and deletes file trees by recursion, and writes text or a PNG image to disk, logging I/O
 * failures instead of throwing them.
 */
package com.elsaria.minerva.utils;

import android.graphics.Bitmap;

import com.elsaria.minerva.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存目录大小的计算，以及文件的保存和删除。
 */
public class CacheSizeCalculator {
	private static final String TAG = CacheSizeCalculator.class.getSimpleName();

	private CacheSizeCalculator() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 目录内所有文件（含子目录）的字节数之和；传入文件时为文件大小，不存在时为 0
	 */
	public static long getFolderSize(File file) {
		// A directory's size is the sum over its children; one that can't be listed counts as 0.
		if (file == null || !file.exists()) return 0;
		if (file.isFile()) return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除文件；目录连同其中的内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) return;
		// Children are deleted first because a directory must be empty to be deleted; for a plain
		// file listFiles returns null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// A failed delete is only logged; the caller is not told.
		if (!file.delete()) Logger.warn(TAG, "delete failed: " + file);
	}

	/**
	 * 把文本写入应用缓存目录下的 fileName
	 */
	public static void saveToFile(String fileName, String content) {
		// An existing file of that name is overwritten.
		File file = new File(App.getInstance().getCacheDir(), fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			Logger.debug(TAG, "file:" + file.getAbsolutePath());
		} catch (IOException e) {
			Logger.error(TAG, "saveToFile " + file + ": " + e.getMessage());
		} finally {
			close(out);
		}
	}

	/**
	 * 把图片以 PNG 保存为 dirPath/fileName，保存成功后回调 onSaved
	 */
	public static void saveBitmap(Bitmap bitmap, String dirPath, String fileName, FileSaveCallback callback) {
		File dir = new File(dirPath);
		// If mkdirs fails, opening the file throws and is logged, and onSaved is not called.
		if (!dir.exists()) dir.mkdirs();
		File file = new File(dir, fileName);
		boolean saved = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.error(TAG, "saveBitmap " + file + ": " + e.getMessage());
		} finally {
			close(out);
		}
		// onSaved runs after the stream is closed, on the calling thread.
		if (saved && callback != null) callback.onSaved(file);
	}

	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	public interface FileSaveCallback {
		void onSaved(File file);
	}
}
