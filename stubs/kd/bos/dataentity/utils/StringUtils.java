/*
 * Stand-in for the platform's string helpers.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * The parts of str between the separator, each trimmed, empty parts left out.
     */
    public static String[] split(String str, String separator) {
        return java.util.Arrays.stream(str.split(java.util.regex.Pattern.quote(separator))).map(String::trim)
                .filter(part -> !part.isEmpty()).toArray(String[]::new);
    }
}
