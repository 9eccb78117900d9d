/*
 * Turns Date values and date strings of several shapes into zero-padded yyyy-MM-dd, yyyy-MM or
 * yyyy text, and compares year-month strings. formatDate is the shared end step: parseChineseDate
 * and parseCompactDate parse into a Date and pass it there. The parse helpers return the
 * placeholder "请选择" or an empty string instead of throwing on input they cannot read.
 */
package com.vellario.gttax.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 日期转换处理工具类
 */

public class DateUtils {

    /**
     * Day counts per month for a non-leap year, with January at index 0.
     */
    static int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Weekday names with Sunday at index 0.
     */
    static String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    
    public static String formatDateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(time));
    }

    /**
     * Uses the deprecated Date getters, which count years from 1900 and months from 0 in the
     * default time zone, so a raw month of 2 and a day of 5 come out as "03" and "05".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        String months = month < 10 ? "0" + month : "" + month;
        int day = date.getDate();
        String days = day < 10 ? "0" + day : "" + day;
        return year + "-" + months + "-" + days;
    }

    public static String formatYearMonth(Date date) {
        if (date == null) {
            return "";
        }
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        String months = month < 10 ? "0" + month : "" + month;
        return year + "-" + months;
    }

    public static String formatYear(Date date) {
        if (date == null) {
            return "";
        }
        return String.valueOf(date.getYear() + 1900);
    }

    /**
     * Returns the sign of Date.compareTo for two yyyy-MM strings. If either string fails to parse,
     * it logs and returns 1, the same as if the first were later.
     */
    public static int compareYearMonth(String yearMonth1, String yearMonth2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        try {
            Date date1 = formatter.parse(yearMonth1);
            Date date2 = formatter.parse(yearMonth2);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Expects the six-token Date.toString shape (weekday, month, day, time, zone, year) and
     * reorders it to year-month-day. "Mar" becomes "03" and the day token is kept as written.
     * Fewer than six tokens give an empty string, and an unknown month name passes through
     * unchanged.
     */
    public static String parseEnglishDate(String date) {
        String[] enDateList = date.split(" ");
        if (enDateList.length >= 6) {
            if (enDateList[1].equals("Jan")) enDateList[1] = "01";
            if (enDateList[1].equals("Feb")) enDateList[1] = "02";
            if (enDateList[1].equals("Mar")) enDateList[1] = "03";
            if (enDateList[1].equals("Apr")) enDateList[1] = "04";
            if (enDateList[1].equals("May")) enDateList[1] = "05";
            if (enDateList[1].equals("Jun")) enDateList[1] = "06";
            if (enDateList[1].equals("Jul")) enDateList[1] = "07";
            if (enDateList[1].equals("Aug")) enDateList[1] = "08";
            if (enDateList[1].equals("Sep")) enDateList[1] = "09";
            if (enDateList[1].equals("Oct")) enDateList[1] = "10";
            if (enDateList[1].equals("Nov")) enDateList[1] = "11";
            if (enDateList[1].equals("Dec")) enDateList[1] = "12";
            return enDateList[5] + "-" + enDateList[1] + "-" + enDateList[2];
        }
        return "";
    }

    public static String parseChineseDate(String date) {
        // All three of 年, 月 and 日 must appear. Single-digit parts such as 3月5日 still parse, and
        // formatDate then pads them to 03 and 05.
        if (date.contains("年") && date.contains("月") && date.contains("日")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            try {
                return formatDate(formatter.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "请选择";
    }

    public static String parseCompactDate(String date) {
        Pattern nonDigits = Pattern.compile("[^0-9]");
        // Every non-digit is dropped first, so yyyy/MM/dd and yyyy年MM月dd日 both reduce to the same
        // eight-digit yyyyMMdd run before parsing.
        String numbers = nonDigits.matcher(date).replaceAll("").trim();
        if (numbers != null && numbers.length() > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            try {
                return formatDate(formatter.parse(numbers));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "请选择";
    }
}
