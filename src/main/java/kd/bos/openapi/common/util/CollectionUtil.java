/*
 * Null-safe emptiness checks of arrays and collections.
 */
package kd.bos.openapi.common.util;

import java.util.Collection;

public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Both null and zero length count as empty; {null} has length 1 and is not empty.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * This negates isEmpty, so null gives false.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
