/*
 * Process-wide singleton that keeps open activities on a stack so they can be closed one at a
 * time, or all except the newest.
 */
package com.elrotor.jiulong.core;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的Activity栈
 */
public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Creates the single instance on first use; synchronized so that concurrent first calls get
	 * the same object.
	 */
	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 关闭并移出栈，不在栈中的也关闭
	 */
	public void exitActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 关闭除当前(栈顶)以外的所有Activity
	 */
	public void exitAllActivityExceptOne() {
		// Removes from index 0, the oldest push, so the most recently added activity stays. With
		// zero or one entry nothing happens.
		while (activityStack.size() > 1) {
			activityStack.remove(0).finish();
		}
	}
}
