/*
 * The credential parameters (header or query) whose names are read in any letter case; they are
 * kept in lower case.
 */
package kd.bos.openapi.common.util;

import java.util.Set;

public class ParamCaseInsensitiveUtil {

    public static final Set<String> headerhashcode = Set.of("access_token", "accesstoken", "authorization", "openapisign");

    private ParamCaseInsensitiveUtil() {
    }

    /**
     * Whether name, in lower case, is a credential parameter.
     */
    public static boolean isCaseInsensitiveKey(String name) {
        return headerhashcode.contains(name);
    }
}
