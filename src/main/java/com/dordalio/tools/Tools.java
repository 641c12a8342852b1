/*
 * Helpers for blank checks, mainland mobile-number matching, null-safe toString, and turning
 * seconds timestamps into China-locale text in three patterns.
 */
package com.dordalio.tools;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class Tools {

	/** 输入框内容去空格后是否为空 */
	public static boolean isNull(TextView view) {
		return isNull(view.getText().toString());
	}

	public static boolean isNull(String text) {
		// Whitespace-only text counts as empty, e.g. "  " returns true.
		return text == null || text.trim().length() == 0;
	}

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static String formatString(Object value) {
		return value == null ? "" : value.toString();
	}

	/** 秒级时间戳转 yyyy-MM-dd HH:mm */
	public static String TimeToStr(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 秒级时间戳转 MM-dd HH:mm */
	public static String TimeToStr2(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** 秒级时间戳转 HH:mm */
	public static String TimeToStr3(String time) {
		return format(time, "HH:mm");
	}

	/** 不是时间戳时返回空串 */
	private static String format(String time, String pattern) {
		try {
			// Seconds are multiplied by 1000 for Date and shown in the default time zone; a null
			// time throws NullPointerException from trim, which is not caught.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time.trim()) * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
