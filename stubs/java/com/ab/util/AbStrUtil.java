// Stand-in for the andbase SDK's AbStrUtil: the string helpers the app calls.
package com.ab.util;

public class AbStrUtil {

    /** Pads a "y-M-d H:m:s" (or "y-M-d") date-time to "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"); other text comes back as given. */
    public static String dateTimeFormat(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            String[] parts = dateTime.trim().split("\\s+");
            StringBuilder sb = new StringBuilder(pad(parts[0].split("-"), "-"));
            if (parts.length > 1) {
                sb.append(' ').append(pad(parts[1].split(":"), ":"));
            }
            return sb.toString();
        } catch (NumberFormatException e) {
            return dateTime;
        }
    }

    private static String pad(String[] fields, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            int v = Integer.parseInt(fields[i].trim());
            sb.append(i > 0 ? sep : "").append(v < 10 && !(i == 0 && sep.equals("-")) ? "0" : "").append(v);
        }
        return sb.toString();
    }
}
