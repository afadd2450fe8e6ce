package com.seltavex.librarybase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeFormatUtil {
    /**
     * Date text in the given pattern to epoch seconds.
     */
    public static long getDateToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000;
    }
}
