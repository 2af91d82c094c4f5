/*
 * Conversions of loosely typed values: numbers from an Object or its text, and dates as text.
 */
package kd.bos.openapi.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {

    private DataUtil() {
    }

    /**
     * The value as an int: a Number's int value, or its text parsed; 0 when null or empty.
     */
    public static int i(Object value) {
        return (int) l(value);
    }

    /**
     * The value as a long: a Number's long value, or its text parsed; 0 when null or empty.
     */
    public static long l(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    /**
     * The date as yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static String datetimeToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
