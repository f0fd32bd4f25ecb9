// Stand-in for Umeng analytics (a tracking service that can't be had here): the lifecycle hooks do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
