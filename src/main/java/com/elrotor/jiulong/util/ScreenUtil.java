/*
 * Reads the default display's pixel size and scales it against a 720x1280 design.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸；比例以720x1280的设计稿为准
 */
public class ScreenUtil {

	private static DisplayMetrics getMetrics(Activity activity) {
		// Each call fills a fresh object, so the values follow rotation.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	public static float getScreenWidthRatio(Activity activity) {
		// Example: a screen 1080 px wide gives 1.5.
		return getScreenWidth(activity) / 720f;
	}

	public static float getScreenHeightRatio(Activity activity) {
		return getScreenHeight(activity) / 1280f;
	}
}
