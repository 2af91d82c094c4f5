/*
 * Error codes an API result carries in its errorCode field. The HTTP_* codes also name the HTTP
 * status their failure is answered with; the others keep the default 200 and report the failure in
 * the body only.
 */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    OK("0", 200),
    ERROR("999", 200),
    HTTP_BAD_REQUEST("400", 400),
    HTTP_BODY_TOO_LARGE("413", 413),
    HTTP_INTERNAL_ERROR("500", 500),
    PLUGIN_ERROR("601", 200),
    Data_Invalid("602", 200);

    private final String statusCode;
    private final int httpStatus;

    ApiErrorCode(String statusCode, int httpStatus) {
        this.statusCode = statusCode;
        this.httpStatus = httpStatus;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
