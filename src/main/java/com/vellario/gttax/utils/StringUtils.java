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

    /**
     * Text field value: null becomes "".
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Picker field value (a date or a choice): null or "" becomes the placeholder, which the form's
     * submit recognises.
     */
    public static String pickerText(String value) {
        return TextUtils.isEmpty(value) ? PICKER_PLACEHOLDER : value;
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
