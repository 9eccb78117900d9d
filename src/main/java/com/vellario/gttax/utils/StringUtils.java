package com.vellario.gttax.utils;

import android.text.TextUtils;

/**
 * Helpers that turn possibly-null values from the server into display text. Text fields show a
 * null value as "". Picker fields (dates, choices) show a null or empty value as the "请选择"
 * placeholder, which the forms turn back into "" when they submit.
 */
public class StringUtils {

    /**
     * Placeholder text of a picker field that has no value.
     */
    private static final String PICKER_PLACEHOLDER = "请选择";

    private static String textOrEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String pickerText(String value) {
        return TextUtils.isEmpty(value) ? PICKER_PLACEHOLDER : value;
    }

    // Text fields: null becomes "".

    public static String nullToEmpty(String value) {
        return textOrEmpty(value);
    }

    public static String emptyIfNull(String value) {
        return textOrEmpty(value);
    }

    public static String toText(String value) {
        return textOrEmpty(value);
    }

    public static String toDisplay(String value) {
        return textOrEmpty(value);
    }

    public static String toDisplayText(String value) {
        return textOrEmpty(value);
    }

    public static String safeText(String value) {
        return textOrEmpty(value);
    }

    public static String formatText(String value) {
        return textOrEmpty(value);
    }

    public static String charFromServer(String value) {
        return textOrEmpty(value);
    }

    // Picker fields: null or "" becomes the placeholder.

    public static String formatDate(String value) {
        return pickerText(value);
    }

    public static String toDisplayDate(String value) {
        return pickerText(value);
    }

    public static String dateFromServer(String value) {
        return pickerText(value);
    }

    public static String formatValue(String value) {
        return pickerText(value);
    }

    public static String formatDisplay(String value) {
        return pickerText(value);
    }

    public static String formatString(String value) {
        return pickerText(value);
    }

    /**
     * Used for picker fields too (the gender and date of an expense row), so an empty value shows
     * the placeholder that the form's submit recognises.
     */
    public static String nullToDash(String value) {
        return pickerText(value);
    }

    /**
     * The value part of a recognised text line: what follows the last ':' / '：' or currency sign,
     * trimmed. For example "发票代码：011001800111" gives "011001800111" and "(小写)¥128.00" gives
     * "128.00". A line with none of these is returned trimmed.
     */
    public static String extractValue(String line) {
        int start = -1;
        for (char separator : new char[]{':', '：', '¥', '￥'}) {
            start = Math.max(start, line.lastIndexOf(separator));
        }
        return line.substring(start + 1).trim();
    }

    /**
     * True when the whole text is an 11-digit mainland mobile number.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("(13|14|15|17|18|19)\\d{9}");
    }
}
