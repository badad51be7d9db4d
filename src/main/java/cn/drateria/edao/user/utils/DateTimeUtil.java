package cn.drateria.edao.user.utils;

import com.sellavo.library.util.DateFormatUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The date texts the screens show and the record times they read back.
 */
public class DateTimeUtil {

    /** e.g. "2016-03-08 14:05:09", the form of post and comment times. */
    public static String getCurrentDateTime1(Date date) {
        return DateFormatUtil.formatDateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** e.g. "2016-03-08 14:05". */
    public static String getCurrentDate(Date date) {
        return DateFormatUtil.formatDateToString(date, "yyyy-MM-dd HH:mm");
    }

    /** e.g. "2016-03-08". */
    public static String getCurrentDate1(Date date) {
        return DateFormatUtil.formatDateToString(date, "yyyy-MM-dd");
    }

    /** e.g. "03-08 14:05", for message lists. */
    public static String getCurrentDate2(Date date) {
        return DateFormatUtil.formatDateToString(date, "MM-dd HH:mm");
    }

    /** e.g. "2016年03月08日 星期二". */
    public static String getCurrentDateandWeek(Date date) {
        return DateFormatUtil.formatDateToString(date, "yyyy年MM月dd日 EEEE");
    }

    /** e.g. "14:05". */
    public static String getCurrentTime(Date date) {
        return DateFormatUtil.formatDateToString(date, "HH:mm");
    }

    /**
     * Reads a record time such as "2016-03-08 14:05:09" or "2016-03-08 14:05" (seconds are
     * dropped); null when the text is not in that form.
     */
    public static Date StrToDate(String str) {
        return parse(str, "yyyy-MM-dd HH:mm");
    }

    /** Reads a day such as "2016-03-08"; null when the text is not in that form. */
    public static Date toDate(String str) {
        return parse(str, "yyyy-MM-dd");
    }

    private static Date parse(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return DateFormatUtil.parseStringToDate(str, pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether both dates fall on the same calendar day. */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole months from the first "yyyy-MM-dd" day to the second: 2016-01-15 to 2016-03-14 gives 1,
     * to 2016-03-15 gives 2.
     */
    public static int getMonthSpace(String date1, String date2) throws ParseException {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(DateFormatUtil.parseStringToDate(date1, "yyyy-MM-dd"));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(DateFormatUtil.parseStringToDate(date2, "yyyy-MM-dd"));
        int months = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12
                + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        if (c2.get(Calendar.DAY_OF_MONTH) < c1.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }
}
