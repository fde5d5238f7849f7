/*
 * Classifies a millisecond timestamp against the current local time and formats call dates for
 * display. Each is* check takes the time elapsed since local midnight, or since the start of the
 * year, from Calendar and compares the timestamp's distance from now with it. formatCallDate uses
 * the locale time format for today, the "yesterday" string plus time for yesterday, "MM / dd"
 * within this year and "yyyy / MM / dd" otherwise. It reads a static context, so getInstance,
 * init, setAppContext or the constructor must have run first.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.bravimex.smartassist.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  date helper
 */
public class DateHelper {

    private static DateHelper instance = null;

    /**
     * Static; set by each constructor call and read by formatCallDate. getInstance passes the
     * application context, but calling the public constructor directly replaces it with whatever
     * context is given.
     */
    private static Context appContext = null;

    private final static Object lock = new Object();

    public DateHelper(Context context) {
        appContext = context;
    }

    public static DateHelper getInstance(Context context) {
        synchronized (lock) {
            // Only the first call creates the instance; later calls ignore their context.
            if (instance == null) {
                instance = new DateHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Only ensures the instance exists; the context matters only on the first call.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Same as init: the context is stored only if no instance exists yet.
     */
    public static void setAppContext(Context context) {
        getInstance(context);
    }

    public static boolean isToday(long date) {
        boolean today = false;
        try {
            Calendar calr = Calendar.getInstance();
            // Milliseconds since local midnight: at 09:30:15.250, (9·3600 + 30·60 + 15)·1000 + 250
            // = 34,215,250.
            long execlude_millis = (calr.get(Calendar.HOUR_OF_DAY) * 3600
                    + calr.get(Calendar.MINUTE) * 60 + calr.get(Calendar.SECOND)) * 1000
                    + calr.get(Calendar.MILLISECOND);

            long currentMillis = calr.getTimeInMillis();
            long diff = currentMillis - date;
            // Today means strictly in the past and less than that span ago; a future timestamp is
            // not today.
            if (diff < execlude_millis && diff > 0) {
                today = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return today;
    }

    public static boolean isYesterday(long date) {
        boolean yesterday = false;
        try {
            Calendar calr = Calendar.getInstance();
            long execlude_millis = (calr.get(Calendar.HOUR_OF_DAY) * 3600
                    + calr.get(Calendar.MINUTE) * 60 + calr.get(Calendar.SECOND)) * 1000
                    + calr.get(Calendar.MILLISECOND);

            long currentMillis = calr.getTimeInMillis();
            long diff = currentMillis - date;
            // The end of yesterday's span: with 34,215,250 ms since midnight, yesterday covers
            // distances from 34,215,251 up to 120,615,249.
            long diff2 = execlude_millis + 24 * 3600 * 1000;

            if (diff > execlude_millis && diff < diff2
                    && currentMillis > date) {
                yesterday = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yesterday;
    }

    public static boolean isBeforeThisYear(long date) {
        boolean beforeThisYear = false;
        try {
            Calendar calr = Calendar.getInstance();
            // Milliseconds since 1 January 00:00 local. The 1000L makes the product long: on 2
            // February at 00:00 it is 32·86,400·1000 = 2,764,800,000, past the int range.
            long execlude_millis = ((calr.get(Calendar.DAY_OF_YEAR) - 1) * 24 * 3600
                    + calr.get(Calendar.HOUR_OF_DAY) * 3600 + calr.get(Calendar.MINUTE) * 60 + calr
                    .get(Calendar.SECOND)) * 1000L + calr.get(Calendar.MILLISECOND);

            long currentMillis = calr.getTimeInMillis();
            long diff = currentMillis - date;

            // True when the timestamp lies before local 1 January 00:00 of the current year.
            if (diff > execlude_millis && currentMillis > date) {
                beforeThisYear = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beforeThisYear;
    }

    public static boolean isThisYear(long date) {
        boolean thisYear = false;
        try {
            Calendar calr = Calendar.getInstance();
            long execlude_millis = ((calr.get(Calendar.DAY_OF_YEAR) - 1) * 24 * 3600
                    + calr.get(Calendar.HOUR_OF_DAY) * 3600 + calr.get(Calendar.MINUTE) * 60 + calr
                    .get(Calendar.SECOND)) * 1000L + calr.get(Calendar.MILLISECOND);

            long currentMillis = calr.getTimeInMillis();
            // diff0 is the local start of this year; the upper bound adds a fixed 365 days.
            long diff0 = currentMillis - execlude_millis;
            long diff = diff0 + 3600L * 24 * 365 * 1000;

            if (date > diff0 && date < diff) {
                thisYear = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thisYear;
    }

    public static String formatCallDate(Long dateTime) {
        Date date = new Date(dateTime);
        String dateString = "";
        if (isToday(dateTime)) {
            java.text.DateFormat tf = DateFormat.getTimeFormat(appContext);
            String t = tf.format(date);
            dateString = t;
        } else if (isYesterday(dateTime)) {
            java.text.DateFormat tf = DateFormat.getTimeFormat(appContext);
            String t = tf.format(date);
            String yesterday = appContext.getResources().getString(R.string.guard_yesterday);
            dateString = yesterday + t;
        } else {
            // Either check sends dates before this year and dates past the 365-day span, including
            // future ones, to the full-year format.
            if (isBeforeThisYear(dateTime) || !isThisYear(dateTime)) {
                // A new SimpleDateFormat on each call uses the default locale.
                SimpleDateFormat df = new SimpleDateFormat("yyyy / MM / dd");
                String d = df.format(date);
                dateString = d;
            } else {
                SimpleDateFormat df = new SimpleDateFormat("MM / dd");
                String d = df.format(date);
                dateString = d;
            }
        }

        return dateString;
    }

    /**
     * Parses a decimal string; non-numeric text throws NumberFormatException to the caller.
     */
    public static String formatCallDate(String dateString) {
        long date = Long.parseLong(dateString);
        return formatCallDate(date);
    }

}
