/*
 * Formats epoch milliseconds as year-month-day hour:minute in the default time zone, e.g. 0 gives
 * 1970-01-01 00:00 under UTC.
 */
package com.chat.ourtownchat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 时间格式 */
public class DateUtil {

	/** 毫秒时间 -> "yyyy-MM-dd HH:mm" */
	public static String getShortNormalTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
}
