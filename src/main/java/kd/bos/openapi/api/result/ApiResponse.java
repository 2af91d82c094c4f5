/*
 * The HTTP side of a service's answer: its data, the HTTP status and the response headers.
 */
package kd.bos.openapi.api.result;

import java.util.Map;

public class ApiResponse<T> {

    private final T data;
    private final int httpStatus;
    private final Map<String, String> responseHeaders;

    public ApiResponse(T data, int httpStatus, Map<String, String> responseHeaders) {
        this.data = data;
        this.httpStatus = httpStatus;
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
