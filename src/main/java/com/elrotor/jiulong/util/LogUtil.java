package com.elrotor.jiulong.util;

import android.util.Log;

/**
 * 调试日志，DEBUG为false时不输出
 */
public class LogUtil {
	public static boolean DEBUG = true;
	private static final String TAG = "jiulongpo";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}
}
