/*
 * Turns dates into display strings: relative Chinese labels for cards and messages, and a fixed
 * stamp for video file names. formatForCard compares the date with the current clock and checks
 * the cases in order: future, under a minute, under an hour, same calendar day, yesterday, same
 * year, older. Every pattern goes through format, which builds a new SimpleDateFormat in the
 * default locale for each call.
 */
package com.quaveren.ata.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 卡片、消息上的时间. Past: 刚刚 / N分钟前 / N小时前 (today) / 昨天 HH:mm / MM-dd HH:mm (this
     * year) / yyyy-MM-dd. Future (e.g. a link's expiry): 今天 HH:mm / 明天 HH:mm / MM-dd HH:mm /
     * yyyy-MM-dd HH:mm.
     */
    public static String formatForCard(Date date) {
        // A negative difference means the date is in the future and takes the branch below.
        long time = date.getTime();
        long now = System.currentTimeMillis();
        long diff = now - time;
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        if (diff < 0) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            // Later today shows "今天"; the day after today is found by adding one day to now.
            if (isSameDay(today, target)) {
                return "今天 " + format("HH:mm", date);
            }
            if (isSameDay(tomorrow, target)) {
                return "明天 " + format("HH:mm", date);
            }
            if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
                return format("MM-dd HH:mm", date);
            }
            return format("yyyy-MM-dd HH:mm", date);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        // Integer division truncates, so a date 125 s ago gives 2 → "2分钟前". Because the minute
        // checks run before the day check, 23:50 seen at 00:10 gives "20分钟前", not "昨天".
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        // Only reached when at least an hour has passed; 3 h 59 min earlier today gives "3小时前".
        if (isSameDay(today, target)) {
            return diff / HOUR + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, target)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        // Dates from other years drop the time of day.
        return format("yyyy-MM-dd", date);
    }

    /**
     * 视频文件名中的时间, e.g. 20180315_142501
     */
    public static String formatForVideo(Date date) {
        return format("yyyyMMdd_HHmmss", date);
    }

    /**
     * Same calendar day means the same year and the same day of the year; the time of day is
     * ignored.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A new formatter for each call, so no formatter instance is shared between threads.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
