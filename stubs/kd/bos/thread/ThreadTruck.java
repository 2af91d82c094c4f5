/*
 * Stand-in for the platform's thread truck: named values carried by the current thread.
 */
package kd.bos.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadTruck {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private ThreadTruck() {
    }

    /**
     * Sets the value; null removes it.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            VALUES.get().remove(key);
        } else {
            VALUES.get().put(key, value);
        }
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }
}
