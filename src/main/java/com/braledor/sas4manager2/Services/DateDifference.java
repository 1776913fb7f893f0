package com.braledor.sas4manager2.Services;

import android.content.Context;

import com.braledor.sas4manager2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time between two "yyyy-MM-dd HH:mm:ss" dates for people: "2 days 5 hours 10 minutes". */
public class DateDifference {

    /**
     * From fromDate to toDate in whole days, hours and minutes (units that are 0 left out, "0 minutes" when under a
     * minute); "-" before it when toDate is earlier; "" when a date cannot be read.
     */
    public static String findDifference(String fromDate, String toDate, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long millis;
        try {
            millis = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        long minutes = Math.abs(millis) / 60_000;
        long days = minutes / (24 * 60), hours = minutes / 60 % 24;
        minutes %= 60;
        StringBuilder text = new StringBuilder(millis < 0 ? "-" : "");
        if (days > 0) text.append(days).append(' ').append(context.getString(R.string.days)).append(' ');
        if (hours > 0) text.append(hours).append(' ').append(context.getString(R.string.hours)).append(' ');
        if (minutes > 0 || days == 0 && hours == 0) text.append(minutes).append(' ').append(context.getString(R.string.minutes));
        return text.toString().trim();
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String GET_CURRENT_DATE() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** Whole days from fromDate to toDate (negative when toDate is earlier); Long.MAX_VALUE when a date cannot be read. */
    public static long findDifferenceDays(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return (format.parse(toDate).getTime() - format.parse(fromDate).getTime()) / (24 * 60 * 60_000L);
        } catch (ParseException | NullPointerException e) {
            return Long.MAX_VALUE;
        }
    }

    /** From fromDate to toDate in whole days ("12 days", "-3 days"); "" when a date cannot be read. */
    public static String findDifference2(String fromDate, String toDate, Context context) {
        long days = findDifferenceDays(fromDate, toDate);
        return days == Long.MAX_VALUE ? "" : days + " " + context.getString(R.string.days);
    }

    /** From fromDate to toDate in days, hours and minutes, as findDifference. */
    public static String findDifference3(String fromDate, String toDate, Context context) {
        return findDifference(fromDate, toDate, context);
    }
}
