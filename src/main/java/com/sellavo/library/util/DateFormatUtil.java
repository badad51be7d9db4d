/*
 * Formats and parses dates with SimpleDateFormat in the China locale, and derives readable
 * intervals: whole days between dates, an age split into years, months and days, and minutes,
 * hours or days ago. Each format and parse call builds a fresh SimpleDateFormat, so those methods
 * share no formatter state, and parse failures propagate as ParseException. The getApartNow
 * overloads all reduce to a minute count between a timestamp and the current clock.
 */
package com.sellavo.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Per-thread formatter for year, month, day and weekday; ThreadLocal gives each thread its own
     * instance because SimpleDateFormat is not thread-safe.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy年MM月dd日 E");
        }
    };

    public static String formatMsToString(long time, String parttern) {
        Date date = new Date(time);
        return formatDateToString(date, parttern);
    }

    public static String formatDateToString(Date date, String parttern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(parttern, Locale.CHINA);
        return dateFormat.format(date);
    }

    public static Date parseStringToDate(String date, String parttern) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(parttern, Locale.CHINA);
        return dateFormat.parse(date);
    }

    public static long parseStringToMs(String date, String parttern) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(parttern, Locale.CHINA);
        return dateFormat.parse(date).getTime();
    }


    /**
     * 获取两个时间中的相隔天数
     */
    public static int getDays(Date date1, Date date2) {
        // Integer division truncates, so partial days are dropped: 36 hours apart gives 1. The
        // absolute value makes argument order irrelevant.
        int days = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));
        return Math.abs(days);
    }

    public static String getOld(Date date) {

        Calendar birthday = Calendar.getInstance(Locale.CHINA);
        birthday.setTime(date);
        Calendar now = Calendar.getInstance(Locale.CHINA);
        now.setTime(new Date());

        int dd = now.get(Calendar.DAY_OF_MONTH)  - birthday.get(Calendar.DAY_OF_MONTH);

        int mm = now.get(Calendar.MONTH)  - birthday.get(Calendar.MONTH);

        int yy = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        // Borrows like column subtraction: born on the 20th, today the 5th, previous month with 31
        // days gives dd = -15 + 31 = 16 and one month fewer.
        if (dd < 0) {

            mm = mm - 1;

            now.add(Calendar.MONTH, -1);

            dd = dd + now.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // A negative month difference borrows a year; for example mm = -3 becomes 9 and yy drops
        // by one.
        if (mm < 0) {

            mm = (mm + 12) % 12;

            yy = yy - 1;
        }

        StringBuffer string = new StringBuffer();

        // Zero or negative parts are left out, so a birth date of today yields an empty string.
        if (yy > 0)
            string.append(yy).append("岁");

        if (mm > 0)
            string.append(mm).append("月");

        if (dd > 0)
            string.append(dd).append("天");

        return string.toString();
    }

    public static String getApartNow(String dateStr) throws ParseException {

        // Default pattern is year-month-day with 24-hour time to the second.
        return getApartNow(dateStr, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getApartNow(String dateStr, String parttern) throws ParseException {
        long date = parseStringToMs(dateStr, parttern);

        long now = new Date().getTime();

        // Minutes elapsed, truncated; a timestamp in the future gives a negative count, which
        // lands in the minutes branch.
        int apartMinute = (int) ((now - date) / 1000 / 60);

        // Below 60 minutes shows minutes, below 1440 whole hours, else whole days; 150 minutes
        // gives 2 hours and 3000 minutes gives 2 days.
        return apartMinute < 60 ? apartMinute + "分钟前" : (apartMinute < 24 * 60 ? apartMinute / 60 + "小时前" : apartMinute / 60 / 24 + "天前");

    }

    /**
     * Takes epoch milliseconds directly, skipping the parse step of the string overloads.
     */
    public static String getApartNow(long date) throws ParseException {

        long now = new Date().getTime();

        int apartMinute = (int) ((now - date) / 1000 / 60);

        return apartMinute < 60 ? apartMinute + "分钟前" : (apartMinute < 24 * 60 ? apartMinute / 60 + "小时前" : apartMinute / 60 / 24 + "天前");

    }


}
