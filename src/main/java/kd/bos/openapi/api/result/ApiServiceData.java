/*
 * What the service of an API returns: its answer (data, HTTP status, headers), whether it
 * succeeded, its error code and message, and on failure the exception behind it. ResultProcessUtil
 * merges it into the request's result.
 */
package kd.bos.openapi.api.result;

import java.util.Map;

public class ApiServiceData<T> {

    private ApiResponse<T> response;
    private boolean status = true;
    private String errorCode;
    private String message;
    private Throwable stack;
    private long modelTimeCost;
    private Map<String, Object> extData;
    private String pluginInstanceId;

    public ApiResponse<T> getResponse() {
        return response;
    }

    public void setResponse(ApiResponse<T> response) {
        this.response = response;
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

    public Throwable getStack() {
        return stack;
    }

    public void setStack(Throwable stack) {
        this.stack = stack;
    }

    /**
     * Milliseconds the service spent in its business model.
     */
    public long getModelTimeCost() {
        return modelTimeCost;
    }

    /**
     * Values the service adds to the request's beacon data.
     */
    public Map<String, Object> getExtData() {
        return extData;
    }

    /**
     * The instance that ran the service, shown with a failure's stack.
     */
    public String getPluginInstanceId() {
        return pluginInstanceId;
    }
}
