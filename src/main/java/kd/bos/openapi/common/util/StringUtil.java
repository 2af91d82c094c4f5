/*
 * Null-safe string checks.
 */
package kd.bos.openapi.common.util;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and for the zero-length string; a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
