/*
 * One entry of the API operation log: what was called, how it ended and, at the detail and full
 * log levels, the request and response text.
 */
package kd.bos.openapi.common.model;

/**
 * Each field has a plain getter and setter with no checks, so values, null included, are kept as
 * passed. A filled model goes to OpenApiDataService.writeApiOperationLog together with the URL.
 */
public class OpenApiLogModel {

    private String url;
    private String apiNumber;
    private String logLevel;
    /**
     * timeCost is a primitive and reads 0 until it is set.
     */
    private int timeCost;
    /**
     * httpStatus and status are wrappers, so null can stand for a value that was not recorded.
     * Unboxing either one into int or boolean while it is null throws NullPointerException.
     */
    private Integer httpStatus;
    private Boolean status;
    private String errorCode;
    private String errMsg;
    /**
     * request and response hold text, so a body has to be turned into a String before it is
     * stored; nothing here limits its length.
     */
    private String request;
    private String response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiNumber() {
        return apiNumber;
    }

    public void setApiNumber(String apiNumber) {
        this.apiNumber = apiNumber;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public int getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(int timeCost) {
        this.timeCost = timeCost;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
