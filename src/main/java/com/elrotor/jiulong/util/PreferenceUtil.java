/*
 * Single shared wrapper, one per process, over the private SharedPreferences file "jiulongpo".
 * Each getter reads from it, and each save commits.
 */
package com.elrotor.jiulong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装，全应用一个文件
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private SharedPreferences sp;

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil();
		}
		// Reassigned on every call from the application context, so no Activity is held. The name
		// and mode are the same every time.
		instance.sp = context.getApplicationContext().getSharedPreferences("jiulongpo", Context.MODE_PRIVATE);
		return instance;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		sp.edit().putString(key, value).commit();
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
