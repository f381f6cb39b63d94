/*
 * Applies the first rule that fits, using the millisecond difference from the current clock and
 * calendar fields in the default time zone.
 */
package com.quadavan.hiyd.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a time in milliseconds relative to now: 刚刚, N分钟前, N小时前, 昨天 HH:mm, M月d日, or the
 * full date for another year.
 */
public class TimeFormatter {

    public static String format(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // Differences under a minute give 刚刚, including future times, where diff is negative.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down: 150,000 ms gives 2分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Hours are shown only while the time is within 24 hours and on today's day of year:
        // 5,400,000 ms earlier on the same day gives 1小时前.
        if (diff < 24 * 60 * 60 * 1000L && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Date date = new Date(time);
        // today is moved back one day to test for yesterday, with the year included in the
        // comparison.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
    }
}
