/*
 * Static helpers that split a timestamp string at character 10, test whether a millisecond time
 * lies ahead, and format epoch milliseconds as yyyy-MM-dd in the default time zone.
 */
package com.calvemex.community.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeManagement {
    public static String exchangeStringDate(String ts) throws ParseException {
        // Null and strings of 10 characters or fewer give null; longer strings keep the first 10,
        // the yyyy-MM-dd part of a yyyy-MM-dd HH:mm value.
        return (ts != null && ts.length() > 10) ? ts.substring(0, 10) : null;
    }

    public static String exchangeStringTime(String ts) throws ParseException {
        // Keeps everything from index 10, so a yyyy-MM-dd HH:mm value gives the time with its
        // leading space.
        return (ts != null && ts.length() > 10) ? ts.substring(10, ts.length())
                : null;
    }
    public static boolean checkTime(long mills) {
        long nowDate = System.currentTimeMillis();
        return mills >= nowDate;
    }

    public static String changeTime(long time) throws ParseException {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(time);
            String timeDate = simpleDateFormat.format(date);
        return timeDate;
    }
}
