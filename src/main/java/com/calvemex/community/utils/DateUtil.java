/*
 * Date helpers built on SimpleDateFormat: compare_date decides whether an order time is still at
 * least 24 hours away, getOldTime shifts a timestamp back three days, and the rest format the
 * current clock or parse the compact yyyyMMddHHmmss form. Every method builds its own formatter on
 * each call, so no formatter state is shared between calls or threads.
 */
package com.calvemex.community.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 判断日期
 */
public class DateUtil {
    //判断当前时间跟24小时对比
    public static int compare_date(String ordertime) {
        // Returns 1 when now is no later than ordertime minus 24 hours, else 0; 0 is also the
        // result when ordertime fails to parse.
        int number = 0;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = df.parse(ordertime);
            // Formatting and then re-parsing now drops the seconds, so both sides are compared at
            // minute precision.
            String nowTime = df.format(new Date());
            // Example: an order 30 hours ahead gives a cutoff 6 hours ahead, so now is earlier and
            // the result is 1; an order 10 hours ahead gives a cutoff 14 hours ago and the result
            // is 0.
            String orderNextTime = orderNextTime(Calendar.getInstance(), date);
            Date dt2 = df.parse(nowTime);
            // The cutoff text carries seconds but is parsed with the minute pattern;
            // DateFormat.parse(String) stops where the pattern ends, so the seconds are ignored.
            Date dt3 = df.parse(orderNextTime);
            if (dt2.getTime() <= dt3.getTime()) {
                number = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return number;
    }

    private static String orderNextTime(Calendar ca, Date date) {
        // Moves the given Calendar in place to 24 hours before date.
        ca.setTime(date);
        ca.add(Calendar.HOUR_OF_DAY, -24);
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat s = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        sb.append(s.format(ca.getTime()));
        return sb.toString();
    }

    public static String getOldTime(Calendar ca, String insertTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(insertTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The caller's Calendar is modified and left 72 hours before insertTime.
        ca.setTime(date);
        ca.add(Calendar.HOUR_OF_DAY, -24 * 3);
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat s = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        sb.append(s.format(ca.getTime()));
        return sb.toString();
    }

    public static String getNowTime() {
        String nowTime = null;
        try {
            // Compact 14-digit stamp in the default time zone; getFormatTime reads the same
            // pattern back.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            nowTime = df.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }
    public static String getYMD() {
        String nowTime = null;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            nowTime = df.format(new Date ());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }
    public static Date getFormatTime(String formatTime) {
        Date date = null;
        try {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // Returns null when formatTime does not match, since the exception is only logged.
            date = df.parse(formatTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
