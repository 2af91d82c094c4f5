/*
 * The error an API raises on purpose: it carries an ApiErrorCode, whose code goes into the result's
 * errorCode and whose HTTP status (200 for codes without one) the response is sent with.
 */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ApiErrorCode errorCode;

    public OpenApiException(ApiErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OpenApiException(Throwable cause, ApiErrorCode errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public OpenApiException(ApiErrorCode errorCode, String message, Throwable cause) {
        this(cause, errorCode, message);
    }

    public String getCode() {
        return errorCode.getStatusCode();
    }

    public int getHttpStatus() {
        return errorCode.getHttpStatus();
    }
}
