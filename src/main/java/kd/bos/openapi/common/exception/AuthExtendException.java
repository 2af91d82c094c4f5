/*
 * An authentication failure that dictates its own answer: extParams may hold "responseHeader"
 * (Map<String, String>), "httpStatus" (Integer) and "responseData" (the body).
 */
package kd.bos.openapi.common.exception;

import java.util.Map;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class AuthExtendException extends OpenApiException {

    private static final long serialVersionUID = 1L;

    private final transient Map<String, Object> extParams;

    public AuthExtendException(ApiErrorCode errorCode, String message, Map<String, Object> extParams) {
        super(errorCode, message);
        this.extParams = extParams;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }
}
