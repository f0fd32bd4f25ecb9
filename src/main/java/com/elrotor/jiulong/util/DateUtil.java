/*
 * Reformats server time strings. It tries each entry of PATTERNS in order and formats the first
 * successful parse with the requested output pattern. Input that none of them parse is returned
 * unchanged, and null stays null.
 */
package com.elrotor.jiulong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；服务器时间形如 yyyy-MM-dd HH:mm:ss，解析不了的原样返回
 */
public class DateUtil {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static String format(String time, String pattern) {
		if (time == null) {
			return null;
		}
		// The longest pattern comes first. A time without seconds fails the first pattern and
		// matches the second. A date-only string reaches the third, so hours come out as 00.
		// Because parse(String) reads only a prefix, input with extra trailing text still parses.
		for (String p : PATTERNS) {
			try {
				// Each call builds new formatters, so calls from different threads never share
				// one.
				Date date = new SimpleDateFormat(p, Locale.CHINA).parse(time);
				return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
			} catch (ParseException e) {
			}
		}
		return time;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getcurrentDay() {
		return new SimpleDateFormat(PATTERNS[0], Locale.CHINA).format(new Date());
	}

	/** 投票起止日期 */
	public static String getDate(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/** 小时 HH */
	public static String getDate4(String time) {
		// Date-only input yields "00".
		return format(time, "HH");
	}

	/** 评论、随手拍时间 */
	public static String getDate5(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** 天气发布日期 */
	public static String getDate6(String time) {
		return format(time, "MM月dd日");
	}

	/** 拍摄时间 */
	public static String getDate7(String time) {
		return format(time, PATTERNS[0]);
	}

	/** 活动起止日期 MM.dd */
	public static String getDate8(String time) {
		return format(time, "MM.dd");
	}

	/** 去掉秒 */
	public static String cutDate2(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	public static Date dateAdd(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Negative days subtract; Calendar carries any overflow into the month and year.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
