/*
 * The configuration of the current tenant. This module runs with the configuration in the JVM's
 * System properties (set with -Dkey=value).
 */
package kd.bos.openapi.common.util;

public class McConfigUtil {

    private McConfigUtil() {
    }

    public static String getPropertyByCurrTenant(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
