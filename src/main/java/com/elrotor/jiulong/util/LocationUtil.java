/*
 * Looks up network connectivity and the device's ANDROID_ID.
 */
package com.elrotor.jiulong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络和设备信息
 */
public class LocationUtil {

	/**
	 * 无连接返回"NONE"，否则返回网络类型名(WIFI、MOBILE...)
	 */
	public static String checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// valueOf returns "null" if the type name is null.
		return String.valueOf(info.getTypeName());
	}

	/**
	 * 设备号(ANDROID_ID)
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes "", so callers always get a non-null string.
		return id == null ? "" : id;
	}
}
