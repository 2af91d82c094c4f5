/*
 * Reads an HTTP query string into its parameters.
 */
package kd.bos.openapi.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParameterUtil {

    private HttpParameterUtil() {
    }

    /**
     * Name to value, both URL-decoded as UTF-8; a name without "=" has the value "", and of a
     * repeated name the first value is kept. An empty or null query gives an empty map.
     */
    public static Map<String, String> getQueryStringMap(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (StringUtil.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int pos = pair.indexOf('=');
            String name = URLDecoder.decode(pos < 0 ? pair : pair.substring(0, pos), StandardCharsets.UTF_8);
            String value = pos < 0 ? "" : URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
        return map;
    }
}
