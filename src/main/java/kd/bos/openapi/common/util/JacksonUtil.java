/*
 * JSON through Jackson, for the authentication answers and their log.
 */
package kd.bos.openapi.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JacksonUtil() {
    }

    /**
     * The text read as type; text that is not valid JSON raises IllegalArgumentException.
     */
    public static <T> T readValue(String text, Class<T> type) {
        try {
            return MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getOriginalMessage(), e);
        }
    }

    public static String writeValueAsPrettyString(Object obj) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getOriginalMessage(), e);
        }
    }
}
