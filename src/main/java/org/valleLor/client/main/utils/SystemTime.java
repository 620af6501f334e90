/*
 * Produces the current time as text and turns second-precision server timestamps into the
 * minute-precision display form. Every call builds its own SimpleDateFormat, so no formatter
 * instance is shared between threads.
 */
package org.valleLor.client.main.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SystemTime {
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm";

	/** 当前时间，精确到秒 */
	public static String geTime() {
		return new SimpleDateFormat(SERVER_FORMAT).format(new Date());
	}

	/** 当前时间，精确到分 */
	public static String geTimeNoS() {
		return new SimpleDateFormat(DISPLAY_FORMAT).format(new Date());
	}

	/**
	 * 按给定格式解析时间，无法解析时返回 null
	 */
	public static Date parse(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 服务器时间的显示形式，无法解析时原样返回
	 */
	public static String parse(String time) {
		Date date = parse(time, SERVER_FORMAT);
		// Null input comes back as null, because parse(time, pattern) returns null for it.
		return date == null ? time : formatDate(date);
	}

	public static String formatDate(Date date) {
		// A null date gives an empty string rather than an exception.
		return date == null ? "" : new SimpleDateFormat(DISPLAY_FORMAT).format(date);
	}
}
