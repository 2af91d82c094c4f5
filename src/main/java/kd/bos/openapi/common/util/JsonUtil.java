/*
 * JSON through fastjson: objects become JSONObject, arrays JSONArray.
 */
package kd.bos.openapi.common.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    private JsonUtil() {
    }

    /**
     * A JSONObject, JSONArray or plain value; null for empty text.
     */
    public static Object parseJson(String text) {
        return JSON.parse(text);
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
