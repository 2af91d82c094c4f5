/*
 * Stand-in for the platform's answer of its authentication endpoints: status, errorCode, message
 * and data.
 */
package kd.bos.service.authorize.model;

public class ApiCommonResult {

    private boolean status;
    private String errorCode;
    private String message;
    private Object data;

    public ApiCommonResult(boolean status, String errorCode, String message, Object data) {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    /**
     * Marks the answer failed with the given message and code.
     */
    public void fail(String message, String errorCode) {
        this.status = false;
        this.message = message;
        this.errorCode = errorCode;
    }

    public boolean getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
