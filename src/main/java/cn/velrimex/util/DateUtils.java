/*
 * Date helpers built on two shared, public SimpleDateFormat instances: one for yyyy-MM-dd and one
 * for yyyy-MM-dd HH:mm:ss. Day arithmetic parses the string, shifts a Calendar and formats it
 * back. Comparisons parse and check against the current time. Most parse failures are swallowed,
 * and the method then returns null, an empty string or false.
 */
package cn.velrimex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间
 */
public class DateUtils {

    /**
     * Both formats are public static fields shared by every method here and by any outside caller.
     * Reconfiguring them, for example changing the time zone or leniency, changes the results of
     * all the methods.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static String logTag = "DateUtils";

    public static String today() {
        return dateFormat.format(new Date());
    }

    /**
     * Parses the date and sets the day-of-month to day minus days. The Calendar is lenient, so the
     * overflow rolls into earlier months: day 1 minus 1 becomes day 0, which is the last day of
     * the previous month.
     */
    public static String subtractDays(String date, Integer days) {
        Calendar cal = Calendar.getInstance();
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(parsed);
        int day = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, day - days);
        return dateFormat.format(cal.getTime());
    }

    // 计算两个时间之间的时间差
    public static String durationBetween(String start, String end) {

        // Stays empty if either string fails to parse, so callers get "" rather than an exception.
        String time = "";

        try {
            Date startAt = dateTimeFormat.parse(start);
            Date endAt = dateTimeFormat.parse(end);

            long diff = endAt.getTime() - startAt.getTime();

            // The whole difference is split into days, hours and minutes, and seconds are dropped.
            // For example, 90061000 ms gives 1 day, 25 − 24 = 1 hour and 1501 − 1440 − 60 = 1
            // minute, which produces "1天1小时1分".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60)) - (days * 24);
            long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);

            time = "" + days + "天" + hours + "小时" + minutes + "分";
        } catch (ParseException e) {
            AppLog.logErrorWithThrowable(logTag, "", e);
        }

        return time;
    }

    /**
     * Returns midnight of the parsed day, or null when the string does not match yyyy-MM-dd.
     */
    public static Date parseDate(String day) {

        Date value = null;

        try {
            value = dateFormat.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Parsing and then formatting again zero-pads a month or day written with one digit, and lets
     * the lenient parser roll out-of-range days into the next month. Returns null on parse
     * failure.
     */
    public static String normalizeDate(String date) {

        String newDate = null;
        try {
            newDate = dateFormat.format(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Same approach as subtractDays but in the other direction. A day past the end of the month
     * rolls into the next one.
     */
    public static String addDays(String date, Integer days) {
        Calendar cal = Calendar.getInstance();
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(parsed);
        int day = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, day + days);
        return dateFormat.format(cal.getTime());
    }

    /**
     * True only when the current moment is strictly after start and strictly before end. The exact
     * boundary instants and any parse failure give false.
     */
    public static boolean isInRange(String start, String end) {

        boolean isInRange = false;

        try {
            Date startAt = dateTimeFormat.parse(start);
            Date endAt = dateTimeFormat.parse(end);
            Date today = new Date();
            if (startAt.before(today) && endAt.after(today)) {
                isInRange = true;
            }
        } catch (ParseException e) {

        }

        return isInRange;
    }

    public static String previousDay(String date) {
        return subtractDays(date, 1);
    }

    /**
     * Behaves the same as addDays(date, 1).
     */
    public static String nextDay(String date) {
        Calendar cal = Calendar.getInstance();
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(parsed);
        int day = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, day + 1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * True only for a parseable date before today. Today itself, future dates and unparseable
     * strings give false.
     */
    public static boolean isPastDate(String date) {

        boolean isPastDate = false;
        try {
            Date now = new Date();

            String today = dateFormat.format(now);

            // Today is excluded by a string comparison because parsing today's date yields its
            // midnight, which is already before now. Without this check, today would count as
            // past.
            if (!StringUtils.isEqual(today, date)) {
                isPastDate = dateFormat.parse(date).before(now);
            }

        } catch (ParseException e) {

        }

        return isPastDate;
    }
}
