/*
 * Holds app-wide request values and prompt texts as statics, plus helpers to open the login screen
 * and to reset a password field's typeface.
 */
package com.elrotor.jiulongpo.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.EditText;

import com.elrotor.jiulongpo.activity.firstpage.LoginActivity;

/**
 * 接口的公共参数和提示
 */
public class Configs {
	/** 每个请求都带的应用标识 */
	public static String appId = "jiulongpo";
	/** 定位得到的地点和经纬度，未定位时为空 */
	public static String place = "";
	/**
	 * lng and lat are plain mutable statics, so any code that sets them changes what every later
	 * reader sees.
	 */
	public static String lng = "";
	public static String lat = "";

	public static final String INTENT_ERROR = "网络连接失败，请检查网络";
	/** 服务器要求重新登录时返回的code */
	public static final int WANT_LOGIN_CODE = 2;

	/** 打开登录界面 */
	public static void gotoLogin(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 密码框沿用普通字体（密码输入默认是等宽字体）
	 */
	public static void setFontType(Activity activity, EditText editText) {
		editText.setTypeface(Typeface.DEFAULT);
	}
}
