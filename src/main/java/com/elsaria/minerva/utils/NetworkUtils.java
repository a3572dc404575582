/*
 * Maps the active network's state to one of three int codes. It works either statically with any
 * Context or through a lazily made singleton that holds the application context, and the nested
 * interface is for listeners to such changes.
 */
package com.elsaria.minerva.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型：0 无网络，1 Wifi（与 ConnectivityManager.TYPE_WIFI 相同），5 其他（移动网络等）。
 * IO 的缓存拦截器按这三个值决定只读缓存还是联网。
 */
public class NetworkUtils {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_OTHER = 5;

	private static NetworkUtils instance;
	private final Context context;

	private NetworkUtils(Context context) {
		// The application context outlives any Activity passed in, so the static singleton holds
		// no screen.
		this.context = context.getApplicationContext();
	}

	public static NetworkUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkUtils(context);
		}
		return instance;
	}

	public int getNetworkType() {
		return getNetworkType(context);
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No ConnectivityManager, no active network, or one not yet connected all count as
		// NETWORK_NONE.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, such as mobile, gives 5.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_OTHER;
	}

	/**
	 * 网络状态变化的监听
	 */
	public interface NetworkListener {
		void onNetworkChanged(int newNetworkType);

		void onNetworkConnected();
	}
}
