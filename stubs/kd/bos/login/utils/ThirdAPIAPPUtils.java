/*
 * Stand-in for the platform's sign-in helpers of third-party apps. A Basic Authorization header
 * here carries Base64 of "name=value" parameters joined by "&"; an access key is
 * "accountId:signCode". The sign code is not checked: the platform's sign-in is not rebuilt.
 */
package kd.bos.login.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ThirdAPIAPPUtils {

    private ThirdAPIAPPUtils() {
    }

    /**
     * The value of the named parameter of the request's Basic Authorization header, or null.
     */
    public static String getBasicAuthParamsByRequest(HttpServletRequest request, String name) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String params = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        for (String param : params.split("&")) {
            if (param.startsWith(name + "=")) {
                return param.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * The accountId and signCode of an access key.
     */
    public static Map<String, String> getAccountIdAndSignCode(String accessKey) {
        int pos = accessKey.indexOf(':');
        Map<String, String> map = new HashMap<>(2);
        map.put("accountId", pos < 0 ? accessKey : accessKey.substring(0, pos));
        map.put("signCode", pos < 0 ? "" : accessKey.substring(pos + 1));
        return map;
    }
}
