/*
 * Info-level logging, tagged "jiulongpo" unless a tag is passed.
 */
package com.elrotor.jiulong.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {
	private static final String TAG = "jiulongpo";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
