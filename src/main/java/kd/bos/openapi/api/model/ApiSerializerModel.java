/*
 * What a MODEL serializer plugin is handed: the answer to write ("response"), the request's
 * "accept" and "contentType", and the request parameters ("reqData"), read-only.
 */
package kd.bos.openapi.api.model;

import java.util.Map;

public class ApiSerializerModel {

    private final Map<String, Object> values;

    public ApiSerializerModel(Map<String, Object> values) {
        this.values = values;
    }

    public Object getResponse() {
        return values.get("response");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getReqData() {
        return (Map<String, Object>) values.get("reqData");
    }
}
