// Stand-in for the andbase SDK's AbDateUtil: the date helpers the app calls.
package com.ab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

    /** Parses text with the given SimpleDateFormat pattern; null when it does not parse. */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            return new SimpleDateFormat(format).parse(strDate);
        } catch (ParseException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
