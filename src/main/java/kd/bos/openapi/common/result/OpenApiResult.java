/*
 * The full answer of an API: status, errorCode, message and data. It serialises under these four
 * names as JSON and XML.
 */
package kd.bos.openapi.common.result;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiResult {

    private boolean status;
    private String errorCode;
    private String message;
    private Object data;

    public OpenApiResult(boolean status, String errorCode, String message, Object data) {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    /**
     * A failed result with the code's name as its message.
     */
    public static OpenApiResult fail(ApiErrorCode errorCode, Object data) {
        return new OpenApiResult(false, errorCode.getStatusCode(), errorCode.name(), data);
    }

    /**
     * Marks this result failed with the given message and code; the data is kept.
     */
    public void fail(String message, String errorCode) {
        this.status = false;
        this.message = message;
        this.errorCode = errorCode;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
