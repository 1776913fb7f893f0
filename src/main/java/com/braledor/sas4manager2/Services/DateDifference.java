package com.braledor.sas4manager2.Services;

import android.content.Context;

import com.braledor.sas4manager2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
}
