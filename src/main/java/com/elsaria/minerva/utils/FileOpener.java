/*
 * Saves images from links into the app's external image folder with AQuery, then tells the user
 * where the file went or that the network failed. It also hands file links to other apps by MIME
 * type. getInstance makes one instance on first use and returns that one afterwards; it holds no
 * state.
 */
package com.elsaria.minerva.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.ui.Navigator;

import java.io.File;

/**
 * 下载图片到本地图片目录，以及用系统中的应用打开文件链接。
 */
public class FileOpener {
	private static final String TAG = FileOpener.class.getSimpleName();
	private static FileOpener instance;

	public static FileOpener getInstance() {
		if (instance == null) {
			instance = new FileOpener();
		}
		return instance;
	}

	/**
	 * 下载 url 到外部存储的 AppConstants.IMAGE_DIR 目录（文件名取链接的最后一段），完成后提示保存位置
	 */
	public void download(final Context context, String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// A link with no last path segment gets a name from the current time in ms plus .jpg.
		if (TextUtils.isEmpty(name)) name = System.currentTimeMillis() + ".jpg";
		File target = new File(AppPreferences.getExternalDir(AppConstants.IMAGE_DIR), name);
		new AQuery(context).download(url, target, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				// A null file means the download failed.
				if (file != null) {
					Navigator.showToastText(context, "文件保存在：" + file.getAbsolutePath());
				} else {
					Logger.error(TAG, "download " + url + ": " + status.getCode() + " " + status.getMessage());
					Navigator.showToast(context, R.string.tip_network_error);
				}
			}
		});
	}

	/**
	 * 保存当前图片，同 download
	 */
	public void open(Context context, String url) {
		download(context, url);
	}

	/**
	 * 按链接的扩展名取 MIME 类型，交给能打开它的应用
	 */
	public void openFile(Activity activity, String url) {
		// For a link ending in a.pdf the extension is pdf and the type application/pdf; an unknown
		// extension gives null, and the intent then carries only the link.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (type != null) {
			intent.setDataAndType(Uri.parse(url), type);
		} else {
			intent.setData(Uri.parse(url));
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error(TAG, "no app to open " + url);
		}
	}
}
