/*
 * Stand-in for the platform's privacy center: a field configured as private for a business object
 * (the "privateFields" of the stand-in host's configuration) is masked, its first and last
 * character kept; other values come back unchanged.
 */
package kd.bos.servicehelper.privacy;

import kd.bos.standin.StandInConfig;

public class PrivacyCenterServiceHelper {

    private PrivacyCenterServiceHelper() {
    }

    /**
     * The value to show of entityNumber's field in the scene; ruleId, a caller's own masking rule,
     * has none here, so the field's configuration decides.
     */
    public static Object getDesensitizeValue(String entityNumber, String fieldName, String lang, String scene,
            Object ruleId, Object value) {
        if (value == null || !StandInConfig.privateFields(entityNumber).contains(fieldName)) {
            return value;
        }
        String text = String.valueOf(value);
        if (text.length() <= 2) {
            return "*".repeat(text.length());
        }
        return text.charAt(0) + "*".repeat(text.length() - 2) + text.charAt(text.length() - 1);
    }
}
