/*
 * Shows short toasts from plain text or from a string resource id.
 */
package com.elrotor.jiulong.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MessageUtil {

	public static void alertMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId为字符串资源(也有以R.color命名的字符串)
	 */
	public static void alertMessage(Context context, int resId) {
		// The int overload loads the resource as text; an id that no resource matches throws
		// Resources.NotFoundException.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
