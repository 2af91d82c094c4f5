/*
 * The JSON of API requests and answers, through fastjson, with a size cap on answers.
 */
package kd.bos.openapi.common.util;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.OpenApiData;

public class OpenJsonUtil {

    private OpenJsonUtil() {
    }

    /**
     * The object as JSON; null map values are written out.
     */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
    }

    /**
     * As toJson, refused with HTTP_BODY_TOO_LARGE when the UTF-8 text is longer than maxSize bytes.
     */
    public static String toJson(Object obj, int maxSize) {
        String json = toJson(obj);
        int size = json.getBytes(StandardCharsets.UTF_8).length;
        if (size > maxSize) {
            throw new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE, String.format(
                    "Response Entity Too Large. The maximum allowed body length is %s bytes, but the current body size is %s bytes.",
                    maxSize, size));
        }
        return json;
    }

    /**
     * A request body read as a Map (JSON object) or List (JSON array); null for an empty body. Every
     * API here reads JSON the same way, so the definition does not change the outcome.
     */
    public static Object fromJson(String text, OpenApiData apiData) {
        return JSON.parse(text);
    }
}
