/*
 * String checks that also treat the text "null" as empty, plus launching email and SMS composers.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、""和JSON空值"null"都算空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0 || "null".equals(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String[] split(String s, String regex) {
		// regex is a regular expression, so characters such as "." or "|" must be escaped.
		return s.split(regex);
	}

	/**
	 * 打开邮件编辑
	 */
	public static void sendEmail(Activity activity, String subject, String body) {
		// A bare mailto: leaves the recipient empty and targets apps that handle email.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	/**
	 * 打开短信编辑
	 */
	public static void sendMSG(Activity activity, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		// "sms_body" is the extra that messaging apps read for the prefilled text.
		intent.putExtra("sms_body", body);
		activity.startActivity(intent);
	}
}
