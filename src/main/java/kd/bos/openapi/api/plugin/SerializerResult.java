/*
 * The text a serializer plugin made of an answer, and its content type.
 */
package kd.bos.openapi.api.plugin;

public class SerializerResult {

    private final String contentType;
    private final String result;

    public SerializerResult(String contentType, String result) {
        this.contentType = contentType;
        this.result = result;
    }

    public String getContentType() {
        return contentType;
    }

    public String getResult() {
        return result;
    }
}
